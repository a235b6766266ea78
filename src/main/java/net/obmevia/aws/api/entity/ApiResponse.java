package net.obmevia.aws.api.entity;

import net.obmevia.aws.api.status.APIStatus;

/**
 * A parsed reply. A reply without a status element counts as 999 (client-side failure).
 */
public class ApiResponse extends XmlRecord {

	private String binaryData;

	public int getStatus() {
		return str("status") == null ? APIStatus.UNKNOW_ERR : num("status");
	}

	/**
	 * Where a login reply with status 508 (captcha needed) points to the captcha image.
	 */
	public String getCaptchaUrl() {
		return str("captchaurl");
	}

	/**
	 * The raw reply text, as received.
	 */
	public String getBinaryData() {
		return binaryData;
	}

	public void setBinaryData(String binaryData) {
		this.binaryData = binaryData;
	}
}
