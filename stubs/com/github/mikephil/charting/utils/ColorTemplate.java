package com.github.mikephil.charting.utils;

/**
 * Stand-in for MPAndroidChart's ColorTemplate (the library is not served here): a set of bar
 * colours.
 */
public class ColorTemplate {
	public static final int[] COLORFUL_COLORS = { 0xFFC12552, 0xFFFF6600, 0xFFF5C700,
			0xFF6A961F, 0xFFB36435 };
}
