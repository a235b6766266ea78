/*
 * Server status codes: 0 means success and 999 an unknown error.
 */
package net.obmevia.aws.api.status;

public class APIStatus {
	public static final int SUCCESS = 0;
	public static final int UNKNOW_ERR = 999;
}
