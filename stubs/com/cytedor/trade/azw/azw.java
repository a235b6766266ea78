// Stand-in for the trade SDK's JSON helper (com.cytedor.trade.azw.azw), as TradeActivity calls it.
package com.cytedor.trade.azw;

import org.json.JSONException;
import org.json.JSONObject;

public class azw {

	public static JSONObject a(String json) throws JSONException {
		return new JSONObject(json);
	}
}
