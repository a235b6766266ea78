/*
 * Parses the reply with the BaseSaxHandler behaviour kept, because each callback calls super, and
 * on the side captures the userid element's text for getUserid. getResponse narrows the base
 * response that the constructor created.
 */
package net.obmevia.aws.view.capture.action;

import net.obmevia.aws.api.entity.RequestTokenResponse;
import net.obmevia.aws.api.sax.BaseSaxHandler;

import org.xml.sax.Attributes;

/**
 * SAX handler of the OpenID portal's reply: a requesttoken reply whose userid element names the
 * user who signed on.
 */
public class OpenIDRequestToken extends BaseSaxHandler {
	private final StringBuilder text = new StringBuilder();
	private String userid;

	public OpenIDRequestToken() {
		super(new RequestTokenResponse());
	}

	@Override
	public RequestTokenResponse getResponse() {
		return (RequestTokenResponse) super.getResponse();
	}

	public String getUserid() {
		return userid;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		super.startElement(uri, localName, qName, attributes);
		// The buffer restarts at each opening tag, so at the closing userid tag it holds only that
		// element's text.
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		super.characters(ch, start, length);
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Both names are checked because, depending on the parser's namespace settings, either one
		// may be empty.
		if ("userid".equals(localName) || "userid".equals(qName)) {
			// Trimmed so that line breaks and indentation around the value are dropped; userid
			// stays null until a userid element ends.
			userid = text.toString().trim();
		}
		super.endElement(uri, localName, qName);
	}
}
