/*
 * Compound view that stacks a DatePicker over a TimePicker, both set to now when created. It
 * listens to both, and whenever either changes it builds a Calendar from their current values and
 * hands it to the single registered DateWatcher, if there is one. The getters read the pickers
 * directly, so they always match what is on screen.
 */
package com.brasalix.app.widjets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.brasalix.app.R;

import java.util.Calendar;

/**
 * A date picker above a 24 h time picker, both built here; values are read as zero-padded strings.
 */
public class DateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	private DatePicker datePicker;
	private TimePicker timePicker;
	private DateWatcher mDateWatcher;

	public interface DateWatcher {
		void onDateChanged(Calendar c);
	}

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		// The time picker uses the Roues style and 24-hour display, so hours read 0 to 23.
		timePicker = new TimePicker(context, null, 0, R.style.Roues);
		timePicker.setIs24HourView(true);
		addView(datePicker);
		addView(timePicker);
		Calendar c = Calendar.getInstance();
		// init both sets today's date and registers this view as the date listener.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		timePicker.setOnTimeChangedListener(this);
	}

	public void setDateChangedListener(DateWatcher listener) {
		mDateWatcher = listener;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		changement();
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		changement();
	}

	private void changement() {
		if (mDateWatcher != null) {
			Calendar c = Calendar.getInstance();
			// Seconds are forced to 0, while milliseconds keep the value taken from getInstance().
			c.set(getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
			mDateWatcher.onDateChanged(c);
		}
	}

	/** Back to now. */
	public void reset() {
		// updateDate and setCurrentHour/setCurrentMinute can fire the change listeners, so a
		// registered DateWatcher may be told about the reset.
		Calendar c = Calendar.getInstance();
		datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
	}

	public int getYear() {
		return datePicker.getYear();
	}

	/** Month 01-12. */
	public String getNumberMonth() {
		// DatePicker months start at 0, hence the +1; for example, March is 2 and comes back as
		// "03".
		return deuxChiffres(datePicker.getMonth() + 1);
	}

	/** Month 0-11, as Date and Calendar count them. */
	public String getNumberMonthMoins() {
		return String.valueOf(datePicker.getMonth());
	}

	public String getNumberDay() {
		return deuxChiffres(datePicker.getDayOfMonth());
	}

	public String getNumberHour() {
		return deuxChiffres(timePicker.getCurrentHour());
	}

	public String getNumberMinute() {
		return deuxChiffres(timePicker.getCurrentMinute());
	}

	private static String deuxChiffres(int n) {
		// Pads single digits: 7 gives "07" and 12 stays "12".
		return n < 10 ? "0" + n : String.valueOf(n);
	}
}
