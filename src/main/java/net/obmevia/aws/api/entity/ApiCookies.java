package net.obmevia.aws.api.entity;

/**
 * The client identity sent as cookies with every API call (BaseApi).
 */
public class ApiCookies {
	public static String sid;
	public static String progKey;
	public static String v_ClientVersion;
	public static String macaddr;
	public static String uuid;
	public static String EEE_MANU_Maunfactory;
	public static String EEE_PROD_ProductModal;
}
