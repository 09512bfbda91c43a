/*
 * Declares an empty public class with no fields or methods.
 */
package com.talsalin.gamepea.util;

public class GameCodeData {
}
