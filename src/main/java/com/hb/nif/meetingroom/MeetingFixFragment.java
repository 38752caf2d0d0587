/*
 * Shows one meeting room so that the user can book it. The user picks the start on a
 * day/hour/quarter wheel dialog and the length on a seek bar that moves in 15-minute steps. A day
 * calendar is drawn as hour rows of four quarter cells: red cells are the room's existing bookings
 * and blue cells are the user's own block, with the seek progress cut back wherever that block
 * runs into red. meetingStartTime, the seek progress and the room's booking start and end strings
 * are shared state, kept in step by getEndDateTime. Room data, bookings and contact searches run
 * on background threads and post results back to the UI thread. A slide-in "Personer" panel builds
 * a working list of contacts that is copied into the application object's selected list when
 * saved.
 */
package com.hb.nif.meetingroom;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.hb.coffee.model.MeetingContact;
import com.hb.coffee.model.Room;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.adapters.PersonerAdapter;
import com.hb.nif.utils.Constants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.DayArrayAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class MeetingFixFragment extends BaseFragment implements OnClickListener,
		OnCheckedChangeListener, OnItemClickListener, OnItemLongClickListener  {

	private View rootView;
	private Coffee coffee;
	/**
	 * Carries the booking start and end as "yyyy-MM-dd HH:mm" strings, the calendar detail and the
	 * status text. getEndDateTime, the calendar drawing and the wheel dialog all write to it.
	 */
	private Room room;
	/**
	 * Mirrors the private checkbox through onCheckedChanged and is sent with the booking request.
	 */
	private boolean isPrivateRoom = false;
	private TextView txtRoomName;
	private TextView txtRoomAvaibility;
	private TextView txtSeekProgress;
	private TextView txtBookNow;
	private LinearLayout lnrDetail;
	private ImageView imgDetailFilter;
	private SeekBar seekTime;
	private CheckBox chkboxPrivate;
	private EditText edtSubject;
	private View loadingLayout;
	/**
	 * Start of the requested meeting in "yyyy-MM-dd HH:mm" form. Both the end-time calculation and
	 * the room-data query read it.
	 */
	private String meetingStartTime = "";
	private String meetingEndTime = "";
	/**
	 * Shared result flag, written by the booking, room-load and contact-load threads and read on
	 * the UI thread. The OK button of showAteaDialog pops the back stack only while it is true.
	 */
	private boolean success;
	private NumericWheelAdapter hourAdapter;
	private ImageView imgTimeFilter;
	/**
	 * Red marks booked quarter cells and blue marks the user's block. Cells are classified by
	 * comparing their exact background color int with these two values.
	 */
	private int redColor = Color.rgb(227, 66, 52);
	private int blueColor = Color.rgb(0, 62, 126);
	/**
	 * Becomes true once the first blue cell is painted in the current redraw. After that, later
	 * rows only extend the block, they never start a new one.
	 */
	private boolean isGreenRenderingStarted = false;
	/**
	 * Allows exactly one move of the start time onto the first blue quarter after a load. The
	 * wheel dialog's Set button turns it back on.
	 */
	private boolean isActivityLoadedFirst=true;
	private int greenRederingPositionHour=-1; 
	private String txtRoomUnAvailability="";
	private String txtRoomAvailability="";
	private TextView txtStartTime;
	/**
	 * Once true, no further blue cells are painted in this redraw. It is set when the block meets
	 * a red cell or runs out of free cells.
	 */
	private boolean isGreanRenderingStopped=false;
	private ScrollView scrollFilter;
	/**
	 * Wheel item indexes, not clock values, with -1 meaning nothing chosen. The hour index counts
	 * from the first hour the hour wheel offered, so index 0 can mean 14:00 on one day and 00:00
	 * on another.
	 */
	private int wheelminSelected=-1;
	private int wheelhourSelected=-1;
	private int wheeldaySelected=-1;
	private List<MeetingContact> contactList;
	private PersonerAdapter adapter;
	private TextView txtNoData;
	private LayoutInflater inflater;
	private List<MeetingContact> selectedContactList;
	private RelativeLayout relPersonerTab;
	private ImageView btnCancelSearch;
	private ImageView imgAvabilityTag;
	/**
	 * Holds "hour,quarter" of the first covered quarter found red before any blue was painted.
	 * When it is non-empty, the next row paints its first free cell and so starts the block there.
	 */
	private String startedGreenRenderingBlock="";
	private TextView txtPersoner;
	/**
	 * Hour of the first calendar row, captured once per start-time choice. Redraws reuse it, so
	 * moving the start later does not drop earlier rows.
	 */
	private int previousPositionHour=-1;
	/**
	 * Lets greenStripsToFill capture previousPositionHour only on its first call after a new start
	 * time.
	 */
	private boolean setCalendarFirst=true;
	private LinearLayout lnrCalenderMain;
	/**
	 * Maps keys "BookedTime0", "BookedTime1" and so on to maps that hold "StartTime" and "EndTime"
	 * as "HH:mm".
	 */
	private HashMap<String, HashMap<String, String>> calTimes;
	private ListView listViewSelectedPersoner=null;
	private ListView listViewSearchPersoner=null;
	private View viewPersoner;
	private TextView txtGem;
	private EditText edtSearch;
	private ObjectAnimator mOpenMenuAnimator;
	private ObjectAnimator mCloseMenuAnimator;
	private boolean isTxtGemClicked=false;
	/**
	 * When true, the seek listener lets progress sit at 0 instead of pushing it back to 15. This
	 * is used when no free quarter remains before midnight.
	 */
	private boolean isSeekForceFully=false;
	private View relMain;
	private ArrayWheelAdapter<String> minFifteenAdapter;
	private PersonerAdapter searchAdapter;
	/**
	 * Created with the fragment, so the back-press receiver can run its panel changes through it
	 * on the fragment's thread.
	 */
	private Handler mhHandler = new Handler();
	
	/**
	 * Inflates the booking screen, takes the room and start details from the arguments, then runs
	 * setup in a fixed order. Views are bound first because getEndDateTime reads the seek bar and
	 * getCurrentVSOldTime writes the time text. Only then is the room's booking data requested.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater=inflater;
		rootView = inflater.inflate(R.layout.fragment_meeting_room_booking,container, false);
		((HomeActivity) getActivity()).hideCart();
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		relMain = rootView.findViewById(R.id.rel_main);
		viewPersoner = rootView.findViewById(R.id.fragmentPersoner);
		coffee = (Coffee) getActivity().getApplication();
		// Starts every visit with an empty selected-contact list on the application object, so the
		// Personer count shows 0.
		coffee.setSelectedContactList(new ArrayList<MeetingContact>());
		String txtTime="";
		Bundle bundle = this.getArguments();
		// A missing string key makes trim() throw, and the exception is caught. Fields read before
		// that key keep their values; for example, without "TextMeetingStartTime" the room, start
		// and wheel indexes are still set.
		if (bundle != null) {
			try {
				room = (Room) bundle.getSerializable("AvailableRoomDetail");
				meetingStartTime = bundle.getString("MeetingStartTime").trim();
				wheelminSelected = bundle.getInt("WheelMin");
				wheelhourSelected = bundle.getInt("WheelHour");
				wheeldaySelected = bundle.getInt("WheelDay");
				txtTime = bundle.getString("TextMeetingStartTime").trim();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		setRefrences(rootView,viewPersoner);
		// Derives the end time from the start plus the seek bar's initial progress and stores both
		// on room before anything draws.
		getEndDateTime(meetingStartTime);
		setClickEvents();
		setValues();
		// Can replace an already-past start with now rounded up to the next quarter, which also
		// clears the wheel indexes.
		getCurrentVSOldTime(meetingStartTime, txtTime);
		loadRoomData();
		return rootView;
	}
	
	/**
	 * Decides whether the start time handed in is still in the future. If it is not, the text
	 * shows now, rounded up to the next quarter, and the wheel selections are cleared. The date
	 * (year, month and day), hour and minute are compared, against now rounded up, which can be
	 * the next day.
	 */
	private void getCurrentVSOldTime(String meetingST,String txtTime){
		SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMdd");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH");
		SimpleDateFormat dateFormat3 = new SimpleDateFormat("mm");
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm");
		Calendar newCalendar = Calendar.getInstance(Locale.ENGLISH);
		// Each date becomes a yyyyMMdd integer, so a plain integer comparison orders days: year
		// digits outrank month digits, which outrank day digits.
		int currentDate=Integer.valueOf(dateFormat1.format(newCalendar.getTime()));
		int currentHour=Integer.valueOf(dateFormat2.format(newCalendar.getTime()));
		int currentMin=Integer.valueOf(dateFormat3.format(newCalendar.getTime()));
		Calendar oldCalendar = Calendar.getInstance(Locale.ENGLISH);
		// If meetingST does not parse, for example when it is empty, oldCalendar stays at now.
		// That is never later than the rounded now, so the else branch below takes over.
		try {
			Date date = dateformat.parse(meetingST);
			oldCalendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int oldDate=Integer.valueOf(dateFormat1.format(oldCalendar.getTime()));
		int oldHour=Integer.valueOf(dateFormat2.format(oldCalendar.getTime()));
		int oldMin=Integer.valueOf(dateFormat3.format(oldCalendar.getTime()));
		
		String setT = dateFormat.format(newCalendar.getTime());
		
		// Rounds the minute up to the next quarter, so 07 becomes 15. A minute of 46 becomes 60,
		// which is shown as 00 of the next hour.
		if(currentMin%15>0){
			if(currentMin%15!=0){
				currentMin=currentMin+(15-(currentMin%15));
			}
			if(currentMin==60){
				currentMin=0;
				newCalendar.add(Calendar.HOUR_OF_DAY, 1);
				setT = dateFormat.format(newCalendar.getTime());
				currentDate=Integer.valueOf(dateFormat1.format(newCalendar.getTime()));
				currentHour=Integer.valueOf(dateFormat2.format(newCalendar.getTime()));
			}
		}
		
		// Turns "dd-MM-yy HH:mm" into "dd-MM-yy - Kl.HH:mm", then cuts after the colon and appends
		// the rounded minute. For example, 14:07 is shown ending in "Kl.14:15".
		setT = setT.trim().replace(" ", " - Kl.");
		setT = setT.trim().substring(0, setT.trim().indexOf(":") + 1)+ String.format("%02d", currentMin);
		
		// The handed-in text is kept only when the stored start is strictly later than the rounded
		// now, first by day and then by hour and minute.
		if(oldDate>currentDate){
			txtStartTime.setText(txtTime);
		}else if(oldDate==currentDate && (oldHour>currentHour || (oldHour==currentHour && oldMin>currentMin))){
			txtStartTime.setText(txtTime);
		}else{
			txtStartTime.setText(setT);
			// substring(0, 14) keeps "yyyy-MM-dd HH:" and the rounded minute is appended, giving a
			// parseable start such as "... 14:15".
			meetingStartTime = dateformat.format(newCalendar.getTime()).substring(0, 14) + String.format("%02d", currentMin);
			getEndDateTime(meetingStartTime);
			// With the indexes cleared, the wheel dialog builds its lists from the current time
			// instead of an earlier pick.
			wheeldaySelected=-1;
			wheelhourSelected=-1;
			wheelminSelected=-1;
		}
	}

	/**
	 * Binds the fields to the booking layout's views. It must run before any method that reads or
	 * writes these fields.
	 */
	private void setRefrences(View rootView,View personerView) {
		imgTimeFilter=(ImageView)rootView.findViewById(R.id.imgTimeFilter);
		imgDetailFilter = (ImageView)rootView.findViewById(R.id.imgDetailFilter);
		imgAvabilityTag= (ImageView)rootView.findViewById(R.id.imageRoomAvability);
		txtStartTime=(TextView)rootView.findViewById(R.id.txtTime);
		scrollFilter=(ScrollView)rootView.findViewById(R.id.scrollFilter);
		txtRoomName = (TextView)rootView.findViewById(R.id.txtRoomName);
		txtNoData = (TextView)personerView.findViewById(R.id.txtNoData);
		txtRoomAvaibility = (TextView)rootView.findViewById(R.id.txtRoomAvailability);
		txtSeekProgress = (TextView)rootView.findViewById(R.id.txtSeekProgress);
		txtBookNow = (TextView)rootView.findViewById(R.id.txtBookRoom);
		txtPersoner=(TextView)rootView.findViewById(R.id.txtPersoner);
		lnrDetail = (LinearLayout)rootView.findViewById(R.id.lnrDetail);
		seekTime = (SeekBar)rootView.findViewById(R.id.seekTime);
		chkboxPrivate = (CheckBox)rootView.findViewById(R.id.chkboxPrivate);
		edtSubject = (EditText)rootView.findViewById(R.id.edtSubject);
		loadingLayout =(LinearLayout)rootView.findViewById(R.id.loadingLayout);
		relPersonerTab=(RelativeLayout)rootView.findViewById(R.id.relPersonerTab);
		lnrCalenderMain=(LinearLayout)rootView.findViewById(R.id.lnrCalenderMain);
	}

	private void setClickEvents() {
		imgTimeFilter.setOnClickListener(this);
		txtStartTime.setOnClickListener(this);
		txtBookNow.setOnClickListener(this);
		imgDetailFilter.setOnClickListener(this);
		chkboxPrivate.setOnCheckedChangeListener(this);
		relPersonerTab.setOnClickListener(this);

		// Dragging changes only the text. Snapping, the new end time and the calendar redraw wait
		// until the finger lifts.
		seekTime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Order matters here: progress is rounded up to a quarter first, so the end time
				// is computed from the snapped value. For example, a start of 14:00 with 20 snaps
				// to 30 and gives an end of 14:30. The redraw is posted to the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						modifySeeking();
						getEndDateTime(meetingStartTime);	
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setCustomCalendarLayout();
							}
						});	
					}
				}).start();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 survives only when the calendar forced it. Otherwise it is pushed to
				// 15, which calls this listener again with 15.
				if (seekBar.getProgress() == 0) {
					if (isSeekForceFully){
						seekBar.setProgress(0);
						txtSeekProgress.setText("Tidsrom: 00 min.");
					}else{
						seekBar.setProgress(15);
						txtSeekProgress.setText("Tidsrom: 15 min.");
					}
				} else {
					txtSeekProgress.setText("Tidsrom: "
					+ String.format("%02d", progress) + " min.");
				}
			}
		});
	}
	
	 /**
	  * Rounds the seek progress up to the next multiple of 15: 37 becomes 45, while 30 stays 30.
	  */
	 private void modifySeeking(){
         int seektime=seekTime.getProgress();
         int modValue=seektime%15;
          if(modValue>0)
          seekTime.setProgress(seektime+(15-modValue));
	 }

	/**
	 * Rebuilds the calendar from the booking's start hour up to row 23 and resets every per-draw
	 * painting flag first. Each row is painted red before blue, because greenStripsToFill reads
	 * the colors that getBookedTime leaves behind. For example, a start of 14:30 gives rows 14
	 * through 23.
	 */
	private void setCustomCalendarLayout() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		lnrCalenderMain.removeAllViews();
		isSeekForceFully=false;
		txtRoomUnAvailability="";
		startedGreenRenderingBlock="";
		isGreanRenderingStopped=false;
		greenRederingPositionHour=-1;
		isGreenRenderingStarted = false;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		List<Integer> hourList = new ArrayList<>();
		try {			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// A start that does not parse leaves the calendar empty, since the rows were already
			// removed.
			Date mDate = format.parse(room.getBookMeetingStartTime());
			int startHourPosition = mDate.getHours();
			
			// After the first draw the rows begin at the captured first hour, even if the start
			// has since moved later in the day.
			if(previousPositionHour!=-1){
				startHourPosition=previousPositionHour;
			}
			
			for (int i = startHourPosition; i < 24; i++) {
				hourList.add(i);
				View view = inflater.inflate(R.layout.row_test_calendar, null);
				TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
				txtTime.setText(String.format("%02d", i) + ":00");
				// add booked event to layout.
				getBookedTime(view, i);
				// add green strips to layout which are available.
				greenStripsToFill(view, i);
				view.setLayoutParams(params);
				lnrCalenderMain.addView(view);
			}
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Paints the user's block blue in one hour row. The booking's hours and minutes are read from
	 * room, the fill flags mark which quarters the booking covers, and the is flags mark which
	 * quarters are not red. Covered free cells are painted in order, the block stops at the first
	 * red cell after it began, and 15 minutes come off the seek progress for each covered quarter
	 * that cannot be painted. The first painted row can also move the booking start onto its first
	 * blue quarter.
	 */
	private void greenStripsToFill(View holder,int ipositionhour){
		
		// Records the hour of the first row drawn after a new start time, for
		// setCustomCalendarLayout to reuse.
		if(setCalendarFirst){
			previousPositionHour=ipositionhour;
			setCalendarFirst=false;
		}
		
		TextView txtCalendarUpper1 = (TextView) holder.findViewById(R.id.txtCalendarUpper1);
		TextView txtCalendarUpper2 = (TextView) holder.findViewById(R.id.txtCalendarUpper2);
		TextView txtCalendarUpper3 = (TextView) holder.findViewById(R.id.txtCalendarUpper3);
		TextView txtCalendarUpper4 = (TextView) holder.findViewById(R.id.txtCalendarUpper4);
		
		// Reads the hour between the space and the colon, and the minutes after the colon, from
		// "yyyy-MM-dd HH:mm". For example, "... 09:45" gives 9 and 45.
		int istarthour=Integer.parseInt(room.getBookMeetingStartTime().trim().substring(room.getBookMeetingStartTime().indexOf(" ")+1,room.getBookMeetingStartTime().indexOf(":")));
		int istartmins=Integer.parseInt(room.getBookMeetingStartTime().trim().substring(room.getBookMeetingStartTime().indexOf(":")+1,room.getBookMeetingStartTime().length()));
		int iendhour=Integer.parseInt(room.getBookMeetingEndTime().trim().substring(room.getBookMeetingEndTime().indexOf(" ")+1,room.getBookMeetingEndTime().indexOf(":")));
		int iendmins=Integer.parseInt(room.getBookMeetingEndTime().trim().substring(room.getBookMeetingEndTime().indexOf(":")+1,room.getBookMeetingEndTime().length()));
	    // Color.WHITE is -1, so the free/red analysis below runs only when no cell is plain white.
	    // Otherwise every is flag stays false and nothing in the row turns blue.
	    int colorCalender1=getBackgroundColor(txtCalendarUpper1);
		int colorCalender2=getBackgroundColor(txtCalendarUpper2);
		int colorCalender3=getBackgroundColor(txtCalendarUpper3);
		int colorCalender4=getBackgroundColor(txtCalendarUpper4);
		
		boolean fillfirst=false;
		boolean fillsecond=false;
		boolean fillthird=false;
		boolean fillfourth=false;
		
		boolean isFirst=false;
		boolean isSecond=false;
		boolean isThird=false;
		boolean isFourth=false;
		
		if(colorCalender1!=-1 && colorCalender2!=-1 && colorCalender3!=-1 && colorCalender4!=-1){
		    if(colorCalender1!=redColor)
		    	isFirst=true;
		    if(colorCalender2!=redColor)
		    	isSecond=true;
		    if(colorCalender3!=redColor)
		    	isThird=true;
		    if(colorCalender4!=redColor)
		    	isFourth=true;
		    
		    // Once the block has started, it must stay contiguous. A row with no free cell, or
		    // whose first cell is red, stops it. A red second cell drops the third and fourth, and
		    // a red third cell drops the fourth.
		    if(isGreenRenderingStarted){
		    	if(!isFirst && !isSecond &&!isThird &&!isFourth)
		    		isGreanRenderingStopped=true;
		    	if(ipositionhour>greenRederingPositionHour){
			    	if(!isFirst){
		    			isGreanRenderingStopped=true;
			    	}else{
			    		if(!isSecond){
			    			isThird=false;
			    			isFourth=false;
			    		}else if(!isThird){
			    			isFourth=false;
			    		}
			    	}
			    }	
		    }
		}
		
		// A booking that runs past midnight is cut off at 23:59 and the seek time shortened accordingly.
		if(istarthour>=21 && iendhour>=0 && iendhour<=3){
			// Example: a start of 22:30 with an end of 01:15 gives 1*4 + 15/15 = 5 strips, so 75
			// minutes come off the progress and the end becomes 23:59. After the rewrite the end
			// hour reads 23, so later rows do not cut again.
			int correctEndHour=0;
			int correctEndMins=0;
			correctEndHour=(iendhour+correctEndHour);
			correctEndMins=iendmins+correctEndMins;
			int strips=(correctEndHour)*4;
			if(correctEndMins>0){
				strips=strips+(correctEndMins/15);
			}
			seekTime.setProgress(seekTime.getProgress()-(strips*15));
			iendhour=23;
			iendmins=59;
			// Keeps the date part of the old end string and replaces only the time with 23:59.
			room.setBookMeetingEndTime(room.getBookMeetingEndTime().trim().substring(0,room.getBookMeetingEndTime().trim().indexOf(" "))+ " "+iendhour+":"+iendmins);
		}
		
		// In the start-hour row, a booking that ends within the same hour covers quarters from the
		// start minute for its length. For example, 14:15 to 14:45 is 30 minutes and covers the
		// second and third cells.
		if (ipositionhour==istarthour) {
			if(istarthour==iendhour){
				    int difMins=iendmins-istartmins;
				    if(difMins>0 && difMins<=15){
				    	if(istartmins>=0 && istartmins<15){
						    fillfirst=true;
				    	}else if(istartmins>=15 && istartmins<30){
				    		fillsecond=true;
				    	}else if(istartmins>=30 && istartmins<45){
				    		fillthird=true;
				    	} else if(istartmins>=45){
				    		fillfourth=true;
				    	} 
				    	
				    }else if(difMins>15 && difMins<=30){
				    	if(istartmins>=0 && istartmins<15){
						    fillfirst=true;
						    fillsecond=true;
				    	}else if(istartmins>=15 && istartmins<30){
				    		fillsecond=true;
						    fillthird=true;
				    	}else if(istartmins>=30 && istartmins<45){
				    		fillthird=true;
						    fillfourth=true;
				    	}
				    }else if(difMins>30 && difMins<=45){
				    	if(istartmins>=0 && istartmins<15){
						    fillfirst=true;
						    fillsecond=true;
						    fillthird=true;
				    	}else if(istartmins>=15 && istartmins<30){
				    		fillsecond=true;
						    fillthird=true;
						    fillfourth=true;
				    	}else if(difMins>45){
						    fillfirst=true;
						    fillsecond=true;
						    fillthird=true;
				    		fillfourth=true;
				    	}
				    }else if (difMins > 45 && difMins<=59) {
				    	fillfirst=true;
					    fillsecond=true;
					    fillthird=true;
			    		fillfourth=true;
					}
			} else {
				// A booking that continues past this hour covers every quarter from its start
				// quarter to the end of the hour; starting at 14:30 covers the third and fourth
				// cells.
				if(istarthour!=iendhour){
					if(istartmins>=0 && istartmins<15){
						fillfirst=true;
						fillsecond=true;
					    fillthird=true;
					    fillfourth=true;
					}else if(istartmins>=15 && istartmins<30){
						fillsecond=true;
					    fillthird=true;
					    fillfourth=true;
					}else if(istartmins>=30 && istartmins<45){
						fillthird=true;
					    fillfourth=true;
					}else if(istartmins>=45){
						fillfourth=true;
					}
				}	
			}
		}else{
			// In the end-hour row, the quarters up to the end minute are covered; an end on :00
			// covers none of them. Ending at 16:30 covers the first two cells.
			if (ipositionhour==iendhour) {   
				if(iendmins>0 && iendmins<=15){
					fillfirst=true;
				}else if(iendmins>15 && iendmins<=30){
					fillfirst=true;
					fillsecond=true;
				}else if(iendmins>30 && iendmins<=45){
					fillfirst=true;
					fillsecond=true;
					fillthird=true;
				}else if(iendmins>45){
					fillfirst=true;
					fillsecond=true;
				    fillthird=true;
				    fillfourth=true;
				}
			}else{
				// Rows strictly between the start and end hours are fully covered, which can only
				// happen when those hours are at least two apart.
				if(iendhour-istarthour>=2){
					if (ipositionhour<iendhour && ipositionhour>istarthour) {
						fillfirst=true;
						fillsecond=true;
						fillthird=true;
						fillfourth=true;
					}
				}
			}
		}
		
		// No blue cell yet. The first covered free quarter starts the block. A covered red quarter
		// right after a painted one stops it, and every covered quarter left unpainted cuts 15
		// minutes. For example, 14:00 to 15:00 with 14:30 booked paints the first two cells, and
		// the third and fourth each cut 15, taking 60 down to 30.
		if(!isGreenRenderingStarted){
			// An empty marker means no covered quarter has been seen red yet. A set marker means
			// the block is still waiting for a free cell, so the branch below paints this row's
			// first free cell whatever it covers.
			if(TextUtils.isEmpty(startedGreenRenderingBlock)){
				if(fillfirst){
					if(isFirst && !isGreanRenderingStopped){
						txtCalendarUpper1.setBackgroundColor(blueColor);
						isGreenRenderingStarted=true;
						if(fillsecond){
							if(!isSecond){
								isGreanRenderingStopped=true;
								seekTime.setProgress(seekTime.getProgress()-15);
							}
						}
					}else{
						if(isSecond && !isGreanRenderingStopped){
							txtCalendarUpper2.setBackgroundColor(blueColor);
							isGreenRenderingStarted=true;
							if(fillthird){
								if(!isThird){
									isGreanRenderingStopped=true;
									seekTime.setProgress(seekTime.getProgress()-15);
								}	
							}
						}else{
							if(isThird && !isGreanRenderingStopped){
								txtCalendarUpper3.setBackgroundColor(blueColor);
								isGreenRenderingStarted=true;
								if(fillfourth){
									if(!isFourth){
										isGreanRenderingStopped=true;
										seekTime.setProgress(seekTime.getProgress()-15);
									}	
								}
							}else{
								if(isFourth && !isGreanRenderingStopped){
									txtCalendarUpper4.setBackgroundColor(blueColor);
									isGreenRenderingStarted=true;
								}
							}
						}
					}
				}
				
				if(fillsecond){
					if(isSecond && !isGreanRenderingStopped){
						txtCalendarUpper2.setBackgroundColor(blueColor);
						isGreenRenderingStarted=true;
						if(fillthird){
							if(!isThird){
								isGreanRenderingStopped=true;
								seekTime.setProgress(seekTime.getProgress()-15);
							}	
						}
					}else{
						if(isThird && !isGreanRenderingStopped){
							txtCalendarUpper3.setBackgroundColor(blueColor);
							isGreenRenderingStarted=true;
							if(fillfourth){
								if(!isFourth){
									isGreanRenderingStopped=true;
									seekTime.setProgress(seekTime.getProgress()-15);
								}	
							}
						}else{
							if(isFourth && !isGreanRenderingStopped){
								txtCalendarUpper4.setBackgroundColor(blueColor);
								isGreenRenderingStarted=true;
							}
						}
					}
				}
				
				if(fillthird){
					if(isThird && !isGreanRenderingStopped){
						txtCalendarUpper3.setBackgroundColor(blueColor);
						isGreenRenderingStarted=true;
						if(fillfourth){
							if(!isFourth){
								isGreanRenderingStopped=true;
								seekTime.setProgress(seekTime.getProgress()-15);
							}	
						}
					}else{
						if(isFourth && !isGreanRenderingStopped){
							txtCalendarUpper4.setBackgroundColor(blueColor);
							isGreenRenderingStarted=true;
						}	
					}
				}
				
				if(fillfourth){
					if(isFourth && !isGreanRenderingStopped){
						txtCalendarUpper4.setBackgroundColor(blueColor);
						isGreenRenderingStarted=true;
					}else{
							seekTime.setProgress(seekTime.getProgress()-15);
					}	
				}
			}else{
				if(isFirst && !isGreanRenderingStopped){
					txtCalendarUpper1.setBackgroundColor(blueColor);
					isGreenRenderingStarted=true;
					if(fillsecond){
						if(!isSecond){
							isGreanRenderingStopped=true;
							seekTime.setProgress(seekTime.getProgress()-15);
						}
					}
				}else{
					if(isSecond && !isGreanRenderingStopped){
						txtCalendarUpper2.setBackgroundColor(blueColor);
						isGreenRenderingStarted=true;
						if(fillthird){
							if(!isThird){
								isGreanRenderingStopped=true;
								seekTime.setProgress(seekTime.getProgress()-15);
							}	
						}
					}else{
						if(isThird && !isGreanRenderingStopped){
							txtCalendarUpper3.setBackgroundColor(blueColor);
							isGreenRenderingStarted=true;
							if(fillfourth){
								if(!isFourth){
									isGreanRenderingStopped=true;
									seekTime.setProgress(seekTime.getProgress()-15);
								}	
							}
						}else{
							if(isFourth && !isGreanRenderingStopped){
								txtCalendarUpper4.setBackgroundColor(blueColor);
								isGreenRenderingStarted=true;
							}
						}
					}
				}
			} 
			
		}else{
			// Continuing row: each covered quarter is painted if free and not stopped, and the
			// block stops when the following cell is red. For example, 14:30 to 15:30 with 15:15
			// booked paints 15:00 only, and the second quarter cuts 60 to 45.
			if(fillfirst){
				if(isFirst && !isGreanRenderingStopped){
					txtCalendarUpper1.setBackgroundColor(blueColor);
					isGreenRenderingStarted=true;
					if(!isSecond)
						isGreanRenderingStopped=true;
				}else{
						seekTime.setProgress(seekTime.getProgress()-15);
				}
			}
			
			if(fillsecond){
				if(isSecond && !isGreanRenderingStopped){
					txtCalendarUpper2.setBackgroundColor(blueColor);
					isGreenRenderingStarted=true;
					if(!isThird)
						isGreanRenderingStopped=true;
				}else{
						seekTime.setProgress(seekTime.getProgress()-15);
				}
			}
			
			if(fillthird){
				if(isThird && !isGreanRenderingStopped){
					txtCalendarUpper3.setBackgroundColor(blueColor);
					isGreenRenderingStarted=true;
					if(!isFourth)
						isGreanRenderingStopped=true;
				}else{
						seekTime.setProgress(seekTime.getProgress()-15);
				}
			}
			
			
			if(fillfourth){
				if(isFourth && !isGreanRenderingStopped){
					txtCalendarUpper4.setBackgroundColor(blueColor);
					isGreenRenderingStarted=true;
				}else{
						seekTime.setProgress(seekTime.getProgress()-15);
				}
			}
			
		}
		
		// Records where the block first hit red before anything was painted, as "hour,quarter";
		// "14,2" means 14:15.
		if(!isGreenRenderingStarted){
			if(fillfirst && !isFirst){
				startedGreenRenderingBlock=ipositionhour+","+"1"; 
			}else if(fillsecond && !isSecond){
				startedGreenRenderingBlock=ipositionhour+","+"2";
			}else if(fillthird && !isThird){
				startedGreenRenderingBlock=ipositionhour+","+"3";
			}else if(fillfourth && !isFourth){
				startedGreenRenderingBlock=ipositionhour+","+"4";
			}
		}else{
			// Only on the first draw after loading, the start time moves to the first blue quarter
			// of this row. This keeps the booked start on the visible free block. It only sets the
			// date part and hour:minute, the hour padded to two digits as in "yyyy-MM-dd HH:mm".
			if(isActivityLoadedFirst){
				String stime=room.getBookMeetingStartTime().substring(0, room.getBookMeetingStartTime().trim().indexOf(" "));
				String etime=stime;
				
				if(getBackgroundColor(txtCalendarUpper1)==blueColor){
					stime=stime +" "+String.format("%02d", ipositionhour)+":00";
					etime=etime +" "+ipositionhour+":15";
				}else if(getBackgroundColor(txtCalendarUpper2)==blueColor){
					stime=stime +" "+String.format("%02d", ipositionhour)+":15";
					etime=etime +" "+ipositionhour+":30";
				}else if(getBackgroundColor(txtCalendarUpper3)==blueColor){
					stime=stime +" "+String.format("%02d", ipositionhour)+":30";
					etime=etime +" "+ipositionhour+":45";
				}else if(getBackgroundColor(txtCalendarUpper4)==blueColor){
					stime=stime +" "+String.format("%02d", ipositionhour)+":45";
					if(ipositionhour<23)
				    	etime=etime +" "+(ipositionhour+1)+":00";
					else
						etime=etime +" "+ipositionhour+":59";
				}
				meetingStartTime=stime;
				room.setBookMeetingStartTime(stime);
				isActivityLoadedFirst=false;
			}
		}
		
		
		// If the last row still has no blue, no free quarter remains that day: progress is forced
		// to 0 and the seek bar is disabled.
		if(ipositionhour==23 && !isGreenRenderingStarted){
		    isSeekForceFully=true;
			seekTime.setProgress(0);
			seekTime.setEnabled(false);
		}
		
		// Labels the run of blue cells in this row.
		setTextToColorStrip(holder,"Din booking",blueColor);
	}

	/**
	 * Paints red the quarter cells of this row covered by each booked entry in the room's calendar
	 * detail. Entries are looked up as "BookedTime" plus an index from 0 to the map size minus 1,
	 * and each needs both "StartTime" and "EndTime" in "HH:mm" form. The same start-row, end-row
	 * and middle-row rules as in greenStripsToFill decide coverage. Finally the red run is labeled
	 * with the occupied text.
	 */
	private void getBookedTime(View holder,int positionhour) {
		int istartHours = 0; 
		int istartMins = 0;
		int iendHours = 0;
		int iendMins = 0;
		
		HashMap<String, String> bookedTime=null;
		
		calTimes=room.getCalendarDetail();
		String startHours;
	    String startMins;
		String endHours;
		String endMins;
		String startTime;
		String endTime;
		TextView txtCalendarUpper1 = (TextView) holder.findViewById(R.id.txtCalendarUpper1);
	    TextView txtCalendarUpper2 = (TextView) holder.findViewById(R.id.txtCalendarUpper2);
	    TextView txtCalendarUpper3 = (TextView) holder.findViewById(R.id.txtCalendarUpper3);
	    TextView txtCalendarUpper4 = (TextView) holder.findViewById(R.id.txtCalendarUpper4);
		
		
		if(calTimes!=null && calTimes.size()>0){
			for (int i=0;i<calTimes.size();i++) {
				if(calTimes.containsKey("BookedTime"+i)){
					bookedTime=calTimes.get("BookedTime"+i);
					if(bookedTime!=null && bookedTime.size()>0){
						if(bookedTime.containsKey("StartTime") && bookedTime.containsKey("EndTime")){
							startTime=bookedTime.get("StartTime").trim();
							startHours=startTime.substring(0,startTime.indexOf(":"));
						    startMins=startTime.substring(startTime.indexOf(":")+1,startTime.length());
							istartHours=Integer.parseInt(startHours);
							istartMins=Integer.parseInt(startMins);
							
							
							 endTime = bookedTime.get("EndTime").trim();
							 endHours = endTime.substring(0,endTime.indexOf(":"));
							 endMins = endTime.substring(endTime.indexOf(":")+1, endTime.length());
							 iendHours=Integer.parseInt(endHours);
							 iendMins=Integer.parseInt(endMins);
							 
							// In the start-hour row, a same-hour entry covers quarters chosen by
							// its start quarter and length. For example, 14:15 to 14:45 has a
							// difference of 30 and turns the second and third cells red.
							if(istartHours==positionhour){
							   if(istartHours==iendHours){
								   int difference= iendMins-istartMins;
								   if(istartMins>=0 && istartMins<15){
									   if(difference >= 0 && difference<=15){
										   txtCalendarUpper1.setBackgroundColor(redColor);
									   }else if(difference > 15  && difference<=30){
										   txtCalendarUpper1.setBackgroundColor(redColor);
										   txtCalendarUpper2.setBackgroundColor(redColor);
									   }else if(difference > 30 && difference<=45){
										   txtCalendarUpper1.setBackgroundColor(redColor);
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
									   }else if(difference  > 45){
										   txtCalendarUpper1.setBackgroundColor(redColor);
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }
								   }
								   else if(istartMins>=15 && istartMins<30){
								       if(difference >= 0 && difference<=15){
										   txtCalendarUpper2.setBackgroundColor(redColor);
									   }else if(difference > 15 && difference<=30){
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
									   }else if(difference > 30 && difference<=45 ){
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }
								   }
								   else if(istartMins>=30 && istartMins<45){
									   if(difference >= 0 && difference<=15){
										   txtCalendarUpper3.setBackgroundColor(redColor);
									   }else if(difference > 15 && difference<=30){
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }
								   }else{
									   if(istartMins>=45){
										   if(difference >= 0 && difference<=15){
											   txtCalendarUpper4.setBackgroundColor(redColor);
										   }
									   }
								   }
							   }else{
								   if(istartHours!=iendHours){
									   if(istartMins>=0 && istartMins<15){
										   txtCalendarUpper1.setBackgroundColor(redColor);
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }else if(istartMins>=15 && istartMins<30){
										   txtCalendarUpper2.setBackgroundColor(redColor);
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }else if(istartMins>=30 && istartMins<45){
										   txtCalendarUpper3.setBackgroundColor(redColor);
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }else if(istartMins>=45){
										   txtCalendarUpper4.setBackgroundColor(redColor);
									   }
								   } 
							   }
							   
							}else{
								// In the end-hour row of a multi-hour entry, cells up to the end
								// minute are red; an end on :00 adds none.
								if(istartHours!=iendHours && iendHours==positionhour){
									if(iendMins>0 && iendMins<=15){
									    txtCalendarUpper1.setBackgroundColor(redColor);	
									}else if(iendMins>15 && iendMins<=30){
									    txtCalendarUpper1.setBackgroundColor(redColor);
									    txtCalendarUpper2.setBackgroundColor(redColor);
								    }else if(iendMins>30 && iendMins<=45){
									    txtCalendarUpper1.setBackgroundColor(redColor);
									    txtCalendarUpper2.setBackgroundColor(redColor);
									    txtCalendarUpper3.setBackgroundColor(redColor);
								    }else if(iendMins>45){
								    	txtCalendarUpper1.setBackgroundColor(redColor);
										txtCalendarUpper2.setBackgroundColor(redColor);
										txtCalendarUpper3.setBackgroundColor(redColor);
									    txtCalendarUpper4.setBackgroundColor(redColor);
								    }	
								}else{
									// Middle rows are fully red only for entries whose hours are
									// at least two apart, and only strictly between them.
									int abovetwodiff=iendHours-istartHours;
									if(abovetwodiff>=2){
										if (positionhour < iendHours) {
											if (positionhour > istartHours) {
												txtCalendarUpper1.setBackgroundColor(redColor);
												txtCalendarUpper2.setBackgroundColor(redColor);
												txtCalendarUpper3.setBackgroundColor(redColor);
												txtCalendarUpper4.setBackgroundColor(redColor);
											}
										}
									}
								}
							}
						}
					}
				}
				
				
				
			}
		}
        
		setTextToColorStrip(holder,getString(R.string.occupied),redColor);
	}
	
	/**
	 * Builds the room's status text for a start time given as "HH:mm". Times become quarter slots
	 * numbered hour*4 + minute/15 + 1, so 00:00 to 00:14 is slot 1 and 14:20 is slot 58. Booked
	 * slots are collected in entry order. If the start slot is busy, the status says when the busy
	 * run ends. Otherwise it gives the time just before the next booking found, or 23:59 when
	 * there is none.
	 */
	private void getRoomAvailabilityStatus(String meetingStime,Room room){
		int imeetingStartHours = Integer.parseInt(meetingStime.trim().substring(0,meetingStime.indexOf(":")));
		int imeetingStartMins = Integer.parseInt(meetingStime.trim().substring(meetingStime.indexOf(":")+1,meetingStime.length()));
		HashMap<String, String> bookedTime=new HashMap<>();
		int pos=-1;
		HashMap<String, HashMap<String, String>> calTimes=room.getCalendarDetail();
		List<Integer> busyTimeList = new ArrayList<>();
		if(calTimes!=null && calTimes.size()>0){
			for (int i=0;i<calTimes.size();i++) {
				if(calTimes.containsKey("BookedTime"+i)){
					bookedTime=calTimes.get("BookedTime"+i);
					if(bookedTime!=null && bookedTime.size()>0){
						if(bookedTime.containsKey("StartTime") && bookedTime.containsKey("EndTime")){
							String startTime=bookedTime.get("StartTime").trim();
							String startHours=startTime.substring(0,startTime.indexOf(":"));
							String startMins=startTime.substring(startTime.indexOf(":")+1,startTime.length());
							int istartHours=Integer.parseInt(startHours);
							int istartMins=Integer.parseInt(startMins);
							
							
							String endTime=bookedTime.get("EndTime").trim();
							String endHours=endTime.substring(0,endTime.indexOf(":"));
							String endMins=endTime.substring(endTime.indexOf(":")+1,endTime.length());
							int iendHours=Integer.parseInt(endHours);
							int iendMins=Integer.parseInt(endMins);
							
							
							// The end slot is rounded up, so a booking from 14:00 to 15:00 fills
							// slots 57 to 60 and one ending at 15:05 fills up to 61.
							int s=(istartHours*4)+((istartMins/15))+1;
							int e=0;
							if(iendMins%15==0)  
								e=(iendHours*4)+(iendMins/15);
							else
								e=(iendHours*4)+(iendMins/15)+1;
							
						    for(int l=s;l<=e;l++){
						    	busyTimeList.add(l);
						    }
							
							
							
						}
					}
				}
				
			}
		}
		
		  int m=(imeetingStartHours*4)+((imeetingStartMins/15))+1;	
		  String unavailable="";
		  String available="";
		  if(busyTimeList!=null && busyTimeList.size()>0){	
			// Busy start: the run is walked forward from the first match until the next slot is
			// not one higher. For example, with busy slots 57–60 followed by 65, a start slot of
			// 58 stops at slot 60, which reads back as 15:00.
			if(busyTimeList.contains(m)){
		       pos=busyTimeList.indexOf(m);
		       for(int n=pos;n<busyTimeList.size()-1;n++){
		    	   if(TextUtils.isEmpty(unavailable)){
		    		  if((busyTimeList.get(n)+1)!=(busyTimeList.get(n+1))){
		    			  int slot=busyTimeList.get(n);
		    			  // Converts a slot back to a clock time: hour = (slot - slot%4)/4 and
		    			  // minute = (slot%4)*15, so slot 60 gives 15:00.
		    			  int unavaiH=(slot-slot%4)/4;
		    			  int unavaiM=(slot%4)*15;
		    			  unavailable="Unavavaible until: "+String.format("%02d",unavaiH)+":"+String.format("%02d",unavaiM);
		    			  break;
		    		  }
		    	   }else{
		    		   break;
		    	   }
		       }
		       // When no gap is found, the last busy slot gives the time, and slot 96 would read
		       // as 24:00, so it is shown as 23:59.
		       if(TextUtils.isEmpty(unavailable)){
		    	  int slot=busyTimeList.get(busyTimeList.size()-1);
		    	  int unavaiH=(slot-slot%4)/4;
	    		  int unavaiM=(slot%4)*15;
	    		  if(unavaiH==24)
	    		    unavailable="Unavavaible until: 23:59";
	    		  else
	    			  unavailable="Unavavaible until: "+String.format("%02d",unavaiH)+":"+String.format("%02d",unavaiM);
		       }
		    }else{
		    	  
		    	  // Free start: the first list entry, in entry order, that lies 1 to 95 slots
		    	  // ahead gives the limit, one slot earlier. For example, a start slot of 50 with
		    	  // a booking at slot 57 gives slot 56, which reads as 14:00.
		    	  for(int p=0;p<busyTimeList.size();p++){
		    		  for(int g=1;g<96;g++){
			    		  if(TextUtils.isEmpty(available)){
			    			  if((m+g)==(busyTimeList.get(p))){
				    			   int slot=busyTimeList.get(p)-1;
				    			   int unavaiH=(slot-slot%4)/4;
					    		   int unavaiM=(slot%4)*15;
					    		   available= getString(R.string.available_until)+": "+String.format("%02d",unavaiH)+":"+String.format("%02d",unavaiM);
				    			   break;
				    		  }
			    		  }else{
			    			   break;
			    		  }
		    		  }
		    	  }
		    	  
		    	  // A free start with no later booking that day is available until 23:59.
		    	  if(TextUtils.isEmpty(available)){
		    		  available=getString(R.string.available_until)+": 23:59";
		    	  }
		    	  
		      }
		  }
		  if(!TextUtils.isEmpty(unavailable)){
			  room.setRoomStatus(unavailable);
		  }else if(!TextUtils.isEmpty(available)){
			 room.setRoomStatus(available);
		  }else{
			  if(busyTimeList.size()>0)
				  room.setRoomStatus("");
			  else{
				 available=getString(R.string.available_until)+": 23:59";
				 room.setRoomStatus(available);
			  }
		  }
	}
	
	/**
	 * Writes bookingText once per run of cells in fillColor, so a label is not repeated in every
	 * cell. Four in a row go to the full-row view, three in a row go to their middle cell, and
	 * pairs use the pair views. Cells of the same color that are not next to each other get their
	 * own label. For example, cells 1 and 3 are labeled separately. Nothing is written if any cell
	 * is plain white.
	 */
	private void setTextToColorStrip(View holder,String bookingText,int fillColor){
		TextView txtCalendarUpper1 = (TextView) holder.findViewById(R.id.txtCalendarUpper1);
		TextView txtCalendarUpper2 = (TextView) holder.findViewById(R.id.txtCalendarUpper2);
		TextView txtCalendarUpper3 = (TextView) holder.findViewById(R.id.txtCalendarUpper3);
		TextView txtCalendarUpper4 = (TextView) holder.findViewById(R.id.txtCalendarUpper4);
		TextView txtCalendarNewUpper21 = (TextView) holder.findViewById(R.id.txtCalendarNewUpper21);
		TextView txtCalendarNewUpper22 = (TextView) holder.findViewById(R.id.txtCalendarNewUpper22);
		TextView txtCalendarNewUpper4 = (TextView) holder.findViewById(R.id.txtCalendarNewUpper4);
		TextView txtCalendarMidil = (TextView) holder.findViewById(R.id.txtCalendarMidil);
		
		int colorCalender1=getBackgroundColor(txtCalendarUpper1);
		int colorCalender2=getBackgroundColor(txtCalendarUpper2);
		int colorCalender3=getBackgroundColor(txtCalendarUpper3);
		int colorCalender4=getBackgroundColor(txtCalendarUpper4);
		
		if(colorCalender1!=-1 && colorCalender2!=-1 && colorCalender3!=-1 && colorCalender4!=-1){
			if(colorCalender1==fillColor && colorCalender2==fillColor && colorCalender3==fillColor && colorCalender4==fillColor){
				txtCalendarNewUpper4.setText(bookingText);
			}else if(colorCalender1==fillColor && colorCalender2==fillColor && colorCalender3==fillColor){
				txtCalendarUpper2.setText(bookingText);
			}else if(colorCalender2==fillColor && colorCalender3==fillColor && colorCalender4==fillColor){
				txtCalendarUpper3.setText(bookingText);
			}else if(colorCalender1==fillColor && colorCalender2==fillColor){
				txtCalendarNewUpper21.setText(bookingText);
				if(colorCalender4==fillColor){
				    txtCalendarUpper4.setText(bookingText);
				}
			}else if(colorCalender2==fillColor && colorCalender3==fillColor){
				txtCalendarMidil.setText(bookingText);
			}else if(colorCalender3==fillColor && colorCalender4==fillColor){
				txtCalendarNewUpper22.setText(bookingText);
				if(colorCalender1==fillColor){
					txtCalendarUpper1.setText(bookingText);
				}
			}else{
				if(colorCalender1==fillColor){
					txtCalendarUpper1.setText(bookingText);
				    if(colorCalender4==fillColor){
					    txtCalendarUpper4.setText(bookingText);
					}else{
						if(colorCalender3==fillColor){
							txtCalendarUpper3.setText(bookingText);
						}
					}
				}else{
					if(colorCalender2==fillColor){
						txtCalendarUpper2.setText(bookingText);
						if(colorCalender4==fillColor){
						    txtCalendarUpper4.setText(bookingText);
						}
					}else{
						if(colorCalender3==fillColor){
							txtCalendarUpper3.setText(bookingText);
							if(colorCalender1==fillColor){
						    	txtCalendarUpper1.setText(bookingText);
							}
						}else{
							if(colorCalender4==fillColor){
							    txtCalendarUpper4.setText(bookingText);
							    if(colorCalender1==fillColor){
							    	txtCalendarUpper1.setText(bookingText);
							    }else if(colorCalender2==fillColor){
							    	txtCalendarUpper2.setText(bookingText);
							    }
							}
						}	
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Reads a cell's solid background color. The background must be a ColorDrawable, since it is
	 * cast directly. On older platforms the value is read through reflection on private fields,
	 * and any failure there returns 0, which matches neither red, blue nor white.
	 */
	private int getBackgroundColor(TextView textView){
		ColorDrawable drawable = (ColorDrawable) textView.getBackground();
		int color = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    color = drawable.getColor();
		} else {
		    try {
		        Field field = drawable.getClass().getDeclaredField("mState");
		        field.setAccessible(true);
		        Object object = field.get(drawable);
		        field = object.getClass().getDeclaredField("mUseColor");
		        field.setAccessible(true);
		        color = field.getInt(object);
		    }
		    catch (Exception e) {
		    }
		}
		return color;
	}

	/**
	 * Draws the current progress and "min" onto a mutable copy of the thumb bitmap, centered at
	 * one third and two thirds of its height. Subtracting half of descent plus ascent centers each
	 * line's glyphs on that height. The copy is needed because a bitmap decoded from resources
	 * cannot be drawn on.
	 */
	private void seekTimeWorkFunction() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.slider_thumb);
		Bitmap bmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas c = new Canvas(bmp);

		String text1 = Integer.toString(seekTime.getProgress());
		String text2 = "min";

		Paint p1 = new Paint();
		p1.setTypeface(Typeface.DEFAULT_BOLD);
		p1.setTextSize(40f);
		p1.setColor(Color.WHITE);

		Paint p2 = new Paint();
		p2.setTextSize(35f);
		p2.setColor(Color.WHITE);

		int width1 = (int) p1.measureText(text1);
		int width2 = (int) p2.measureText(text2);

		int yPos1 = (int) ((c.getHeight() / 3) - ((p1.descent() + p1.ascent()) / 2));
		int yPos2 = (int) (c.getHeight() - (c.getHeight() / 3) - ((p2.descent() + p2.ascent()) / 2));

		c.drawText(text1, (bmp.getWidth() - width1) / 2, yPos1, p1);
		c.drawText(text2, (bmp.getWidth() - width2) / 2, yPos2, p2);

		seekTime.setThumb(new BitmapDrawable(getResources(), bmp));
	}

	/**
	 * Marks this fragment as selected on the application object only while the Personer panel is
	 * open. It also registers for the "OnMeetingFixBackPressed" broadcast, whose receiver closes
	 * that panel.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(viewPersoner.getVisibility() == View.VISIBLE)
			coffee.setSelectedFragment("MeetingFixFragment");
		else 
			coffee.setSelectedFragment("");
		CommonUtil.registerOwnReceiver(getActivity(), onbackclicked, new IntentFilter("OnMeetingFixBackPressed"));
	}

	@Override
	public void onPause() {
		super.onPause();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(onbackclicked);
	}

	/**
	 * Shows the room name and status. The green icon is used when the status starts with
	 * "Avavaible" or contains the available-until text, and any other non-empty status gets the
	 * offline icon. The Personer count comes from the application's selected list.
	 */
	private void setValues() {
		txtRoomName.setText(room.getName());
		if (!TextUtils.isEmpty(room.getRoomStatus())) {
			txtRoomAvaibility.setText(room.getRoomStatus());
			if (room.getRoomStatus().trim().startsWith("Avavaible") || room.getRoomStatus().trim().contains(getString(R.string.available_until))) {
				imgAvabilityTag.setBackgroundResource(R.drawable.online);
			} else {
				imgAvabilityTag.setBackgroundResource(R.drawable.offline);
			}
		}
		txtPersoner.setText("Personer(" + coffee.getSelectedContactList().size() + ")");
	}
	
	public void updateData() {
		txtPersoner.setText("Personer(" + coffee.getSelectedContactList().size() + ")");
    }

	/**
	 * Hides the keyboard on every click before dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		CommonUtil.hideEdtKeyboard(v, getActivity());
		switch (v.getId()) {

		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
			
			
        case R.id.txtTime:
		    showWheelDateTimeDialog(wheeldaySelected,wheelhourSelected,wheelminSelected);
		    break;	
		    
        case R.id.imgTimeFilter:
		    showWheelDateTimeDialog(wheeldaySelected,wheelhourSelected,wheelminSelected);
		    break;	

		case R.id.txtBookRoom:
			// An empty subject blocks booking: the detail section is opened so that the subject
			// field is visible, and a toast asks for it.
			if (TextUtils.isEmpty(edtSubject.getText().toString())) {
				imgDetailFilter.setBackgroundResource(R.drawable.btn_arrow_up_black);
				lnrDetail.setVisibility(View.VISIBLE);
				Toast.makeText(getActivity(),getString(R.string.please_enter_meeting_subject), Toast.LENGTH_SHORT).show();
			} else {
				// A status that starts with "Unavavaible" leads to a dialog whose button reopens
				// the time picker instead of booking.
				if(room!=null && room.getRoomStatus().trim().startsWith("Unavavaible")) {
				    CommonUtil.showAlertDialog("",room.getName()+"\n"+room.getRoomStatus()+"\n"+getString(R.string.change_meeting_start_time), getString(R.string.yes_please), getResources().getColor(R.color.red_vermilion_light),
	    				"", -1, false, getActivity(), new OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						showWheelDateTimeDialog(wheeldaySelected,wheelhourSelected,wheelminSelected);
	    					}
	    				});
				}else{
					bookMeetingRoom();
				}
			}
			break;

		case R.id.imgDetailFilter:
			if (lnrDetail.getVisibility() == View.VISIBLE) {
				imgDetailFilter.setBackgroundResource(R.drawable.btn_arrow_down_black);
				lnrDetail.setVisibility(View.GONE);
			} else {
				imgDetailFilter.setBackgroundResource(R.drawable.btn_arrow_up_black);
				lnrDetail.setVisibility(View.VISIBLE);
			}
			break;
			
		case R.id.relPersonerTab:
			showPersonerLayout();
			break;
			
		case R.id.txtGem:
			if(viewPersoner.getVisibility() == View.VISIBLE)
			{
				isTxtGemClicked = true;
				btnCloseListRowByClicked((RelativeLayout) viewPersoner, Constants.SCREEN_WIDTH, null);
				coffee.setSelectedFragment("");
				// Saving replaces the application's selected list with the panel's working list,
				// then clears the working lists and search state.
				coffee.getSelectedContactList().clear();
				if(selectedContactList.size() > 0)
				{
					coffee.getSelectedContactList().addAll(selectedContactList);
					selectedContactList.clear();
				}
				updateData();
				if(contactList != null && contactList.size() > 0)
					contactList.clear();
				if(selectedContactList!=null && selectedContactList.size()>0)
					selectedContactList.clear();
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				if (searchAdapter != null)
					searchAdapter.notifyDataSetChanged();
				edtSearch.setText("");
				if(txtNoData.getVisibility() == View.VISIBLE)
					txtNoData.setVisibility(View.GONE);
			}
			break;
			
		case R.id.btnCancelSearch:
			edtSearch.setText("");
			CommonUtil.hideEdtKeyboard(edtSearch, getActivity());
			listViewSearchPersoner.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the booking from a background thread and shows the loading overlay meanwhile. The
	 * server result is JSON whose first object holds "success" and "message". On success, the
	 * confirmation dialog's OK pops back to the room list. On failure, a non-empty message from
	 * the server is shown.
	 */
	private void bookMeetingRoom() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					success = false;
					// Recomputes the end from the current start and seek progress just before
					// sending, so the request matches the slider.
					getEndDateTime(meetingStartTime);
					String meetingSubject = edtSubject.getText().toString();
					if (TextUtils.isEmpty(meetingSubject)) {
						meetingSubject = coffee.getDisplayName();
					}
					final String result = NIFServer.bookMeetingRoom(coffee, room,room.getBookMeetingStartTime(),room.getBookMeetingEndTime(),
									"From Northwind Android", meetingSubject,isPrivateRoom);
					parseDataForBookMeetingroom(result);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									loadingLayout.setVisibility(View.GONE);
									if (success) {
										showAteaDialog(getActivity()
												.getResources()
												.getString(R.string.app_name),
												"Appointment created successfully.",
												Color.BLACK, getActivity(), true);
									} else {
										if (result != null) {
											try {
												JSONArray jsonArrayResult = new JSONArray(
														result);
												if (!TextUtils
														.isEmpty(jsonArrayResult
																.getJSONObject(0)
																.getString(
																		"message"))) {
													CommonUtil.showAteaDialog(
															getActivity()
																	.getResources()
																	.getString(
																			R.string.app_name),
															jsonArrayResult
																	.getJSONObject(
																			0)
																	.getString(
																			"message"),
															Color.BLACK,
															getActivity(), true);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sets success only when the first object's "success" equals "1", ignoring case. Malformed
	 * JSON leaves it false.
	 */
	private void parseDataForBookMeetingroom(String result) {
		try {
			if (result != null) {
				JSONArray jsonArrayResult = new JSONArray(result);
				if (jsonArrayResult.getJSONObject(0).getString("success")
						.equalsIgnoreCase("1")) {
					success = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects a "|" in the text and parses the part after the first one as "dd-MM-yy".
	 */
	@SuppressWarnings("unused")
	private Date getDateFromString(String orderDateStrinig) {
		Date date = null;
		try {
			String[] array = orderDateStrinig.split("\\|");
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
			date = sdf.parse(array[1].trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Parses a trimmed "yyyy-MM-dd HH:mm" string, returning null when parsing fails.
	 */
	@SuppressWarnings("unused")
	private Date getDateObjectFromStringFormat(String d) {
		Date date = null;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			date = sdf.parse(d.trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Converts a whole "H:M" string to milliseconds, so "1:30" gives 5,400,000; any other shape
	 * gives 0.
	 */
	@SuppressWarnings("unused")
	private Long getMilisecondFromStringFormat(String d) {
		long ms = 0;
		try {
			Pattern p = Pattern.compile("(\\d+):(\\d+)");
			Matcher m = p.matcher(d);
			if (m.matches()) {
				int hrs = Integer.parseInt(m.group(1));
				int min = Integer.parseInt(m.group(2));
				ms = (hrs * 60L * 60L * 1000L) + (min * 60 * 1000);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ms;
	}

	/**
	 * Adds the seek progress in minutes to the start and stores both start and end on room and the
	 * end in meetingEndTime. Calendar carries over into the next day, so 23:30 plus 45 gives 00:15
	 * of the next date. If the start does not parse, room and meetingEndTime keep their earlier
	 * values.
	 */
	private String getEndDateTime(String meetingStartTime) {
		Calendar caln = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date startDateTime = format.parse(meetingStartTime);
			caln.setTime(startDateTime);
			caln.add(Calendar.MINUTE, seekTime.getProgress());
			SimpleDateFormat dateFormat1 = new SimpleDateFormat( "yyyy-MM-dd");
			SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
			String endDate = dateFormat1.format(caln.getTime());
			String endTime = dateFormat2.format(caln.getTime());
			meetingEndTime = endDate + " " + endTime;
			room.setBookMeetingStartTime(meetingStartTime);
			room.setBookMeetingEndTime(meetingEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Log.e("Meeting Room Date Time", "Start Time: " + meetingStartTime+ " End Time: " + meetingEndTime);
		return meetingEndTime;
	}

	@Override
	public void update() {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		isPrivateRoom = isChecked;
	}

	/**
	 * Fetches the room's bookings from the start time to the end of that day, works out the
	 * status, then refreshes the screen on the UI thread.
	 */
	private void loadRoomData() {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					success = false;
					// "yyyy-MM-dd HH:mm" becomes "yyyy-MM-ddTHH:mm:00", and the end is the same
					// day at "T23:59:59". For example, "... 14:15" gives "...T14:15:00".
					String startTime=meetingStartTime.trim().replace(" ","T").concat(":00");
					String endTime=startTime.trim().substring(0, startTime.indexOf("T"))+"T"+"23:59:59";
				    success=NIFServer.getMeetingRoomBookingDetail(coffee.getUserName(), coffee.getPassword(),room.getEmail(),startTime,
							endTime, coffee, room);
				    // Passes only the "HH:mm" part after the space; the status is computed even
				    // when the fetch reported failure.
				    getRoomAvailabilityStatus(meetingStartTime.trim().substring(meetingStartTime.trim().indexOf(" ")+1,meetingStartTime.trim().length()),room);
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									loadingLayout.setVisibility(View.GONE);
									// setValues runs before the calendar draw so that the status
									// text and icon match the fresh data.
									if (success) {
										Log.e("Meeting Room Data Availability","Room Found Successfully");
									    setValues();
									    setCustomCalendarLayout();
									} else {
										CommonUtil.showAteaDialog("Ooops", "Something went wrong. We will fix it soon.",Color.BLACK, getActivity(), true);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Opens the start-time picker with day, hour and quarter wheels. The wheels start at the
	 * previous indexes, or at lists built from the current time when there are none. For today,
	 * the hour wheel starts at the current hour, or the next one when the minute is past 45, and
	 * the minute list drops quarters already begun. Set rebuilds meetingStartTime, resets the
	 * calendar state and seek to 15, then reloads the room.
	 */
	private void showWheelDateTimeDialog(final int setDay,final int setHour,final int setMins) {
		final Dialog dialogSearchByDate = new Dialog(getActivity());
		dialogSearchByDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSearchByDate.setContentView(R.layout.layout_dialog_date);
		dialogSearchByDate.setCancelable(true);
		dialogSearchByDate.setTitle("Date");
		dialogSearchByDate.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		dialogSearchByDate.getWindow().setGravity(Gravity.CENTER);
		Button btnSet = (Button) dialogSearchByDate.findViewById(R.id.set);
		Button btnCancel = (Button) dialogSearchByDate.findViewById(R.id.cancel);
		
		final Calendar calendar=Calendar.getInstance(Locale.ENGLISH);

		final WheelView mins = (WheelView) dialogSearchByDate.findViewById( R.id.minute);
		String[] minFifteenArray;
		final WheelView hours = (WheelView) dialogSearchByDate.findViewById(R.id.hour);
		final WheelView day = (WheelView) dialogSearchByDate.findViewById(R.id.day);
		int mValue;
		
		// Example: at 14:50 the hour list starts at 15. At 23:50 it would start at 24, so it wraps
		// to 0.
		if(wheeldaySelected==0 || wheeldaySelected==-1){
			if(calendar.get(Calendar.MINUTE)>45){
				mValue=calendar.get(Calendar.HOUR_OF_DAY)+1;
			}else{
				mValue=calendar.get(Calendar.HOUR_OF_DAY);
			}
			if(mValue>23)
				mValue=0;
		}else{
			mValue=0;
		}
		
		 // Hour items run from mValue to 23, which is why stored hour indexes count from mValue
		 // rather than from midnight.
		 hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), mValue,23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		if(setHour!=-1)
			hours.setCurrentItem(setHour);
		else
		    hours.setCurrentItem(0);
		
		hours.addScrollingListener(new OnWheelScrollListener() {
					@Override
					public void onScrollingStarted(WheelView wheel) {
					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						String[] minFifteenArray;
						// Only today's first offered hour gets a trimmed minute list; other hours
						// and days get all four quarters.
						if(day.getCurrentItem()==0){
							if(hours.getCurrentItem()==0){
								// Only the quarters from the current one on are offered; an exact
								// quarter minute keeps that quarter.
								if(Calendar.getInstance().get(Calendar.MINUTE)>30 && Calendar.getInstance().get(Calendar.MINUTE)<=45){
									minFifteenArray = new String[] { "45" };		
								}else if(Calendar.getInstance().get(Calendar.MINUTE)>15 &&  Calendar.getInstance().get(Calendar.MINUTE)<=30){
									minFifteenArray = new String[] { "30", "45" };

								}else if(Calendar.getInstance().get(Calendar.MINUTE)>0 &&  Calendar.getInstance().get(Calendar.MINUTE)<=15){
									minFifteenArray = new String[] { "15","30", "45" };

								}else{
									minFifteenArray = new String[] { "00", "15",
											"30", "45" };
								}
							}else{
								minFifteenArray = new String[] { "00", "15",
										"30", "45" };
							}	
						}else{
							minFifteenArray = new String[] { "00", "15",
									"30", "45" };
						}
						minFifteenAdapter = new ArrayWheelAdapter<>(
								(HomeActivity) getActivity(), minFifteenArray);
						minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
						minFifteenAdapter.setItemTextResource(R.id.text);
						mins.setViewAdapter(minFifteenAdapter);
						mins.setCurrentItem(0);
					}
				});
		
		
		// Day offsets start at today, and Set adds the chosen offset to today's day of the year.
		day.setViewAdapter(new DayArrayAdapter((HomeActivity) getActivity(), calendar,0));
		day.setCyclic(false);
		if(setDay!=-1)
			day.setCurrentItem(setDay);
		day.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				if (day.getCurrentItem()==0) {
						
					int mValue;
					
					if(calendar.get(Calendar.MINUTE)>45){
						mValue=calendar.get(Calendar.HOUR_OF_DAY)+1;
				    }else{
						mValue=calendar.get(Calendar.HOUR_OF_DAY); 
					} 
					// Past 23:45 today has no slot left, so the wheel jumps to the next day with
					// hours from 0.
					if(mValue>23){
						mValue=0;
						day.setCurrentItem(1);
					}
					hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), mValue,23);
					hourAdapter.setItemResource(R.layout.wheel_text_item);
					hourAdapter.setItemTextResource(R.id.text);
					hours.setViewAdapter(hourAdapter);
					hours.setCurrentItem(0);
					
					String[] minFifteenArray; 
					if(Calendar.getInstance().get(Calendar.MINUTE)>30 && Calendar.getInstance().get(Calendar.MINUTE)<=45){
						minFifteenArray = new String[] { "45" };
					}else if(Calendar.getInstance().get(Calendar.MINUTE)>15 &&  Calendar.getInstance().get(Calendar.MINUTE)<=30){
						minFifteenArray = new String[] { "30", "45" };

					}else if(Calendar.getInstance().get(Calendar.MINUTE)>0 &&  Calendar.getInstance().get(Calendar.MINUTE)<=15){
						minFifteenArray = new String[] { "15","30", "45" };
						
					}else{
						minFifteenArray = new String[] { "00", "15", "30", "45" };
					}
					minFifteenAdapter = new ArrayWheelAdapter<>((HomeActivity) getActivity(), minFifteenArray);
					minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
					minFifteenAdapter.setItemTextResource(R.id.text);
					mins.setViewAdapter(minFifteenAdapter);
					mins.setCurrentItem(0);

				} else {
					// Days other than today offer every hour and quarter.
					hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), 0,23);
					hourAdapter.setItemResource(R.layout.wheel_text_item);
					hourAdapter.setItemTextResource(R.id.text);
					hours.setViewAdapter(hourAdapter);
					hours.setCurrentItem(0);
					
					String[] minFifteenArray = { "00", "15", "30", "45" };
					minFifteenAdapter = new ArrayWheelAdapter<>((HomeActivity) getActivity(), minFifteenArray);
					minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
					minFifteenAdapter.setItemTextResource(R.id.text);
					mins.setViewAdapter(minFifteenAdapter);
					mins.setCurrentItem(0);
				}
			}
		});

		int defaultindex=0;
		
		// With only a minute index saved, it sets how many quarters remain: index 3 keeps only
		// "45", 2 keeps "30","45", and 1 keeps three items. With a day or hour saved, all four are
		// offered and the index is selected.
		if(setMins!=-1){
		    if(setDay==-1 && setHour==-1){
			    if(setMins>2){
			        minFifteenArray = new String[] { "45" };
			    }else if(setMins>1){
				    minFifteenArray = new String[] { "30","45" };
			    }else if(setMins>0){	
				    minFifteenArray = new String[] { "15","30","45" };
			    }else{	
			        minFifteenArray = new String[] { "00", "15","30", "45" };
			    }
		    }else{
			    minFifteenArray = new String[] { "00", "15","30", "45" };
			    defaultindex=setMins;
		    }
		}else{
			if(setDay==-1 && setHour==-1){
				int mindex= calendar.get(Calendar.MINUTE);
				if(mindex>0 && mindex<=15){
					minFifteenArray = new String[] { "15","30","45" };
				}else if(mindex>15 && mindex<=30){
					minFifteenArray = new String[] { "30","45" };
				}else if(mindex>30 && mindex<=45){
				    minFifteenArray = new String[] { "45" };
				}else if(mindex>45){
					minFifteenArray = new String[] { "00", "15","30", "45" };
					// Past 23:45 with nothing saved, the day wheel moves to tomorrow and the hour
					// wheel to its first item.
					if(calendar.get(Calendar.HOUR_OF_DAY)>=23){
						day.setCurrentItem(day.getCurrentItem()+1);
						hours.setCurrentItem(0);
					}
				}else{
					minFifteenArray = new String[] { "00", "15","30", "45" };
				}
			}else{
				minFifteenArray = new String[] { "00", "15","30", "45" };
				defaultindex=setMins;
			}
		}
		
		// An hour list wrapped to 0 late in the evening still shows today, so the day wheel moves
		// to tomorrow.
		if(mValue==0 && calendar.get(Calendar.HOUR_OF_DAY)>=23 && day.getCurrentItem()==0)
			day.setCurrentItem(1);
		
		minFifteenAdapter = new ArrayWheelAdapter<>((HomeActivity) getActivity(), minFifteenArray);
		minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
		minFifteenAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minFifteenAdapter);
		mins.setCurrentItem(defaultindex);
		
		WheelView view1 = (WheelView) dialogSearchByDate.findViewById(R.id.ampm);
		// The wheel with id ampm is hidden, since hours run 0 to 23.
		dialogSearchByDate.findViewById(R.id.ampm).setVisibility(View.GONE);

		btnSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Calendar is lenient by default, so a day of the year past the year's end rolls
				// into the next year.
				int selectedday = calendar.get(Calendar.DAY_OF_YEAR) + day.getCurrentItem();
				Calendar cally = Calendar.getInstance();
				cally.set(Calendar.DAY_OF_YEAR, selectedday);
					
				SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
				SimpleDateFormat txtdateForm = new SimpleDateFormat("dd-MM-yy");
				
				wheelminSelected=mins.getCurrentItem();
				wheelhourSelected=hours.getCurrentItem();
				wheeldaySelected=day.getCurrentItem();
				// A new start clears the captured first row and the one-time start move, and
				// resets length to 15 minutes before drawing again.
				setCalendarFirst=true;
				previousPositionHour=-1;
				seekTime.setProgress(15);
				isActivityLoadedFirst=true;
				
				String h = (String) hourAdapter.getItemText(hours.getCurrentItem());
				// Single-digit wheel texts get a leading zero, so "9" becomes "09" and the string
				// stays "yyyy-MM-dd HH:mm".
				if(!h.startsWith("0") && h.length()==1){
					h="0"+h;
				}

				String m = (String) minFifteenAdapter.getItemText(mins.getCurrentItem());
				if(!m.startsWith("0") && m.length()==1){
					m="0"+m;
				}
				
				meetingStartTime = dateForm.format(cally.getTime()) + " " + h+ ":" + m;
				
				room.setBookMeetingStartTime(meetingStartTime);
				txtStartTime.setText(txtdateForm.format(cally.getTime())+" - Kl. "+h+":"+m);
				dialogSearchByDate.dismiss();
				getEndDateTime(meetingStartTime);
				loadRoomData();
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialogSearchByDate.dismiss();
			}
		});
		dialogSearchByDate.setCanceledOnTouchOutside(false);
		dialogSearchByDate.show();
	}  

	
	/**
	 * Handles the back-press broadcast on the handler's thread. An open Personer panel is closed
	 * and its working list discarded, unlike the save button, which copies it first. The
	 * selected-fragment mark is cleared either way.
	 */
	private BroadcastReceiver onbackclicked = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mhHandler.post(new Runnable() {
				@Override
				public void run() {
					if(viewPersoner.getVisibility() == View.VISIBLE){
					btnCloseListRowByClicked((RelativeLayout) viewPersoner, Constants.SCREEN_WIDTH, null);
					coffee.setSelectedFragment("");
					if(selectedContactList != null)
						selectedContactList.clear();
					if(contactList != null)
						contactList.clear();
					
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					if (searchAdapter != null)
						searchAdapter.notifyDataSetChanged();
					edtSearch.setText("");
						
					if(txtNoData.getVisibility() == View.VISIBLE)
						txtNoData.setVisibility(View.GONE);
				}else  
					coffee.setSelectedFragment("");
				}
			});
		}
	};
	
	/**
	 * Opens the Personer panel only when it is hidden. It copies the saved contacts into a working
	 * list, slides the panel in and binds its views. After 300 ms it reads the phone rows and
	 * shows the working list.
	 */
	private void showPersonerLayout()
	{
		if(viewPersoner.getVisibility() == View.GONE){
			selectedContactList = new ArrayList<MeetingContact>();
			selectedContactList.addAll(coffee.getSelectedContactList());
			btnOpenListRowByClicked((RelativeLayout) viewPersoner, Constants.SCREEN_WIDTH,  null);
			coffee.setSelectedFragment("MeetingFixFragment");
			layoutSetup(rootView);
			setPersonerClickEvents();
			edtSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			getActivity().getWindow().setSoftInputMode(5);  			
			new Handler().postDelayed(new Runnable() 
			{
				public void run() 
				{
					getNumber(getActivity().getContentResolver());
					refreshSelectedContactList();
				}
			}, 300L);
		}
	}

	/**
	 * Only taps in the search results count: the contact moves from the results to the working
	 * list and both lists are refreshed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		 if(parent == listViewSearchPersoner)
		 {
				selectedContactList.add(contactList.get(position));
				contactList.remove(position);
				searchAdapter.notifyDataSetChanged();
				refreshSelectedContactList();
		 }
	} 
	
	/**
	 * Offers to delete the long-pressed working-list row; returning false leaves the event
	 * unconsumed.
	 */
	@Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
    {
		showDeleteDialog(position);
		return false;
    }

	/**
	 * Asks for confirmation, and OK removes the row at the position captured when the dialog was
	 * opened.
	 */
	private void showDeleteDialog(final int position) {
		final Dialog alertDialog = new Dialog(getActivity(),R.style.AlertDialogCustom);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);
		TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

	
		txtTitle.setText(getActivity().getResources().getString(R.string.app_name));
		txtMessage.setText("Do you want to delete this row?");
		txtMessage.setTextColor(Color.BLACK);
		
		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				CommonUtil.hideEdtKeyboard(v, getActivity());
				selectedContactList.remove(position);
				adapter.notifyDataSetChanged();
				CommonUtil.hideKeyboard(v, getActivity());
			}
		});
		TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				CommonUtil.hideEdtKeyboard(v, getActivity());
			}
		});
		alertDialog.show();
	}

	/**
	 * Rebinds the working list to a new adapter each time. An empty list hides it and shows the
	 * no-data text instead.
	 */
	private void refreshSelectedContactList() {
		adapter = new PersonerAdapter(MeetingFixFragment.this,coffee,selectedContactList,Color.BLACK);
		listViewSelectedPersoner.setAdapter(adapter);
		if(selectedContactList.size() > 0)
		{
			if(listViewSelectedPersoner.getVisibility() == View.GONE)
			{
				txtNoData.setVisibility(View.GONE);
				listViewSelectedPersoner.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			listViewSelectedPersoner.setVisibility(View.GONE);
			txtNoData.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Scans every device contact and its email rows, keeping entries whose name and email are both
	 * non-empty and whose name or email contains the search text. String.contains is
	 * case-sensitive, and an empty search matches every entry.
	 */
	public ArrayList<MeetingContact> getNameEmailDetails(String search) 
	{
		ArrayList<MeetingContact> deviceEmailList = new ArrayList<>();
		ContentResolver cr = getActivity().getContentResolver();
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		if (cur.getCount() > 0) 
		{ 
			while (cur.moveToNext()) 
			{
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID)); Cursor cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
				while (cur1.moveToNext()) 
				{ //to get the contact names
					String name=cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME)); Log.e("Name :", name); String email=cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
					Log.e("Email", email); 
					if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(email) && (name.contains(search) || email.contains(search)))
					{
						MeetingContact contact = new MeetingContact();
						contact.setName(name);
						contact.setEmail(email);
						deviceEmailList.add(contact);
					}
				} cur1.close();
			}
		}
		cur.close();
		return deviceEmailList;
	}
	
	/**
	 * Walks every phone row of the device's contacts, reading its name and number, and closes the
	 * cursor at the end.
	 */
	public void getNumber(ContentResolver cr) {
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null,null,null, null);
		while (phones.moveToNext()) { String name=phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		String email = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		if(!TextUtils.isEmpty(email))
		{
			MeetingContact contact = new MeetingContact();
			contact.setName(name);
			contact.setEmail(email);
		}
		 }
		phones.close();
	}

	/**
	 * Binds the Personer panel views, which exist only after the panel has been opened, and binds
	 * loadingLayout again to the same id.
	 */
	private void layoutSetup(View rootView) {
		listViewSelectedPersoner =  (ListView) rootView.findViewById(R.id.listViewSelectedPersoner);
		listViewSearchPersoner = (ListView) rootView.findViewById(R.id.listViewSearchedList);
		btnCancelSearch = (ImageView) rootView.findViewById(R.id.btnCancelSearch);
		edtSearch = (EditText) rootView.findViewById(R.id.edtSearch);
		txtGem = (TextView) rootView.findViewById(R.id.txtGem);
		loadingLayout = (View) rootView.findViewById(R.id.loadingLayout);
	}

	/**
	 * Search runs on the keyboard's search action. An empty field hides the results first, but the
	 * search action still shows the list and loads it with the empty text.
	 */
	private void setPersonerClickEvents() {
		listViewSearchPersoner.setOnItemClickListener(this);
		listViewSelectedPersoner.setOnItemLongClickListener(this);
		btnCancelSearch.setOnClickListener(this);
		txtGem.setOnClickListener(this);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				boolean handled = false;
				if(TextUtils.isEmpty(v.getText().toString())){
					listViewSearchPersoner.setVisibility(View.GONE);
				}
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						CommonUtil.hideEdtKeyboard(edtSearch, getActivity());
						listViewSearchPersoner.setVisibility(View.VISIBLE);
						loadContactListData(v.getText().toString());
						handled = true;
				}
				return handled;
			}
		});
	}
	
	/**
	 * Builds search results on a background thread from the server contacts, followed by device
	 * contacts that match. On the UI thread it removes contacts already chosen and binds the rest.
	 * An empty result hides the list and shows a no-record dialog.
	 */
	public void loadContactListData(final String searchKeyword) {
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					success = false;
					contactList = NIFServer.getContactList(coffee.getUserName(), coffee.getPassword(), coffee, "", searchKeyword );
					final List<MeetingContact> deviceContactList = new ArrayList<>();
					List<MeetingContact> contactList1 = getNameEmailDetails(searchKeyword);
					if (contactList1 != null && contactList1.size() > 0) {
						for (int i=0; i<contactList1.size(); i++)
							contactList.add(contactList1.get(i));
					}
					

					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									loadingLayout.requestFocus();
									loadingLayout.setVisibility(View.GONE);
									
									if(contactList.size() > 0) {
										if(listViewSearchPersoner.getVisibility() == View.GONE) {
											txtNoData.setVisibility(View.GONE);
											listViewSearchPersoner.setVisibility(View.VISIBLE);
										}
										// removeAll matches entries through MeetingContact's
										// equals, so already chosen contacts are not offered
										// twice.
										contactList.removeAll(selectedContactList);
										searchAdapter = new PersonerAdapter(MeetingFixFragment.this,coffee,contactList,-1);
										listViewSearchPersoner.setAdapter(searchAdapter);
									} else {
										listViewSearchPersoner.setVisibility(View.GONE);
										CommonUtil.showAteaDialog(getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.ingen_record_fundet), Color.BLACK, getActivity(), true);
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Shows a one-button or two-button alert. OK leaves this screen and asks the activity to
	 * refresh the room list only while success is true, which is the case after a booking
	 * succeeds.
	 */
	private void showAteaDialog(String title,String message,int messageColor,Context context,boolean hideCancel){
		final Dialog alertDialog = new Dialog(context,R.style.AlertDialogCustom);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);
		
        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		if(title!=null){
		   txtTitle.setText(title);
		}
		txtMessage.setText(message);
		if(messageColor!=-1){
		   txtMessage.setTextColor(messageColor);	
		}
		
		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (success && getActivity()!=null) {
					getActivity().getSupportFragmentManager().popBackStackImmediate();
					((HomeActivity) getActivity()).callBroadcastForMeetingRoomList();
				} 
			}
		});
		TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		if(hideCancel){
			btnCancel.setVisibility(View.GONE);
		}
		alertDialog.show();
	}
	
	/**
	 * Slides the panel in from the given x offset to 0 over 300 ms. It is made visible at once,
	 * and the view passed in fades only when it is not null.
	 */
	private void btnOpenListRowByClicked(RelativeLayout rLayout,int imageLayoutWidth,final ImageView imgView) 
	{
		mOpenMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", imageLayoutWidth, 0);
		mOpenMenuAnimator.setDuration(300);
		AnimatorSet mObjAnimatorSet = new AnimatorSet();
		mObjAnimatorSet.play(mOpenMenuAnimator);
		mOpenMenuAnimator.addListener(new AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) {
				Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),R.anim.fade_in);
				if (imgView != null) 
				{
					imgView.startAnimation(animFadein);Log.d("Opening animation status",	"Start");
				} 
			}

			@Override
			public void onAnimationRepeat(Animator animation) {Log.d("Opening animation status", "Repeat");}

			@Override
			public void onAnimationEnd(Animator animation) {Log.d("Opening animation status", "ENd");}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});

		mObjAnimatorSet.start();
		rLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Slides the panel out to the given x offset over 400 ms. It is marked GONE only when the
	 * animation ends, so visibility checks during the slide still see it as visible.
	 */
	private void btnCloseListRowByClicked(final RelativeLayout rLayout, final int imageLayoutWidth, final ImageView imgView)
	{
		mCloseMenuAnimator =  ObjectAnimator.ofFloat(rLayout, "x", 0,imageLayoutWidth);
		mCloseMenuAnimator.setDuration(400);
		AnimatorSet mObjAnimatorSet = new AnimatorSet();
		mObjAnimatorSet.play(mCloseMenuAnimator);
		mCloseMenuAnimator.addListener(new AnimatorListener() 
		{
			@Override
			public void onAnimationStart(Animator animation) 
			{
				Animation animFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),	R.anim.fade_out);
				if (imgView != null) 
				{
					imgView.startAnimation(animFadeOut);Log.d("CLosing animation status", "Start");
				}
			}

			@Override
			public void onAnimationRepeat(Animator animation) {Log.d("CLosing animation status", "Repeat");}

			@Override
			public void onAnimationEnd(Animator animation) 
			{
				rLayout.setVisibility(View.GONE);
				Log.d("CLosing animation status", "End");
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		mObjAnimatorSet.start();
		rLayout.setVisibility(View.VISIBLE);
	}

}
