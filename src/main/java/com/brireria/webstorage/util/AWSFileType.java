/*
 * Maps file categories to the integer codes 0–3, with OTHER coded as -1.
 */
package com.brireria.webstorage.util;

public enum AWSFileType {

	DOCUMENT(0), IMAGE(1), VIDEO(2), AUDIO(3), OTHER(-1);
	private int value = -1;
	
	private AWSFileType(int value){
		this.value = value;
	}

	/**
	 * Reverse lookup from a code; any value outside 0–3, including -1, gives OTHER.
	 */
	public static AWSFileType valueOf(int value) {
		switch (value) {
		case 0:
			return DOCUMENT;
		case 1:
			return IMAGE;
		case 2:
			return VIDEO;
		case 3:
			return AUDIO;
		default:
			return OTHER;
		}

	}
	
	public int value(){
		return value;
	}
	
}
