/*
 * Emptiness checks for a TextView's text and for strings; a null string, "" and the literal text
 * "null" all count as empty.
 */
package com.brireria.webstorage.util;

import android.widget.TextView;

public class StringUtil {
	
	/**
	 * A null view counts as empty, but whitespace-only text does not.
	 */
	public static boolean isEmpty(final TextView TextView){
		if (TextView == null){
			return true;
		} else if (TextView.getText().toString().equals("")){
			return true;
		}
		return false;
	}
	
	public static boolean isEmpty(final String str){
		if (str == null){
			return true;
		} else if (str.equals("")){
			return true;
		} else if (str.equals("null")){
			return true;
		} else {
			return false;
		}											
	}
}
