/*
 * Gathers request parameters in insertion order through string and int overloads. Ints are stored
 * boxed as Integer, and a repeated key replaces the earlier value in place.
 */
package com.talsalin.gamepea.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParam {

	private Map<String, Object> paramMap;
	public  RequestParam(){
		paramMap = new LinkedHashMap<String, Object>();
	
	}
	
	
	public void addAttribute(String key,String value){
		paramMap.put(key, value);
	}
	
	public void addAttribute(String key,int value){
		paramMap.put(key, value);
	}
	
}
