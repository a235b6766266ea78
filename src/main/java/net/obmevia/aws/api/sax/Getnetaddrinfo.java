/*
 * Fills one GetnetaddrinfoResponse from the reply, via BaseSaxHandler's parsing.
 */
package net.obmevia.aws.api.sax;

import net.obmevia.aws.api.entity.GetnetaddrinfoResponse;

public class Getnetaddrinfo extends BaseSaxHandler {

	public Getnetaddrinfo() {
		super(new GetnetaddrinfoResponse());
	}
}
