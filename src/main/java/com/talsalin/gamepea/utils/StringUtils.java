/*
 * Treats null, empty and whitespace-only strings as blank, using String.trim.
 */
package com.talsalin.gamepea.utils;

public class StringUtils {

	 public static boolean isEmptyOrBlank(String str)
	    {
	        return (str == null || "".equals(str.trim()));
	    }
}
