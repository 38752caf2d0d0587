/*
 * Renders a single-section calendar with one row per hour, from the booking's start hour through
 * 23. Each row's four quarter-hour cells are painted red where a booking in calTimes starts or
 * ends in that hour. The constructor and refreshAdapter both derive hourList from the room's start
 * time in "yyyy-MM-dd HH:mm" form. getRowView reads hourList for the row's hour and scans calTimes
 * for "BookedTime0", "BookedTime1" and so on, each a map holding "StartTime" and "EndTime" as
 * "H:mm" strings. Rows carry no item objects; only their views matter.
 */
package com.hb.nif.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.customviews.headerlistview.SectionAdapter;
import com.hb.coffee.model.Room;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.R;
import com.hb.nif.meetingroom.MeetingFixFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CalendarAdapter extends SectionAdapter {
	private LayoutInflater mInflater;
	private Coffee coffee;
	/**
	 * Hours shown as rows, for example 9 to 23 (15 rows) when the start time is at hour 9; it is
	 * empty when parsing fails.
	 */
	private List<Integer> hourList = new ArrayList<Integer>();
	private MeetingFixFragment meetingFixFrgament;
	private Room bookRoom;
	/**
	 * Booking maps keyed "BookedTime" plus a number; getRowView reads them, and getBookRoomDetail
	 * can add to them.
	 */
	private HashMap<String, HashMap<String, String>> calTimes;
	/**
	 * Makes getBookRoomDetail insert its fixed entry only on the first call.
	 */
	private boolean isFirstTime = true;

	public CalendarAdapter(MeetingFixFragment meetingFixFrgament,
			Coffee coffee, Room bookRoom,
			HashMap<String, HashMap<String, String>> calTimes) {
		this.coffee = coffee;
		this.bookRoom = bookRoom;
		this.calTimes = calTimes;
		this.meetingFixFrgament = meetingFixFrgament;
		// Without an activity the inflater stays null, and both row inflation and
		// getCustomCalendarRowSize depend on it.
		if (meetingFixFrgament.getActivity() != null)
			mInflater = (LayoutInflater) meetingFixFrgament.getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		try {
			getCustomCalendarRowSize();
			// Date.getHours reads the hour in the device's default time zone; only ParseException
			// is caught here, and on it hourList stays empty, giving zero rows.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date mDate = sdf.parse(bookRoom.getBookMeetingStartTime());
			int hour = mDate.getHours();
			for (int i = hour; i < 24; i++) {						
					hourList.add(i);						
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Inflates a detached row_calendar view and registers a one-shot layout listener that logs the
	 * measured height and width of its upper text cell.
	 */
	private void getCustomCalendarRowSize() {
		LayoutInflater inflater = (LayoutInflater) mInflater;
		final View mview = inflater.inflate(R.layout.row_calendar, null);
		final TextView txtCalenderView = (TextView) mview
				.findViewById(R.id.txtCalendarUpper);
		ViewTreeObserver vto = mview.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int finalHeight = txtCalenderView.getMeasuredHeight();
				int finalWidth = txtCalenderView.getMeasuredWidth();
				Log.e("Custom Calender Row Height and Width", finalHeight + "-"
						+ finalWidth);
				// Removing the listener makes the measurement log only once.
				mview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	@Override
	public int numberOfSections() {
		return 1;
	}

	@Override
	public int numberOfRows(int section) {
		return hourList.size();
	}

	@Override
	public Object getRowItem(int section, int row) {
		// Rows have no backing object, so callers get null and id 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rebuilds the hours from the new room's start time with a fresh list, then asks the list to
	 * redraw; a parse failure leaves zero rows.
	 */
	public void refreshAdapter(Room bookRoom){
		hourList = new ArrayList<Integer>();	
		this.bookRoom = bookRoom;	
		try {			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date mDate = sdf.parse(bookRoom.getBookMeetingStartTime());
			int hour = mDate.getHours();		
				for (int i = hour; i < 24; i++) {										
						hourList.add(i);									
				}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Caches a row's views in its tag so that recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		TextView txtTime;
		RelativeLayout relCalTitle;
		LinearLayout layoutAllupper;
		TextView viewCalender;
		TextView txtCalendarUpper1;
		TextView txtCalendarUpper2;
		TextView txtCalendarUpper3;
		TextView txtCalendarUpper4;
	}

	/**
	 * On the first call only, this stores a fixed 18:15 to 19:30 booking under "BookedTime2";
	 * later calls change nothing.
	 */
	private void getBookRoomDetail() {
		if (isFirstTime) {
			isFirstTime = false;
			HashMap<String, String> calHashObject = new HashMap<String, String>();
			calHashObject.put("StartTime", "18" + ":" + "15");
			calHashObject.put("EndTime", "19" + ":" + "30");
			calTimes.put("BookedTime2", calHashObject);

		}

	}

	@Override
	public View getRowView(int section, int row, View convertView,
			ViewGroup parent) {
		try {
			ViewHolder holder;
			// A recycled row keeps the painted cells of its previous hour, which is why every
			// quarter is reset below before painting.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_test_calendar,
						null);
				holder = new ViewHolder();
				holder.txtTime = (TextView) convertView
						.findViewById(R.id.txtTime);
				holder.relCalTitle = (RelativeLayout) convertView
						.findViewById(R.id.relCalender);
				holder.layoutAllupper = (LinearLayout) convertView
						.findViewById(R.id.allUpperViews);
				holder.viewCalender = (TextView) convertView
						.findViewById(R.id.txtCalendarUpper);
				holder.txtCalendarUpper1 = (TextView) convertView
						.findViewById(R.id.txtCalendarUpper1);
				holder.txtCalendarUpper2 = (TextView) convertView
						.findViewById(R.id.txtCalendarUpper2);
				holder.txtCalendarUpper3 = (TextView) convertView
						.findViewById(R.id.txtCalendarUpper3);
				holder.txtCalendarUpper4 = (TextView) convertView
						.findViewById(R.id.txtCalendarUpper4);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();
			// Every quarter starts hidden; bookings that match this row color them below.
			holder.layoutAllupper.setVisibility(View.VISIBLE);
			holder.txtCalendarUpper1.setVisibility(View.INVISIBLE);
			holder.txtCalendarUpper2.setVisibility(View.INVISIBLE);
			holder.txtCalendarUpper3.setVisibility(View.INVISIBLE);
			holder.txtCalendarUpper4.setVisibility(View.INVISIBLE);
			
			// Only the first row shows the calendar title bar.
			if (row == 0)
				holder.relCalTitle.setVisibility(View.VISIBLE);
			else
				holder.relCalTitle.setVisibility(View.GONE);
			// The hour is displayed with ":00", for example 14 becomes "14:00".
			String positionhour = String.valueOf(hourList.get(row));
			int ipositionHours = Integer.parseInt(positionhour);
			holder.txtTime.setText(positionhour + ":00");	
			
			if (calTimes != null && calTimes.size() > 0) {
				// Keys are probed as "BookedTime0" up to "BookedTime" plus size minus 1, so the
				// numbering must start at 0 with no gaps. With only "BookedTime1" and
				// "BookedTime2" (size 2), "BookedTime2" is never checked.
				for (int i = 0; i < calTimes.size(); i++) {
					if (calTimes.containsKey("BookedTime" + i)) {
						HashMap<String, String> bookedTime = calTimes
								.get("BookedTime" + i);
						if (bookedTime != null && bookedTime.size() > 0
								&& bookedTime.containsKey("StartTime")
								&& bookedTime.containsKey("EndTime")) {

							String startTime = bookedTime.get("StartTime")
									.trim();
							// Hours and minutes are split at the first colon. A value without a
							// colon makes substring throw, and the outer catch then returns the
							// row as painted so far.
							String startHours = (startTime.substring(0,
									startTime.indexOf(":")));
							String startMins = (startTime.substring(
									startTime.indexOf(":") + 1,
									startTime.length()));

							int istartHours = Integer.parseInt(startHours);
							int istartMins = Integer.parseInt(startMins);

							String endTime = bookedTime.get("EndTime").trim();
							String endHours = (endTime.substring(0,
									endTime.indexOf(":")));
							String endMins = (endTime.substring(
									endTime.indexOf(":") + 1, endTime.length()));

							int iendHours = Integer.parseInt(endHours);
							int iendMins = Integer.parseInt(endMins);

							// Hours are compared as numbers; a row matches a booking's start or
							// end hour.
							if (istartHours == ipositionHours
									|| iendHours == ipositionHours) {

								// A booking within one hour is placed by its start quarter and
								// length. For example, 10:20 to 10:50 has start minute 20 in
								// (15,30] and a difference of 30, so quarters 2 and 3 are filled.
								if (istartHours == iendHours) {
									// With start and end in the same hour this is the booking's
									// length in minutes; a negative value (end before start)
									// paints nothing.
									int difference = iendMins - istartMins;
									// Here a start at :15 still counts as the first quarter,
									// unlike the start-hour branch below, where :15 begins the
									// second.
									if (istartMins >= 0 && istartMins <= 15) {

										if (difference >= 0 && difference <= 15) {
											holder.txtCalendarUpper1
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper1
													.setBackgroundColor(Color.RED);
										} else if (difference > 15
												&& difference <= 30) {
											holder.txtCalendarUpper1
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper1
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

										} else if (difference > 30
												&& difference <= 45) {
											holder.txtCalendarUpper1
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper1
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

										} else if (difference > 45) {
											holder.txtCalendarUpper1
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper1
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);

										}
									}

									else if (istartMins > 15
											&& istartMins <= 30) {

										if (difference >= 0 && difference <= 15) {
											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);
										} else if (difference > 15
												&& difference <= 30) {
											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

										} else if (difference > 30
												&& difference <= 45) {
											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);

										}
									}

									else if (istartMins > 30
											&& istartMins <= 45) {

										if (difference >= 0 && difference <= 15) {
											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);
										} else if (difference > 15
												&& difference <= 30) {
											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);

										}

									} else if (istartMins > 45) {

										if (difference >= 0 && difference <= 15) {
											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);
										}

									} else {
										// Reached only for a negative start minute; it hides all
										// four quarters of the row.
										holder.layoutAllupper
												.setVisibility(View.GONE);
									}

								} else if (istartHours < iendHours
										&& istartHours == ipositionHours) {

									// In a booking's start hour, everything from the start quarter
									// to the end of the hour is filled. For example, a 9:20 to
									// 11:00 booking fills quarters 2 to 4 of row 9, while row 10
									// matches neither the start nor the end hour and stays empty.
									if (iendMins >= 0) {

										// A start at :15 falls into the next branch here, so 9:15
										// to 11:00 fills quarters 2 to 4.
										if (istartMins >= 0 && istartMins < 15) {
											holder.txtCalendarUpper1
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper1
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);

										} else if (istartMins >= 15
												&& istartMins < 30) {
											holder.txtCalendarUpper2
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper2
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);
										}

										else if (istartMins >= 30
												&& istartMins < 45) {

											holder.txtCalendarUpper3
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper3
													.setBackgroundColor(Color.RED);

											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);
										}

										else if (istartMins >= 45) {
											holder.txtCalendarUpper4
													.setVisibility(View.VISIBLE);
											holder.txtCalendarUpper4
													.setBackgroundColor(Color.RED);
										}

									}

								} else if (istartHours != iendHours
										&& iendHours == ipositionHours) {

									// The fill runs from the top of the hour up to the quarter
									// that holds the end minute; for example, an end at :40 fills
									// quarters 1 to 3, and an end on the hour fills none.
									if (iendMins > 0 && iendMins <= 15) {
										holder.txtCalendarUpper1
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper1
												.setBackgroundColor(Color.RED);

									}

									else if (iendMins > 15 && iendMins <= 30) {
										holder.txtCalendarUpper1
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper1
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper2
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper2
												.setBackgroundColor(Color.RED);
									}

									else if (iendMins > 30 && iendMins <= 45) {
										holder.txtCalendarUpper1
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper1
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper2
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper2
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper3
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper3
												.setBackgroundColor(Color.RED);
									}

									else if (iendMins > 45) {
										holder.txtCalendarUpper1
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper1
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper2
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper2
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper3
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper3
												.setBackgroundColor(Color.RED);

										holder.txtCalendarUpper4
												.setVisibility(View.VISIBLE);
										holder.txtCalendarUpper4
												.setBackgroundColor(Color.RED);

									}

								}
							}
						}
					}
				}

			}		
		
		} catch (Exception e) {
			// Any parsing or lookup failure is printed, and the row keeps whatever was set before
			// the failure.
			e.printStackTrace();
		}
		return convertView;
	}

}
