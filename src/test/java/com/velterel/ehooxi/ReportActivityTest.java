package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The report screen's spinners draw the PM and HCHO series of the cloud. */
public class ReportActivityTest extends CloudTest {

	private ActivityController<ReportActivity> controller;
	private ReportActivity activity;

	@Before
	public void openScreen() {
		AlwaysList.user_name = "test";
		AlwaysList.user_password = "123456";
		AlwaysList.deviceidlist.clear();
		AlwaysList.isNoShowPmDeviceIdList.clear();
		AlwaysList.isNoShowPmDeviceIdList.add("A002");
		ReportActivity.reportUserid = "101";
		controller = Robolectric.buildActivity(ReportActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void closeScreen() {
		controller.pause().stop().destroy();
	}

	/**
	 * The chart's values by x index, or null while it has no data or holds a reply of the range
	 * before (more values than points).
	 */
	private float[] points(int chartId) {
		try {
			Field field = Chart.class.getDeclaredField("mData");
			field.setAccessible(true);
			LineData data = (LineData) field.get(activity.findViewById(chartId));
			if (data == null) {
				return null;
			}
			float[] y = new float[data.getXValCount()];
			for (LineDataSet set : data.getDataSets()) {
				for (Entry e : set.getYVals()) {
					if (e.getXIndex() >= y.length) {
						return null;
					}
					y[e.getXIndex()] = e.getVal();
				}
			}
			return y;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True when the chart has count points whose highest is value, at x. */
	private boolean peaks(int chartId, int count, int x, float value) {
		float[] y = points(chartId);
		if (y == null || y.length != count || Math.abs(y[x] - value) > 1e-4) {
			return false;
		}
		for (float v : y) {
			if (v > value) {
				return false;
			}
		}
		return true;
	}

	@Test
	public void eachTimeRangeDrawsBothChartsOfTheDevice() throws Exception {
		// Per range: points, x of the highest bucket (oldest first), its PM and HCHO means.
		// A001: 40/0.06 20 min ago, 150/0.2 200 min ago, 210/0.3 three days ago.
		final int[][] shape = { { 30, 19 }, { 24, 20 }, { 28, 15 }, { 30, 26 } };
		final float[][] peak = { { 40, 0.06f }, { 150, 0.2f }, { 210, 0.3f }, { 210, 0.3f } };
		Spinner time = (Spinner) activity.findViewById(R.id.Spinner_time);
		for (int i = 0; i < 4; i++) {
			final int r = i;
			time.setSelection(r);
			waitFor("range " + r + " drawn",
					() -> peaks(R.id.report_chart_line_pm, shape[r][0], shape[r][1], peak[r][0])
							&& peaks(R.id.report_chart_line_hcho, shape[r][0], shape[r][1], peak[r][1]));
			// the screen asks twice for its first range: let every answer land before the next
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.report_chart_line_pm).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.showpm25_textview).getVisibility());
		// the buckets without a reading are not drawn as readings
		int gaps = 0;
		for (LineDataSet set : ((LineData) ReflectionHelpers.getField(activity.findViewById(R.id.report_chart_line_pm), "mData")).getDataSets()) {
			if (set.getYVals().get(0).getVal() == 0) {
				assertNotEquals(Color.WHITE, set.getColor(0));
				gaps++;
			}
		}
		assertTrue(gaps > 0);
	}

	@Test
	public void hchoChartIsDrawnWhereTheDecimalSeparatorIsAComma() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			waitFor("the HCHO chart", () -> peaks(R.id.report_chart_line_hcho, 30, 19, 0.06f));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void noShowDeviceHidesThePmChart() throws Exception {
		waitFor("A001 drawn", () -> points(R.id.report_chart_line_pm) != null);
		((Spinner) activity.findViewById(R.id.Spinner_device)).setSelection(1);
		// A002's HCHO 0.09 of 10 minutes ago, in the last hour's sixth 2-minute bucket.
		waitFor("A002 drawn", () -> peaks(R.id.report_chart_line_hcho, 30, 24, 0.09f));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.report_chart_line_pm).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.showpm25_textview).getVisibility());
	}
}
