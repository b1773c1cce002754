/*
 * Turns the JSON text of an app-invocation reply into an object that holds it. parse builds a new
 * instance, fills each field from its same-named key and returns it, and the getters only read
 * what parse set. A missing key leaves its string null, FLAG_USE_4A false and data an empty list.
 */
package droid.app.hp.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invocation data of a platform app, as the platform's invoke service answers it; each key is named
 * as the extra that Platform.startPltAppWithAttr fills from it.
 */
public class AppInvokeInfo {

	private ArrayList<String> data = new ArrayList<String>();
	private String area;
	private String account;
	private String attr;
	private String baseUrl;
	private String userinfo;
	private boolean flagUse4A;
	private String flagRoamingTicket;

	public static AppInvokeInfo parse(String jsonText) throws JSONException {
		JSONObject jo = new JSONObject(jsonText);
		AppInvokeInfo aii = new AppInvokeInfo();
		JSONArray data = jo.optJSONArray("data");
		// A missing or non-array data key gives null, which ends the loop at once and leaves the
		// list empty.
		for (int i = 0; data != null && i < data.length(); i++) {
			aii.data.add(data.getString(i));
		}
		// The null fallback keeps an absent key null rather than turning it into an empty string.
		aii.area = jo.optString("area", null);
		aii.account = jo.optString("account", null);
		aii.attr = jo.optString("attr", null);
		aii.baseUrl = jo.optString("baseUrl", null);
		aii.userinfo = jo.optString("userinfo", null);
		// With no fallback given, optBoolean yields false when the key is absent.
		aii.flagUse4A = jo.optBoolean("FLAG_USE_4A");
		aii.flagRoamingTicket = jo.optString("FLAG_ROAMING_TICKET", null);
		return aii;
	}

	public ArrayList<String> getData() {
		return data;
	}

	public String getArea() {
		return area;
	}

	public String getAccount() {
		return account;
	}

	public String getAttr() {
		return attr;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public boolean isFlagUse4A() {
		return flagUse4A;
	}

	public String getFlagRoamingTicket() {
		return flagRoamingTicket;
	}

}
