package net.obmevia.aws.api.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One element of a reply: its leaf values and nested records by element name. A name can repeat,
 * so every name holds a list.
 */
public class XmlRecord {

	private final Map<String, List<Object>> values = new HashMap<String, List<Object>>();

	/**
	 * Returns the record that an element of this name opens, or null when the element is a value.
	 */
	public static XmlRecord newRecord(String name) {
		if ("entry".equals(name)) return new BaseEntry();
		if ("attribute".equals(name)) return new Attribute();
		if ("packageinfo".equals(name)) return new Packageinfo();
		if ("teaminfo".equals(name)) return new TeamInfo();
		if ("historyfile".equals(name)) return new HistoryFileInfo();
		if ("addressinfo".equals(name)) return new Addressinfo();
		if ("accountinfo".equals(name)) return new GetAccountInfoResponse();
		return null;
	}

	public void add(String name, Object value) {
		List<Object> list = values.get(name);
		if (list == null) {
			list = new ArrayList<Object>();
			values.put(name, list);
		}
		list.add(value);
	}

	protected void set(String name, String value) {
		values.remove(name);
		add(name, value);
	}

	@SuppressWarnings("unchecked")
	protected <T> List<T> list(String name) {
		List<Object> list = values.get(name);
		return list == null ? new ArrayList<T>() : (List<T>) list;
	}

	protected <T> T one(String name) {
		List<T> list = list(name);
		return list.isEmpty() ? null : list.get(0);
	}

	protected String str(String name) {
		Object value = one(name);
		return value == null ? null : value.toString();
	}

	protected int num(String name) {
		try {
			return Integer.parseInt(str(name).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	protected long lng(String name) {
		try {
			return Long.parseLong(str(name).trim());
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * The values of a repeated element in the "@@"-joined form of RelayList.
	 */
	protected String joined(String name) {
		List<Object> list = list(name);
		if (list.isEmpty()) return null;
		StringBuilder sb = new StringBuilder();
		for (Object value : list) {
			sb.append(value).append("@@");
		}
		return sb.toString();
	}
}
