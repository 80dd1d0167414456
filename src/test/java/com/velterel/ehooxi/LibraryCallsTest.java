package com.velterel.ehooxi;

import static org.junit.Assert.assertEquals;

import com.tool.Pm25algorithm;
import com.tool.Pm25display;
import com.tool.Smokedisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The display algorithms' rules (plain JUnit: they need no Android). */
public class LibraryCallsTest {

	private static double number(String shown) {
		return Double.parseDouble(shown.replace(',', '.'));
	}

	@Test
	public void getPMClampsToTheLastValueByFiveOrByAHundredAfterAnOutlier() {
		// mean 50, deviation 2.79: at p 0.05 the band is 50 +- 5.47, and 50 lies inside it
		List<String> steady = Arrays.asList("50", "45", "55", "48", "52", "47", "53", "49", "51", "50");
		assertEquals(55, Pm25algorithm.getPM(steady, "50", 60, 0, 0, 0.05), 1e-9);
		assertEquals(45, Pm25algorithm.getPM(steady, "50", 40, 0, 0, 0.05), 1e-9);
		assertEquals(52, Pm25algorithm.getPM(steady, "50", 52, 0, 0, 0.05), 1e-9);
		assertEquals(60, Pm25algorithm.getPM(steady, null, 60, 0, 0, 0.05), 1e-9);
		List<String> outlier = Arrays.asList("90", "45", "55", "48", "52", "47", "53", "49", "51", "50");
		assertEquals(120, Pm25algorithm.getPM(outlier, "50", 120, 0, 0, 0.05), 1e-9);
		assertEquals(150, Pm25algorithm.getPM(outlier, "50", 170, 0, 0, 0.05), 1e-9);
	}

	@Test
	public void getDisplayValueTamesTheThirdReadingAndMovesByWeight() {
		// 40 is above (10 + 12) * 1.5 = 33 while 20 is below: it becomes 16.5
		List<Double> spike = new ArrayList<Double>(Arrays.asList(10.0, 12.0, 40.0, 20.0));
		// average 12.83; 20 - 0.5 * (20 - 12.83) = 16.42
		assertEquals(16.4, number(Pm25display.GetDisplayValue(20, spike, 1.5, 0.5, 0.5)), 1e-9);
		assertEquals(16.5, spike.get(2), 1e-9);
		// 3 is under half of both first readings while 20 is above: it becomes 16.5 too
		List<Double> dip = new ArrayList<Double>(Arrays.asList(10.0, 12.0, 3.0, 20.0));
		assertEquals(20, number(Pm25display.GetDisplayValue(20, dip, 1.5, 0.5, 0)), 1e-9);
		assertEquals(16.5, dip.get(2), 1e-9);
		List<Double> calm = new ArrayList<Double>(Arrays.asList(10.0, 12.0, 14.0, 20.0));
		assertEquals(12, number(Pm25display.GetDisplayValue(20, calm, 1.5, 0.5, 1)), 1e-9);
		// the readings of earlier calls are not kept
		assertEquals(4, ((List<?>) ReflectionHelpers.getStaticField(Pm25display.class, "calculateArray")).size());
	}

	@Test
	public void getSdisplayStepsSteadyReadingsAndHalvesAFluctuation() {
		Smokedisplay smoke = new Smokedisplay();
		ArrayList<String> steady = new ArrayList<String>(Collections.nCopies(10, "100"));
		assertEquals("", smoke.getSdisplay(new ArrayList<String>(steady), 100));
		assertEquals("", smoke.getSdisplay(new ArrayList<String>(steady), 100));
		// steady (flag 0): a fall of 50 is limited to 30, a rise of 12 to 5, a rise of 3 kept
		assertEquals("120:0", smoke.getSdisplay(new ArrayList<String>(steady), 150));
		assertEquals("105:0", smoke.getSdisplay(new ArrayList<String>(Collections.nCopies(10, "112")), 100));
		assertEquals("103:0", smoke.getSdisplay(new ArrayList<String>(Collections.nCopies(10, "103")), 100));
		// 0/200 alternating filters to 0,200,0,0,0,0,0: deviation 70, too few rises (flag 2)
		ArrayList<String> swing = new ArrayList<String>();
		for (int i = 0; i < 10; i++) {
			swing.add(i % 2 == 0 ? "0" : "200");
		}
		assertEquals("64:2", smoke.getSdisplay(swing, 100));
	}
}
