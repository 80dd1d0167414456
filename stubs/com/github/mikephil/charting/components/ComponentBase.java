package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's ComponentBase (the library is not served here): the shared
 * setters of axes, legend and limit lines, which do nothing here.
 */
public class ComponentBase {

	public void setEnabled(boolean enabled) {
	}

	public void setTextColor(int color) {
	}

	public void setTextSize(float size) {
	}
}
