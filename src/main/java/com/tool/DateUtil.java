package com.tool;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic for the chart labels: the date so many minutes, hours or days earlier.
 */
public class DateUtil {

	public static Date subMinutes(Date date, int minutes) {
		return sub(date, Calendar.MINUTE, minutes);
	}

	public static Date subHours(Date date, int hours) {
		return sub(date, Calendar.HOUR_OF_DAY, hours);
	}

	public static Date subDays(Date date, int days) {
		return sub(date, Calendar.DAY_OF_MONTH, days);
	}

	private static Date sub(Date date, int field, int amount) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(field, -amount);
		return c.getTime();
	}
}
