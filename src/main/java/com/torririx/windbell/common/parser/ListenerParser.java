/*
 * Converts a JSON array string into a list of Listener or ListenerDetail objects with fastjson;
 * both methods are static and keep no state.
 */
package com.torririx.windbell.common.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torririx.windbell.model.domain.Listener;
import com.torririx.windbell.model.domain.ListenerDetail;

import java.util.List;

public class ListenerParser {
	public static List<Listener> getListeners(String json){
		return JSONArray.parseArray(json, Listener.class);
	}
	
	public static List<ListenerDetail> getListenerDetails(String json){
		// JSONObject.parseArray is the static array parser it inherits from fastjson's JSON class,
		// so this works the same way as the JSONArray call above.
		return JSONObject.parseArray(json, ListenerDetail.class);
	}
}
