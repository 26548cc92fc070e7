/*
 * Compares against and reads the device's current date through Calendar, with months converted to
 * the range 1 to 12.
 */
package pt.prinoren.development.habolahoje.utils;

import java.util.Calendar;

public final class DateTimeUtils {

	public static boolean isToday(int day, int month, int year) {
		final Calendar c = Calendar.getInstance();
		int mDay = c.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, so January gives 0 + 1 = 1.
		int mMonth = c.get(Calendar.MONTH) + 1;
		int mYear = c.get(Calendar.YEAR);

		return mDay == day && mMonth == month && mYear == year;
	}

	public static int getCurrentMonth() {
		final Calendar c = Calendar.getInstance();
		int mMonth = c.get(Calendar.MONTH) + 1;

		return mMonth;
	}
}
