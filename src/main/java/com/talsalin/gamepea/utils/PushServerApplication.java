/*
 * Declares an empty class with no members.
 */
package com.talsalin.gamepea.utils;

public class PushServerApplication  {
	
}
