/*
 * Holds string constants that name API calls.
 */
package com.brireria.webstorage.util;

public class ApiList {
	
	public final static String changepassword = "changePassword";

	
}
