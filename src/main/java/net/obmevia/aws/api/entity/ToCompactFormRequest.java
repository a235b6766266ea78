/*
 * Builds the tocompactform call from a share code in its normal form.
 */
package net.obmevia.aws.api.entity;

public class ToCompactFormRequest extends BaseApiRequest {

	public ToCompactFormRequest(String sharecode) {
		super("tocompactform", "sharecode", sharecode);
	}
}
