package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LimitLine (the library is not served here): a value and its label
 * kept on an axis; the styling setters do nothing.
 */
public class LimitLine extends ComponentBase {
	private float limit;
	private String label;

	public LimitLine(float limit, String label) {
		this.limit = limit;
		this.label = label;
	}

	public void setLineColor(int color) {
	}

	public void setLineWidth(float width) {
	}
}
