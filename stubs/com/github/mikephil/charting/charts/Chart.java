package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

/**
 * Stand-in for MPAndroidChart's chart view base (the library is not served here): a plain View
 * that keeps its data, axes and legend and draws the data simply (see LineChart, BarChart).
 * Styling, touch, zoom and animation setters do nothing.
 */
public abstract class Chart<T extends ChartData<?>> extends View {
	protected T mData;
	protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XAxis mXAxis = new XAxis();
	private YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
	private Legend mLegend = new Legend();

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		postInvalidate();
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void animateX(int durationMillis) {
		postInvalidate();
	}

	public void setDrawBorders(boolean enabled) {
	}

	public void setBorderColor(int color) {
	}

	public void setBorderWidth(float width) {
	}

	public void setDescription(String desc) {
	}

	public void setNoDataTextDescription(String text) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setGridBackgroundColor(int color) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setScaleYEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setAutoScaleMinMaxEnabled(boolean enabled) {
	}

	public void zoom(float scaleX, float scaleY, float x, float y) {
	}

	public void moveViewToX(float xIndex) {
	}

	public void setDragOffsetX(float offset) {
	}

	/** x of the middle of slot xIndex, the width shared by all x values */
	protected float xOf(float xIndex) {
		int n = Math.max(1, mData.getXValCount());
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight())
				* (xIndex + 0.5f) / n;
	}

	/** y of a value: the left axis' maximum (or else the largest value) at the top, 0 at the bottom */
	protected float yOf(float val) {
		float top = mAxisLeft.getAxisMaxValue();
		if (Float.isNaN(top)) {
			top = 0;
			for (DataSet<?> set : mData.getDataSets()) {
				for (Entry e : set.getYVals()) {
					top = Math.max(top, e.getVal());
				}
			}
		}
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		return getPaddingTop() + h - (top <= 0 ? 0 : h * Math.min(val, top) / top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mData != null) {
			drawData(canvas);
		}
	}

	protected abstract void drawData(Canvas canvas);
}
