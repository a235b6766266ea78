package net.obmevia.aws.view.entity;

/**
 * Keys of the PIN lock (PwdKeyActivity implements it).
 */
public interface PwdConst {
	/** Settings.System key that marks a PIN as set. */
	String SETTING_PWD_KEY = "setting_pwd_webstorage";
}
