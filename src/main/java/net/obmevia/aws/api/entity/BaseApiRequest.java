package net.obmevia.aws.api.entity;

import java.util.List;

/**
 * A request body: a root element named after the call holding one element per field. Null fields
 * are left out, booleans go as 1/0 and a list adds the XML of each of its items.
 */
public class BaseApiRequest {

	private final String xml;

	protected BaseApiRequest(String root, Object... nameValues) {
		StringBuilder sb = new StringBuilder("<").append(root).append('>');
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			Object value = nameValues[i + 1];
			if (value instanceof List) {
				for (Object item : (List<?>) value) {
					sb.append(((BaseApiRequest) item).toXml());
				}
			} else if (value != null) {
				if (value instanceof Boolean) value = ((Boolean) value) ? "1" : "0";
				sb.append('<').append(nameValues[i]).append('>').append(escape(value.toString()))
					.append("</").append(nameValues[i]).append('>');
			}
		}
		xml = sb.append("</").append(root).append('>').toString();
	}

	public String toXml() {
		return xml;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
