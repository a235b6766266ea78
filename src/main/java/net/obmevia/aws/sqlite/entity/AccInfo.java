package net.obmevia.aws.sqlite.entity;

import android.database.Cursor;

/**
 * One row of accinfo: id, pwd (hashed), sgw, encryptPwd (orgPwd) and password_key (keyPwd).
 */
public class AccInfo {
	public String uid = null;
	public String pwd = null;
	public String sgw = null;
	public String orgPwd = null;
	public String keyPwd = null;

	public AccInfo(String uid, String hashedPwd, String sgw, String orgPwd) {
		this.uid = uid;
		this.pwd = hashedPwd;
		this.sgw = sgw;
		this.orgPwd = orgPwd;
	}

	/**
	 * Reads id, pwd, sgw, encryptPwd and password_key by position.
	 */
	public AccInfo(Cursor cr) {
		int cIndex = -1;
		this.uid = cr.getString(++cIndex);
		this.pwd = cr.getString(++cIndex);
		this.sgw = cr.getString(++cIndex);
		this.orgPwd = cr.getString(++cIndex);
		this.keyPwd = cr.getString(++cIndex);
	}
}
