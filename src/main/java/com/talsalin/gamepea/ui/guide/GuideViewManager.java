/*
 * Declares an empty public class with no fields or methods.
 */
package com.talsalin.gamepea.ui.guide;

public class GuideViewManager {
}
