package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's LineDataSet (the library is not served here): keeps the line
 * width it is drawn with; circle, fill and cubic setters do nothing.
 */
public class LineDataSet extends DataSet<Entry> {
	private float lineWidth = 1f;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
	}

	public void setCircleColor(int color) {
	}

	public void setDrawFilled(boolean filled) {
	}

	public void setFillColor(int color) {
	}

	public void setDrawCubic(boolean enabled) {
	}
}
