/*
 * Fetches a URL through HttpHelper, logs the request and the response, and parses the body into a
 * JSON object. Returns null when the fetch or the parse fails.
 */
package com.solletra.chopsticks;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ChopsticksHelper {

	public static JSONObject getJSON(String url) {
		String response = HttpHelper.connect(url);
		
		Log.d("", "RQ:" + url);
		Log.d("", "RESP:" + response);
		
		// HttpHelper's failure codes start with a minus sign. An empty body gets past this check
		// but fails to parse.
		if (response.startsWith("-")) {
			return null;
		}
		
		JSONObject responseObject = null;		
		
		try {
			responseObject = new JSONObject(response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return responseObject;
	}
	
}
