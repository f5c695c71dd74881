/*
 * Turns JSON text into Group objects with fastjson, either a whole JSON array as a list or a
 * single object.
 */
package com.torririx.windbell.common.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.torririx.windbell.model.domain.Group;

import java.util.List;

public class CircleParser {
	public static List<Group> getGroups(String jsonString){
		return JSONArray.parseArray(jsonString, Group.class);
	}

	public static Group getGroup(String jsonString) {
		return JSON.parseObject(jsonString, Group.class);
	}
}
