package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Stand-in for MPAndroidChart's YAxisValueFormatter (the library is not served here): the text of
 * a y-axis label.
 */
public interface YAxisValueFormatter {
	String getFormattedValue(float value, YAxis yAxis);
}
