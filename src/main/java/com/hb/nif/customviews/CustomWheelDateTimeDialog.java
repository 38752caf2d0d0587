/*
 * Shows a wheel picker for a day, an hour from 0 to 23 and a quarter-hour minute, preset from the
 * current time, and on Set reports the choice in a toast. onCreate builds the wheels through
 * showWheelDateTimeDialog, which also fills the calendar, hours, mins and day fields that
 * setDateTime reads later, so Set only works after onCreate has run.
 */
package com.hb.nif.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.hb.nif.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.DayArrayAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class CustomWheelDateTimeDialog extends Dialog implements
		View.OnClickListener {

	private WheelView hours;
	private WheelView mins;
	private WheelView day;
	private Calendar calendar;
	private Activity context;

	public CustomWheelDateTimeDialog(Activity context) {
		super(context);
		this.context = context;

	}

	public CustomWheelDateTimeDialog(Activity context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected CustomWheelDateTimeDialog(Activity context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.showWheelDateTimeDialog(context);
	}

	private void showWheelDateTimeDialog(Activity context) {
		setContentView(R.layout.layout_dialog_date);

		// set some properties of this custom dialog
		final Button btnSet = (Button) findViewById(R.id.set);
		final Button btnCancel = (Button) findViewById(R.id.cancel);
		// Fixed at 24, so the AM/PM branch below never runs and that wheel is hidden; the hour
		// wheel index then equals HOUR_OF_DAY.
		final int format = 24;

		// Captured once when the dialog is built; setDateTime counts the day wheel's offset from
		// this calendar's DAY_OF_YEAR, not from the moment Set is pressed.
		calendar = Calendar.getInstance(Locale.ENGLISH);

		hours = (WheelView) findViewById(R.id.hour);
		NumericWheelAdapter adapter = new NumericWheelAdapter(context, 0, 23);
		adapter.setItemResource(R.layout.wheel_text_item);
		adapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(adapter);
		hours.setCyclic(true);

		mins = (WheelView) findViewById(R.id.mins);

		// Only four choices, so the wheel index times 15 is the minute; setDateTime maps the index
		// back through the same order.
		String minuteValues[] = { "00", "15", "30", "45" };
		ArrayWheelAdapter<String> adapterMins = new ArrayWheelAdapter<String>(
				context, minuteValues);
		adapterMins.setItemResource(R.layout.wheel_text_item);
		adapterMins.setItemTextResource(R.id.text);
		mins.setViewAdapter(adapterMins);

		day = (WheelView) findViewById(R.id.day);
		day.setViewAdapter(new DayArrayAdapter(context, calendar,0));
		day.setCyclic(true);

		final WheelView ampm = (WheelView) findViewById(R.id.ampm);
		if (format <= 12) {
			String[] ampmStrings = { "AM", "PM" };
			ArrayWheelAdapter<String> adapterAMPM = new ArrayWheelAdapter<String>(
					context, ampmStrings);
			adapterAMPM.setItemResource(R.layout.wheel_text_item);
			adapterAMPM.setItemTextResource(R.id.text);
			ampm.setViewAdapter(adapterAMPM);
			ampm.setCurrentItem(calendar.get(Calendar.AM_PM));
		} else {
			findViewById(R.id.ampm).setVisibility(View.GONE);
		}

		// The current minute is rounded down to its quarter: 7 gives item 0, 29 gives item 1, 44
		// gives item 2 and 52 gives item 3; the earlier branches already take everything below 30,
		// so the third one only sees 30 to 44.
		hours.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		int currentMin = calendar.get(Calendar.MINUTE);
		if (currentMin < 15) {
			mins.setCurrentItem(0);
		} else if (currentMin >= 15 && currentMin < 30) {
			mins.setCurrentItem(1);
		} else if (currentMin >= 15 && currentMin < 45) {
			mins.setCurrentItem(2);
		} else if (currentMin >= 45) {
			mins.setCurrentItem(3);
		}

		btnCancel.setOnClickListener(this);
		btnSet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set:
			this.setDateTime();
			break;
		case R.id.cancel:
			this.dismiss();
			break;
		}
	}

	/**
	 * Builds the reported text but leaves the dialog open. The day is the start calendar's day of
	 * year plus the day wheel index, set on a fresh calendar for the current year; Calendar is
	 * lenient by default, so an overflow rolls on: in a 365-day year, day 364 plus item 3 gives
	 * day 367, which becomes the 2nd of January.
	 */
	private void setDateTime() {

		int selectedday = calendar.get(Calendar.DAY_OF_YEAR)
				+ day.getCurrentItem();
		Calendar cally = Calendar.getInstance();
		cally.set(Calendar.DAY_OF_YEAR, selectedday);
		SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");

		int selectedmins = 0;

		switch (mins.getCurrentItem()) {
		case 0:
			selectedmins = 0;
			break;
		case 1:
			selectedmins = 15;
			break;
		case 2:
			selectedmins = 30;
			break;
		case 3:
			selectedmins = 45;
			break;
		}
		// Shown as yyyy-MM-dd,HH:mm with both time parts zero-padded, so hour item 9 with minute
		// item 2 gives 09:30 after the comma.
		Toast.makeText(
				context,
				dateForm.format(cally.getTime()) + ","
						+ String.format("%02d", hours.getCurrentItem()) + ":"
						+ String.format("%02d", selectedmins),
				Toast.LENGTH_LONG).show();

	}
}
