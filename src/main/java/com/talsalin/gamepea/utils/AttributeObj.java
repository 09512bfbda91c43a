/*
 * Collects string key-value pairs in an insertion-ordered map. A repeated key overwrites its value
 * but keeps its first position.
 */
package com.talsalin.gamepea.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeObj {

	private Map<String, Object> paramMap;

	public AttributeObj() {
		paramMap = new LinkedHashMap<String, Object>();
	}
	
	
	public void addAttribute(String key,String value){
		paramMap.put(key, value);
	}
	
	
}
