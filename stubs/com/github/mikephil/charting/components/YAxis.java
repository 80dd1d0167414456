package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's YAxis (the library is not served here): keeps the maximum set for
 * the axis (NaN: follow the data); the label formatter is not used.
 */
public class YAxis extends AxisBase {
	private float axisMax = Float.NaN;

	public void setAxisMaxValue(float max) {
		axisMax = max;
	}

	public void resetAxisMaxValue() {
		axisMax = Float.NaN;
	}

	public float getAxisMaxValue() {
		return axisMax;
	}

	public void setValueFormatter(YAxisValueFormatter formatter) {
	}
}
