/*
 * Turns SAX events into a tree rooted at the response. A stack of open records and a parallel
 * stack of their start depths decide whether a closing tag ends a record or stores its text as a
 * value. Each handler makes its response once, so it serves a single reply.
 */
package net.obmevia.aws.api.sax;

import java.util.LinkedList;

import net.obmevia.aws.api.entity.ApiResponse;
import net.obmevia.aws.api.entity.XmlRecord;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fills one response from a reply: the root element is the response itself, record elements
 * (XmlRecord.newRecord) nest, and every other element is stored as a value of the record around it.
 */
public class BaseSaxHandler extends DefaultHandler {

	private final ApiResponse response;
	private final LinkedList<XmlRecord> records = new LinkedList<XmlRecord>();
	/**
	 * Depth at which each open record began, so endElement can tell a record's own end tag from a
	 * value element inside it.
	 */
	private final LinkedList<Integer> recordDepths = new LinkedList<Integer>();
	private final StringBuilder text = new StringBuilder();
	private int depth = 0;

	protected BaseSaxHandler(ApiResponse response) {
		this.response = response;
	}

	public ApiResponse getResponse() {
		return response;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		depth++;
		// Clearing here means only the text read since the latest tag reaches endElement.
		text.setLength(0);
		if (depth == 1) {
			records.push(response);
			recordDepths.push(depth);
			return;
		}
		// Names that are not records give null and stay plain values, stored by endElement.
		XmlRecord record = XmlRecord.newRecord(name(localName, qName));
		if (record != null) {
			records.peek().add(name(localName, qName), record);
			records.push(record);
			recordDepths.push(depth);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (recordDepths.peek() == depth) {
			records.pop();
			recordDepths.pop();
		} else {
			records.peek().add(name(localName, qName), text.toString().trim());
		}
		text.setLength(0);
		depth--;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	private static String name(String localName, String qName) {
		return (localName == null || localName.length() == 0) ? qName : localName;
	}
}
