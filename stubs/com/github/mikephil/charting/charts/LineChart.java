package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served here): draws each data set
 * as a plain line in its colour and width, with a dot at each point.
 */
public class LineChart extends Chart<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		for (LineDataSet set : mData.getDataSets()) {
			Path path = new Path();
			mPaint.setColor(set.getColor(0));
			mPaint.setStyle(Paint.Style.FILL);
			for (Entry e : set.getYVals()) {
				float x = xOf(e.getXIndex()), y = yOf(e.getVal());
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
				canvas.drawCircle(x, y, set.getLineWidth() * 2, mPaint);
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(set.getLineWidth());
			canvas.drawPath(path, mPaint);
		}
	}
}
