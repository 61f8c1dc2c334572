/*
 * Shows a date picker for a birth date and passes the chosen day, month and year to Callback. It
 * rejects dates giving an age below the minimum with a toast instead. The picker opens on the
 * caller's date, unless that date is older than the maximum age. In that case it opens on today's
 * day and month, moved back by the minimum age in years. The selectable range always comes from
 * TimestampUtils.
 */
package com.quadara.elnolin.android.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

import com.quadara.elnolin.android.sdk.R;
import com.quadara.elnolin.android.utils.TimestampUtils;
import com.quadara.elnolin.android.utils.Tools;

import java.util.Calendar;

public class CustomBirthDateDatePicker {
	public interface Callback {
		public void onDateSelected(int dayOfMonth, int monthOfYear, int year);
	}

	public static DatePickerDialog showDialog(Context context,
			int currDay, int currMonth, int currYear, final Callback callback) {

		final Calendar c = Calendar.getInstance();
		// The cutoff is today's date moved back by age_max_limit years; month and day are today's.
		final int limitYear = c.get(Calendar.YEAR)
				- context.getResources().getInteger(R.integer.age_max_limit);
		final int limitMonth = c.get(Calendar.MONTH);
		final int limitDay = c.get(Calendar.DATE);
		// When Tools.isBrokenSamsungDevice() returns true, the dialog is built on a Holo light
		// dialog theme instead of the caller's theme.
		if (Tools.isBrokenSamsungDevice()) {
			context = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light_Dialog);
		}

		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				if (callback != null) {
					// Day, month and year are joined without padding, and monthOfYear stays
					// zero-based as DatePicker gives it, so 5 March 1990 becomes "5/2/1990".
					String birthDate = "" + dayOfMonth + "/" + monthOfYear + "/"
							+ year;
					if (TimestampUtils.birthdateToActualAge(birthDate) < view
							.getContext().getResources()
							.getInteger(R.integer.age_min_limit)) {
						Tools.showToast(view.getContext(),
								R.string.birth_date_limit);
						// A too-young date leaves the callback uncalled, so the caller receives
						// nothing for that pick.
						return;
					}
					callback.onDateSelected(dayOfMonth, monthOfYear, year);
				}
			}
		};

		DatePickerDialog dialog;
		try {
			// dates older than the maximum age fall back to the minimum age
			if (currYear < limitYear || (currYear == limitYear && (currMonth < limitMonth || (currMonth == limitMonth && currDay < limitDay)))) {
				currYear = c.get(Calendar.YEAR) - context.getResources().getInteger(R.integer.age_min_limit);
				currMonth = limitMonth;
				currDay = limitDay;
				dialog = new DatePickerDialog(context, onDateSetListener, currYear,
						currMonth, currDay);
            } else {
                dialog = new DatePickerDialog(context, onDateSetListener, currYear,
                        currMonth, currDay);
            }
		} catch (final Exception e) {
			// If building the dialog throws, it opens 20 years before the cutoff year, on today's
			// month and day.
			dialog = new DatePickerDialog(context, onDateSetListener,
					limitYear - 20,
					limitMonth,
					limitDay);

		}

		// The range is applied after whichever branch built the dialog, so it holds in every case.
		dialog.getDatePicker().setMinDate(TimestampUtils.getCalendarMinDate(context));
		dialog.getDatePicker().setMaxDate(TimestampUtils.getCalendarMaxDate(context));
		dialog.show();

		// The dialog is already showing when returned, so the caller can keep it to dismiss it
		// later.
		return dialog;

	}
}
