// Stand-in for the tool library's Hashon: JSON to HashMap and back, through org.json.
package com.mob.tools.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Hashon {
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> fromJson(String json) {
		try {
			Object value = convert(new JSONTokener(json).nextValue());
			if (value instanceof ArrayList) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("fakelist", value);
				return map;
			}
			return (HashMap<String, Object>) value;
		} catch (Throwable t) {
			return new HashMap<String, Object>();
		}
	}

	public String fromHashMap(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	private static Object convert(Object value) throws Throwable {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, convert(object.get(key)));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(convert(array.get(i)));
			}
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}
}
