/*
 * Draws a ring gauge: a faint full circle as the track, then an arc clockwise from the top. The
 * arc's sweep is progress over max, and its color belongs to the first band the value does not
 * exceed. Subclasses replace max, bands, colors and overColor, and that is how RoundProgressBar2
 * reuses this drawing.
 */
package com.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * PM2.5 圆形进度条：满圈是500，圆弧颜色按 AirFragment 的PM2.5等级
 * （50优、100良、150轻度、200中度、300重度、500严重，其它爆表）。
 * setProgress 可以在子线程里调用。
 */
public class RoundProgressBar extends View {
	protected float max = 500;
	protected float[] bands = { 50, 100, 150, 200, 300, 500 };
	/**
	 * colorOf picks colors by the same index as bands, so the two arrays must stay the same
	 * length.
	 */
	protected String[] colors = { "#64AD41", "#E2E24C", "#D8760F", "#CA120A",
			"#811A45", "#440723" };
	protected String overColor = "#555757";
	private float progress = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		setValue(progress);
	}

	protected void setValue(float value) {
		progress = value;
		// postInvalidate only queues a redraw, which is why a worker thread may call this.
		postInvalidate();
	}

	private int colorOf(float value) {
		for (int i = 0; i < bands.length; i++) {
			// Example: 120 exceeds 50 and 100 but not 150, so it takes colors[2]; 600 passes every
			// band and gets overColor.
			if (value <= bands[i]) {
				return Color.parseColor(colors[i]);
			}
		}
		return Color.parseColor(overColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Ring thickness is a twelfth of the smaller side. The stroke is centred on the radius, so
		// a 240-pixel view gives ring 20 and r 100, leaving half a ring of margin.
		float ring = Math.min(getWidth(), getHeight()) / 12f;
		float r = Math.min(getWidth(), getHeight()) / 2f - ring;
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r,
				getHeight() / 2f + r);
		paint.setStrokeWidth(ring);
		paint.setColor(0x40FFFFFF);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(colorOf(progress));
		// Sweep is clamped to 0..max, so progress 250 draws 180 degrees and 700 draws a full
		// circle.
		canvas.drawArc(oval, -90, 360 * Math.max(0, Math.min(progress, max)) / max,
				false, paint);
	}
}
