/*
 * Feeds deviceListUnit.getjsonMaxvalueForLine hand-written replies and checks every field it
 * leaves behind. These are the maximum it returns, the reversed array with nulls shown as 0, and
 * datedel as the count of leading nulls after reversal. They also include the runs of values and
 * nulls, once without those leading nulls and once with them. The last test shows that a reply
 * without a value array throws and leaves the fields from the previous call in place.
 */
package com.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chart series that AirFragment and ReportActivity draw from a getArray reply. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListUnitTest {

	deviceListUnit listUnit = new deviceListUnit();

	@Test
	public void hourSeriesDropsOldestNullsAndCutsRuns() throws Exception {
		// newest first, as the cloud answers: 3 oldest buckets empty, a gap of 2 inside
		double max = listUnit.getjsonMaxvalueForLine(
				"{\"value\":[0.05,null,null,0.12,0.2,null,null,null]}");
		assertEquals(0.2, max, 0);
		// Reversal puts the oldest bucket first, and each null becomes "0" in this array.
		assertArrayEquals(new String[] { "0", "0", "0", "0.2", "0.12", "0", "0", "0.05" },
				listUnit.reverseStringArray);
		assertEquals(3, listUnit.datedel);
		assertRuns(listUnit.arrayDataList, new String[][] { { "0.2", "0.12" }, { "null", "null" }, { "0.05" } });
		assertRuns(listUnit.arrayDataList_complete,
				new String[][] { { "null", "null", "null" }, { "0.2", "0.12" }, { "null", "null" }, { "0.05" } });
		assertEquals(0.12, listUnit.staticreversedarray[4], 0);
		// AirFragment draws count points and labels the maximum (raw index 4) at count - 4 - 1
		int count = listUnit.reverseStringArray.length - listUnit.datedel;
		assertEquals(count, pointsIn(listUnit.arrayDataList));
		// count is 8 - 3 = 5 and 0.2 sits at raw index 4, so 5 - 4 - 1 = 0 is the first point of
		// the first run.
		assertEquals("0.2", listUnit.arrayDataList.get(0)[count - 4 - 1]);
		// the report draws every value
		assertEquals(8, pointsIn(listUnit.arrayDataList_complete));
	}

	@Test
	public void newestNullsStayAndNoReadingsGiveZero() throws Exception {
		listUnit.getjsonMaxvalueForLine("{\"value\":[null,30,40]}");
		// After reversal the null is the newest (last) value, so nothing is dropped and it forms
		// its own run.
		assertEquals(0, listUnit.datedel);
		assertRuns(listUnit.arrayDataList, new String[][] { { "40", "30" }, { "null" } });

		assertEquals(0, listUnit.getjsonMaxvalueForLine("{\"value\":[null,null,null]}"), 0);
		assertEquals(3, listUnit.datedel);
		assertEquals(0, listUnit.arrayDataList.size());
		assertRuns(listUnit.arrayDataList_complete, new String[][] { { "null", "null", "null" } });
	}

	@Test
	public void badReplyKeepsTheLastSeries() throws Exception {
		listUnit.getjsonMaxvalueForLine("{\"value\":[5,null,7]}");
		String[] before = listUnit.reverseStringArray;
		List<String[]> runs = listUnit.arrayDataList;
		try {
			listUnit.getjsonMaxvalueForLine("{\"message\":\"fail\"}");
			fail("no value array");
		} catch (JSONException expected) {
		}
		assertSame(before, listUnit.reverseStringArray);
		assertSame(runs, listUnit.arrayDataList);
		// datedel is still 0 from the 5,null,7 call, which has no leading null once reversed.
		assertEquals(0, listUnit.datedel);
	}

	static void assertRuns(List<String[]> runs, String[][] expected) {
		assertEquals(expected.length, runs.size());
		for (int i = 0; i < expected.length; i++) {
			assertArrayEquals(expected[i], runs.get(i));
		}
	}

	/**
	 * Total number of points in a run list, the number the charts draw.
	 */
	static int pointsIn(List<String[]> runs) {
		int n = 0;
		for (String[] run : runs) {
			n += run.length;
		}
		return n;
	}
}
