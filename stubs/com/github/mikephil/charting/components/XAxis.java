package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the library is not served here).
 */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition pos) {
	}

	public void setSpaceBetweenLabels(int spaceCharacters) {
	}
}
