/*
 * Declares an empty interface with no constants or methods.
 */
package com.talsalin.gamepea.utils;

public interface ErrorCode
{
}
