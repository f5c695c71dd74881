/*
 * Parses user data from JSON: a single UserInfo object through fastjson, and a list of UserDetail
 * built by hand through org.json, with default values for missing keys.
 */
package com.torririx.windbell.common.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.torririx.windbell.model.domain.UserDetail;
import com.torririx.windbell.model.domain.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {

	public static UserInfo getUserInfo(String json){
		UserInfo info = null;
		try{
			// Any parse error is printed and swallowed, so callers get null instead of an
			// exception.
			info = JSON.parseObject(json, UserInfo.class);
		}catch(Exception e){
			e.printStackTrace();
		}
		return info;
		
	}
	public static List<UserDetail> getUsers(String json){
		List<UserDetail> datas = new ArrayList<>();
		UserDetail data ;
		try {
			// A malformed array, or an element that is not an object, stops the loop; entries read
			// before the failure stay in the returned list, so it may be partial or empty.
			JSONArray jsonArray =new JSONArray(json);
			for(int i=0;i<jsonArray.length();i++){
				data = new UserDetail();
				JSONObject obj = jsonArray.getJSONObject(i);
				// optString returns the given default when the key is absent, so these fields are
				// filled even when the JSON leaves them out.
				data.setUser_name(obj.optString("name",""));
				data.setUser_id(obj.optString("id", "123"));
				data.setPassword(obj.optString("pwd", "123456"));
				datas.add(data);
			}
		}catch(JSONException e){
			Log.e("test2", "getUsers()解析异常");
		}
		return datas;
	}
}
