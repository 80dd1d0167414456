package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Stand-in for MPAndroidChart's ValueFormatter (the library is not served here): the text of a
 * value drawn on a data point.
 */
public interface ValueFormatter {
	String getFormattedValue(float value, Entry entry, int dataSetIndex,
			ViewPortHandler viewPortHandler);
}
