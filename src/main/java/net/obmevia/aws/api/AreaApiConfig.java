package net.obmevia.aws.api;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The ApiConfig of every logged-in space: key "0" is the user's own account, any other key an
 * area id.
 */
public class AreaApiConfig {
	private static final String TAG = "AreaApiConfig";

	public static Map<String, ApiConfig> apicfgmap = new HashMap<String, ApiConfig>();

	/**
	 * Rebuilds an ApiConfig from the text of ApiConfig.toString; null when the text is unreadable.
	 */
	public static ApiConfig getFromString(String text) {
		if (text == null) return null;
		Properties p = new Properties();
		try {
			p.load(new StringReader(text));
		} catch (IOException e) {
			Log.e(TAG, "unreadable config: " + e.getMessage());
			return null;
		}
		ApiConfig apicfg = new ApiConfig();
		for (Field f : ApiConfig.class.getFields()) {
			String value = p.getProperty(f.getName());
			if (value == null) continue;
			try {
				Class<?> type = f.getType();
				f.set(apicfg, type == int.class ? Integer.valueOf(value)
						: type == long.class ? Long.valueOf(value)
						: type == boolean.class ? Boolean.valueOf(value) : value);
			} catch (Exception e) {
				Log.e(TAG, "field " + f.getName() + ": " + e.getMessage());
			}
		}
		apicfg.setToken(p.getProperty("token"));
		apicfg.setInfoRelay(p.getProperty("inforelay"));
		apicfg.setWebRelay(p.getProperty("webrelay"));
		apicfg.setInfoIndex(Integer.parseInt(p.getProperty("inforelay_index", "0")));
		apicfg.setWebIndex(Integer.parseInt(p.getProperty("webrelay_index", "0")));
		apicfg.setDiskFreeSpace(Long.parseLong(p.getProperty("diskfreespace", "0")));
		return apicfg;
	}
}
