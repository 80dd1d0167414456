package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPAndroidChart's AxisBase (the library is not served here): keeps the limit lines;
 * the drawing switches do nothing.
 */
public class AxisBase extends ComponentBase {
	protected List<LimitLine> limitLines = new ArrayList<LimitLine>();

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}

	public void removeAllLimitLines() {
		limitLines.clear();
	}

	public void setDrawAxisLine(boolean enabled) {
	}

	public void setDrawLabels(boolean enabled) {
	}

	public void setDrawGridLines(boolean enabled) {
	}
}
