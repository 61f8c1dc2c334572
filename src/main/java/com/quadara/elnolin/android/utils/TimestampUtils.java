/*
 * Date helpers for ages and birthday pickers, plus a per-instance millisecond counter that never
 * repeats a value. Ages parse birthdays in DATE_FORMAT, and the picker bounds subtract the age
 * limits held in integer resources from the current year.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.quadara.elnolin.android.sdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimestampUtils {

	/**
	 * Last value handed out by getTime; each instance keeps its own counter.
	 */
	private long	lastTime;
	/**
	 * Pattern used by birthdateToActualAge for parsing; as a public mutable static, changing it
	 * alters every later parse.
	 */
	public static String	DATE_FORMAT = "dd/MM/yyyy";

	/**
	 * Returns 0 for an empty birthdate and -1 when it cannot be parsed.
	 */
	public static int birthdateToActualAge(String birthdate) {
		int age;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		try {
			if (TextUtils.isEmpty(birthdate)) {
				return 0;
			}
			Calendar dobCal = Calendar.getInstance();
			dobCal.setTime(sdf.parse(birthdate));
			int dobYear = dobCal.get(Calendar.YEAR);
            int dobMonth = dobCal.get(Calendar.MONTH);
            int dobDay = dobCal.get(Calendar.DAY_OF_MONTH);
            Calendar now = Calendar.getInstance();
            // Year difference, reduced by one while this year's birthday is still ahead: someone
            // born in June and checked in May, 24 calendar years later, gets 23.
            age = now.get(Calendar.YEAR) - dobYear;
            if (dobMonth > now.get(Calendar.MONTH)
              || (dobMonth == now.get(Calendar.MONTH) && dobDay > now.get(Calendar.DAY_OF_MONTH))) {
            	age -- ;
            }
			return age;
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * Returns the current time in ms, but if the clock has not moved past the last value it
	 * returns last+1 instead, so three calls within ms 1000 give 1000, 1001, 1002.
	 */
	public long getTime() {
		long time = System.currentTimeMillis();
		if (time > lastTime) {
			lastTime = time;
			return lastTime;
		} else {
			lastTime = lastTime + 1;
			return lastTime;
		}

	}

  /**
   * Earliest selectable birth date: today moved back age_max_limit years, at the first millisecond
   * of that day.
   */
  public static long getCalendarMinDate(Context context){
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - context.getResources().getInteger(R.integer.age_max_limit));
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getMinimum(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, calendar.getMinimum(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, calendar.getMinimum(Calendar.SECOND));
      calendar.set(Calendar.MILLISECOND, calendar.getMinimum(Calendar.MILLISECOND));

      return calendar.getTimeInMillis();
  }

  /**
   * Latest selectable birth date: today moved back age_min_limit years, at the last millisecond of
   * that day, so someone reaching the minimum age today still qualifies.
   */
  public static long getCalendarMaxDate(Context context){
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - context.getResources().getInteger(R.integer.age_min_limit));
      calendar.set(Calendar.HOUR_OF_DAY, calendar.getMaximum(Calendar.HOUR_OF_DAY));
      calendar.set(Calendar.MINUTE, calendar.getMaximum(Calendar.MINUTE));
      calendar.set(Calendar.SECOND, calendar.getMaximum(Calendar.SECOND));
      calendar.set(Calendar.MILLISECOND, calendar.getMaximum(Calendar.MILLISECOND));

      return calendar.getTimeInMillis();
  }

  /**
   * Formats with the device's user-chosen short date format.
   */
  public static String getDeviceDateFormat(Context context ,Date date) {
    return DateFormat.getDateFormat(context.getApplicationContext()).format(date);
  }
  public static String getHistoryTime(long time){
    Date theDate = new Date(time);
    // A fixed US locale keeps the dotted yyyy.MM.dd layout and ASCII digits independent of device
    // settings.
    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    return sdf2.format(theDate);
  }
}
