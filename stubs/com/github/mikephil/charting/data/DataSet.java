package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Stand-in for MPAndroidChart's DataSet (the library is not served here): keeps its entries and
 * colours; the value-text setters do nothing.
 */
public class DataSet<T extends Entry> {
	private List<T> yVals;
	private String label;
	private int[] colors = { 0xFF8CEAFF };

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<T>() : yVals;
		this.label = label;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public void setColor(int color) {
		colors = new int[] { color };
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}

	public void setHighLightColor(int color) {
	}

	public void setDrawValues(boolean enabled) {
	}

	public void setValueTextColor(int color) {
	}

	public void setValueTextSize(float size) {
	}

	public void setValueFormatter(ValueFormatter formatter) {
	}
}
