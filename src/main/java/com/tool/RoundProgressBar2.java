/*
 * Reuses the parent's ring drawing with a formaldehyde scale that the constructor sets before any
 * draw. It has four bands up to 0.8, so a reading of 0.3 takes the third color and a 135-degree
 * arc.
 */
package com.tool;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 甲醛圆形进度条：满圈是0.8mg/m³，圆弧颜色按 AirFragment 的甲醛等级
 * （0.1优、0.2轻度、0.4中度、0.6重度，其它极重度）。
 */
public class RoundProgressBar2 extends RoundProgressBar {

	public RoundProgressBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = 0.8f;
		bands = new float[] { 0.1f, 0.2f, 0.4f, 0.6f };
		colors = new String[] { "#64AD41", "#D8760F", "#CA120A", "#440723" };
		overColor = "#424242";
	}

	public void setProgress(float progress) {
		setValue(progress);
	}
}
