package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's BarChart (the library is not served here): draws each entry as a
 * plain bar, coloured in turn from its data set's colours.
 */
public class BarChart extends Chart<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawBarShadow(boolean enabled) {
	}

	@Override
	protected void drawData(Canvas canvas) {
		mPaint.setStyle(Paint.Style.FILL);
		float half = (xOf(1) - xOf(0)) * 0.4f;
		for (BarDataSet set : mData.getDataSets()) {
			int i = 0;
			for (Entry e : set.getYVals()) {
				mPaint.setColor(set.getColor(i++));
				canvas.drawRect(xOf(e.getXIndex()) - half, yOf(e.getVal()),
						xOf(e.getXIndex()) + half, yOf(0), mPaint);
			}
		}
	}
}
