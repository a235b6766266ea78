/*
 * Builds the tonormalform call from a compact share code.
 */
package net.obmevia.aws.api.entity;

public class ToNormalFormRequest extends BaseApiRequest {

	public ToNormalFormRequest(String compactShareCode) {
		super("tonormalform", "compactsharecode", compactShareCode);
	}
}
