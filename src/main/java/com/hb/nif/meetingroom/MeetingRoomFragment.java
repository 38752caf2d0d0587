/*
 * Lists meeting rooms for a chosen location and start time and marks each one available or
 * unavailable at that time. After the view is built, loadData fetches the room list from NIFServer
 * on a worker thread, and parseData turns it into meetingRooms. The rooms are shown at once, then
 * setMeetingRoomlistUIAfterEWSCall fetches each room's bookings on a second thread and sorts the
 * rooms with getRoomAvailabilityStatus, available first. The volatile flags isDataLoading and
 * exitThread are shared by these threads, the time dialog and the broadcast receiver, so a new
 * load starts only after the running one has cleared isDataLoading. Tapping a room opens
 * MeetingFixFragment with that room and the chosen time.
 */
package com.hb.nif.meetingroom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.Location;
import com.hb.coffee.model.Room;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.adapters.MeetingRoomAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.DayArrayAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the header views and its own item listener for the
 * room list.
 */
public class MeetingRoomFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener
{


	private TextView txtLocation;
	private TextView txtTime;
	private ImageView imgLocationFilter;
	private ImageView imgTimeFilter;
	private View rootView;
	/**
	 * Cleared at the start of every load, set by parseData when the server reports success, then
	 * read on the UI thread to choose between the list and the no-data text.
	 */
	private boolean success=false;
	private ListView listView;
	/**
	 * The list the current adapter shows; onItemClick indexes it by list position, so it must
	 * always be the same list that was handed to the adapter.
	 */
	private List<Room> allMeetingRooms;
	private MeetingRoomAdapter adapter;

	/**
	 * Held as "yyyy-MM-dd HH:mm"; set by getCurrentTime and by the dialog's Set button, sent to
	 * the server and split into date and time when bookings are checked.
	 */
	private String meetingTime;
	private Coffee coffee;
	private List<Location> locations;
	/**
	 * Seeded from the application object and replaced when a location is picked in the dialog.
	 */
	private String selectedLocationId=null;
	private ArrayWheelAdapter<String> minFifteenAdapter;
	public View loadingLayout;

	private SharedPreferences sharedPreferences;  
	private SharedPreferences.Editor editor;

	/**
	 * Filled by parseData; the two lists below are rebuilt from it on the booking thread for each
	 * load.
	 */
	private List<Room> meetingRooms;
	private List<Room> availableRoomsList;
	private List<Room> unavailableRoomsList;
	private TextView txtNoData;

	private NumericWheelAdapter hourAdapter;
	/**
	 * True from the start of a load until its last step ends; every ending path clears it, and the
	 * receiver and the Set button wait on it. It starts true, so a broadcast that arrives before
	 * the first load finishes is held until that load ends.
	 */
	private volatile boolean isDataLoading=true;
	/**
	 * Set by the Set button to stop a running booking loop early; the code that finishes the load
	 * puts it back to false, so the next load runs in full.
	 */
	private volatile boolean exitThread=false;
	/**
	 * Keeps onResume from registering the receiver again each time the fragment resumes.
	 */
	private boolean isMeetingReceiverRegistered;
	/**
	 * Bound to the looper of the thread that constructs the fragment; runnables posted from worker
	 * threads run there.
	 */
	private Handler mhHandler = new Handler();
	private BroadcastReceiver onMeetingRoomFix = new BroadcastReceiver() 
	{    
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// The runnable re-posts itself until the running load has finished, so two loads never
			// overlap.
			mhHandler.post(new Runnable() 
			{
				public void run() 
				{
					Log.e("BroadCast is called status","After meeting fix broadcast receiver is called to set again data to room list");
					// A load still running is waited for, checking again every 200 ms.
					if(isDataLoading)
						mhHandler.postDelayed(this, 200);
					else
						loadData(meetingTime);
				}
			});
		}
	};
	/**
	 * Wheel positions from the last Set press, -1 until one is made; they reopen the dialog in the
	 * same place and are passed on to MeetingFixFragment.
	 */
	private int wheelminSelected=-1;
	private int wheelhourSelected=-1;
	private int wheeldaySelected=-1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// An exception during inflation or setup is only printed, so the returned view may be null
		// or partly set up.
		try
		{
			rootView=inflater.inflate(R.layout.fragment_meeting_room, container, false);
			initComponent(rootView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return rootView;
	}
	/**
	 * The order matters: initialSetUp sets coffee, which setRefrences reads; the views must be
	 * found before setClickEvents attaches listeners to them; setValues starts the first load
	 * last.
	 */
	private void initComponent(View rootView) 
	{
		initialSetUp();
		setRefrences(rootView);
		setClickEvents();
		setValues();
	}
	private void initialSetUp()
	{
		((HomeActivity) getActivity()).hideCart();
		coffee=(Coffee) getActivity().getApplication();
		selectedLocationId=coffee.getLocationId();
	}
	private void setValues() 
	{
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();  
		// A stored height of 0 means it has not been measured yet, so the dummy row stays visible
		// until it is measured.
		if(sharedPreferences.getInt("CalendarRowHeight",0)==0)
		{
			getCustomCalendarRowSize(rootView);
		}
		else
		{
			rootView.findViewById(R.id.dummyLayoutForHeight).setVisibility(View.GONE);
		}
		// The first load is delayed by 300 ms; meetingTime is already set at this point, because
		// setRefrences called getCurrentTime.
		new Handler().postDelayed(new Runnable()
		{
			public void run() 
			{
				loadData(meetingTime);
			}
		}, 300);
	}
	/**
	 * Waits for the first layout pass and removes the listener so the measurement runs once. A
	 * zero height is not saved, so the next creation measures again.
	 */
	private void getCustomCalendarRowSize(final View rootView) 
	{
		final TextView txtCalenderView = (TextView) rootView.findViewById(R.id.txtdummyCalendarUpper);
		ViewTreeObserver vto = txtCalenderView.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{ 
			@Override 
			public void onGlobalLayout() 
			{ 
				txtCalenderView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int finalHeight = txtCalenderView.getMeasuredHeight();  
				int finalWidth = txtCalenderView.getMeasuredWidth(); 
				if(finalHeight!=0)
				{
					rootView.findViewById(R.id.dummyLayoutForHeight).setVisibility(View.GONE);
					editor.putInt("CalendarRowHeight", finalHeight);
					editor.commit();
				}
				Log.e("Custom Calender Row Height and Width", "finalHeight:"+finalHeight+"-finalWidth: "+finalWidth);
			} 
		});  

	}
	private void setClickEvents() 
	{
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		imgLocationFilter.setOnClickListener(this);
		imgTimeFilter.setOnClickListener(this);
		txtLocation.setOnClickListener(this);
		txtTime.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}
	private void setRefrences(View rootView) 
	{
		txtLocation=(TextView) rootView.findViewById(R.id.txtLocation);
		txtLocation.setText(coffee.getLocation());
		txtTime=(TextView) rootView.findViewById(R.id.txtTime);
		// getCurrentTime also sets meetingTime as a side effect, and the first load depends on it.
		txtTime.setText(getCurrentTime());
		imgLocationFilter=(ImageView) rootView.findViewById(R.id.imgLocationFilter);
		imgTimeFilter=(ImageView) rootView.findViewById(R.id.imgTimeFilter); 
		listView=(ListView) rootView.findViewById(R.id.listView1);
		txtNoData=(TextView) rootView.findViewById(R.id.txtNoData);
		loadingLayout=rootView.findViewById(R.id.loadingLayout);
	}
	/**
	 * Rounds the current time up to the next quarter hour. For example, at 10:07 the minutes are
	 * 7, so 15 - 7 = 8 minutes are added, giving 10:15; this sets meetingTime to the date plus "
	 * 10:15" and returns "dd-MM-yy - Kl. 10:15". A time already on a quarter hour is kept as it
	 * is. The date strings are formatted again after the add, so 23:50 rolls over to 00:00 on the
	 * next day.
	 */
	private String getCurrentTime() 
	{

		String currentDate;
		String currentTime;
		String txtcurrentDate;
		final Calendar cal = Calendar.getInstance(Locale.ENGLISH);

		final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
		final SimpleDateFormat forTxtdateFormat = new SimpleDateFormat("dd-MM-yy");
		final SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm");
		txtcurrentDate = forTxtdateFormat.format(cal.getTime());
		currentDate = dateFormat1.format(cal.getTime());
		currentTime = dateFormat2.format(cal.getTime());
		// The minutes are read back from the "HH:mm" text.
		int mins=Integer.parseInt(currentTime.substring(currentTime.indexOf(":")+1, currentTime.length()));
		if(mins%15 > 0)
		{
			cal.add(Calendar.MINUTE, 15-(mins%15));
			txtcurrentDate = forTxtdateFormat.format(cal.getTime());
			currentDate = dateFormat1.format(cal.getTime());
			currentTime = dateFormat2.format(cal.getTime());
		}
		meetingTime=currentDate+" "+currentTime;

		return txtcurrentDate+" - Kl. "+currentTime;
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		coffee.setSelectedFragment("MeetingRoom");	
		//Register receiver for result of EWS after meeting fix.
		if(getActivity()!=null && !isMeetingReceiverRegistered){
			CommonUtil.registerOwnReceiver(getActivity(),onMeetingRoomFix,new IntentFilter("OnSuccessFullyMeetingFix"));
			isMeetingReceiverRegistered=true;
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is removed only if it was registered and an activity is still attached.
		if(getActivity()!=null && isMeetingReceiverRegistered){
			getActivity().unregisterReceiver(onMeetingRoomFix);
		}
	}
	/**
	 * this will call rest all room details and will do ews calling to get details of each room of booking details
	 * @param time
	 */
	public void loadData(final String time) 
	{
		if(getActivity()!=null){
			getActivity().runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					loadingLayout.setVisibility(View.VISIBLE);
				}
			});
		}
		// The server call and the parsing run off the UI thread; the result is then shown on the
		// UI thread. Every path that does not go on to the booking thread clears both flags, so
		// anything waiting on isDataLoading can proceed.
		new Thread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					// Reset before each request, so a failed request cannot reuse the result of
					// the one before.
					success=false;
					isDataLoading=true;
					String result = NIFServer.getRoomList(coffee,time,selectedLocationId,"");
					parseData(result);
					//loading from rest server is finished
					if(getActivity()!=null){
						getActivity().runOnUiThread(new Runnable() 
						{
							public void run() 
							{
								try
								{
									loadingLayout.setVisibility(View.GONE);
									if(success)
									{
										Log.e("EWS room detail responce layout setup","SET UP LAYOUT FOR CALENDAR AFTER EWS");
										if(listView.getVisibility()==View.GONE)
										{
											txtNoData.setVisibility(View.GONE);
											listView.setVisibility(View.VISIBLE);
										}
										// The rooms are first shown unsorted, with -1 as the
										// adapter's last argument. The sorted list built later
										// passes the number of available rooms at its head
										// instead.
										allMeetingRooms=new ArrayList<Room>();
										allMeetingRooms.addAll(meetingRooms);
										adapter=new MeetingRoomAdapter(MeetingRoomFragment.this,coffee, allMeetingRooms,-1);
										listView.setAdapter(adapter);
										// When there are rooms, the flags stay set until the
										// booking thread finishes; otherwise the load ends here.
										if(meetingRooms!=null && meetingRooms.size()>0)
											setMeetingRoomlistUIAfterEWSCall();
										else
										{
											exitThread=false;
											isDataLoading=false;
										}

									}
									else
									{
										// A null result, a failed parse or a non-success reply all
										// end here and show the no-data text.
										listView.setVisibility(View.GONE);
										txtNoData.setVisibility(View.VISIBLE);
										exitThread=false;
										isDataLoading=false;
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
					else
					{
						// With no activity attached there is nothing to update, but the flags are
						// still cleared so waiting callers are not blocked.
						exitThread=false;
						isDataLoading=false;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					exitThread=false;
					isDataLoading=false;
					// This runs on the worker thread, so the spinner is hidden through mhHandler.
					mhHandler.post(new Runnable() 
					{
						public void run() 
						{
							loadingLayout.setVisibility(View.GONE);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the time window from meetingTime. "yyyy-MM-dd 10:15" becomes start
	 * "yyyy-MM-ddT10:15:00" and end "yyyy-MM-ddT23:59:59" on the same date. For each room it
	 * requests the bookings, passing the Room itself, and then classifies that room from its
	 * calendar detail. The result lists are new for each run and are only read on the UI thread
	 * after the loop ends.
	 */
	private void setMeetingRoomlistUIAfterEWSCall()
	{
		new Thread(new Runnable() 
		{
			public void run() 
			{
				final String startTime=meetingTime.trim().replace(" ", "T").concat(":00");
				// Keeps the date including the "T" and adds the last second of that day.
				final String endTime=startTime.trim().substring(0, startTime.indexOf("T")+1) + "23:59:59";
				availableRoomsList=new ArrayList<Room>();
				unavailableRoomsList=new ArrayList<Room>();

				if(meetingRooms!=null && meetingRooms.size()>0)
				{
					for(int i=0;i<meetingRooms.size();i++)
					{
						Log.e("MeetingRoomFragment", "i="+i+" exitThread=-"+exitThread);
						// Checked before each room, so a cancel takes effect after the request
						// already in progress has finished.
						if(exitThread)
							break;
						NIFServer.getMeetingRoomBookingDetail(
								coffee.getUserName(), 
								coffee.getPassword(), 
								meetingRooms.get(i).getEmail(), 
								startTime, 
								endTime, 
								coffee,
								meetingRooms.get(i));
						// Only the "HH:mm" part after the space is passed in, for example "10:15".
						getRoomAvailabilityStatus(meetingTime.trim().substring(meetingTime.trim().indexOf(" ")+1, meetingTime.trim().length()),meetingRooms.get(i));
					}
				}

				if(getActivity()!=null)
				{
					getActivity().runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							// A cancelled run throws away its partial lists and only resets the
							// flags, leaving the next load to fill the list.
							if(!exitThread)
							{
								allMeetingRooms=new ArrayList<Room>();
								int availableRoomsListSize=0;
								if(availableRoomsList!=null && availableRoomsList.size()>0)
								{	
									availableRoomsListSize=availableRoomsList.size();
									allMeetingRooms.addAll(availableRoomsList);	
								}
								if(unavailableRoomsList!=null && unavailableRoomsList.size()>0)
									allMeetingRooms.addAll(unavailableRoomsList);
								// Available rooms come first, then unavailable ones, and the count
								// tells the adapter where the available rooms end. A room placed
								// in neither list is not shown.
								adapter=new MeetingRoomAdapter(MeetingRoomFragment.this,coffee, allMeetingRooms,availableRoomsListSize);
								listView.setAdapter(adapter);
								isDataLoading=false;
							}
							else
							{
								exitThread=false;
								isDataLoading=false;
							}
						}
					});
				}
				else
				{
					exitThread=false;
					isDataLoading=false;
				}
			}
		}).start();
	}

	/**
	 * Expects a JSON array whose first element has "success" equal to "1". Every element, the
	 * first one included, then becomes a Room, and any key that is missing leaves that field
	 * unset. An empty array throws when element 0 is read, and the exception is caught, so success
	 * stays false. If a later element fails to parse, success is already true and meetingRooms
	 * holds the rooms read so far.
	 */
	private void parseData(String result) 
	{
		if(result!=null)
		{
			try 
			{
				JSONArray jsonArrayResult=new JSONArray(result);
				if(jsonArrayResult.getJSONObject(0).getString("success").equalsIgnoreCase("1"))
				{
					success=true;
					meetingRooms=new ArrayList<Room>();
					for(int i=0;i<jsonArrayResult.length();i++)
					{
						JSONObject jsonRoomObject=jsonArrayResult.getJSONObject(i);
						Room object=new Room();
						if(jsonRoomObject!=null)
						{
							if(jsonRoomObject.has("iRoomId"))
								object.setId(jsonRoomObject.getString("iRoomId"));
							if(jsonRoomObject.has("vName"))
								object.setName(jsonRoomObject.getString("vName"));
							if(jsonRoomObject.has("vEmailAddress"))
								object.setEmail(jsonRoomObject.getString("vEmailAddress"));
							if(jsonRoomObject.has("vRoutingType"))
								object.setRoutingType(jsonRoomObject.getString("vRoutingType"));
							if(jsonRoomObject.has("vMailboxType"))
								object.setMailboxType(jsonRoomObject.getString("vMailboxType"));
							if(jsonRoomObject.has("iLocationId"))
								object.setLocationId(jsonRoomObject.getString("iLocationId"));
							meetingRooms.add(object);
						}
					}
				}
			} 
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Splits the day into quarter-hour slots numbered h*4 + m/15 + 1, so 00:00 is slot 1 and 10:15
	 * is slot 42. Each booking adds its slots to busyTimeList in booking order, which can repeat
	 * slots and is not sorted. The room is then marked unavailable until its busy run ends, or
	 * available until its next booking, and added to the matching list.
	 */
	private void getRoomAvailabilityStatus(String meetingStime,Room room)
	{
		int imeetingStartHours=Integer.parseInt(meetingStime.trim().substring(0, meetingStime.indexOf(":")));
		int imeetingStartMins=Integer.parseInt(meetingStime.trim().substring(meetingStime.indexOf(":")+1, meetingStime.length()));

		HashMap<String , String> bookedTime=new HashMap<String, String>();
		HashMap<String , HashMap<String, String>> calTimes=room.getCalendarDetail();
		List<Integer> busyTimeList=new ArrayList<Integer>();

		if(calTimes!=null && calTimes.size()>0)
		{
			for(int i=0;i<calTimes.size();i++)
			{
				// Bookings are looked up under the keys "BookedTime0" up to one less than the map
				// size; a missing key is skipped.
				if(calTimes.containsKey("BookedTime"+i))
				{
					bookedTime= calTimes.get("BookedTime"+i);

					if(bookedTime!=null && bookedTime.size()>0)
					{
						if(bookedTime.containsKey("StartTime") && bookedTime.containsKey("EndTime"))
						{
							// Start and end are expected as "H:mm" or "HH:mm" text.
							String startTime=bookedTime.get("StartTime").trim();
							String startHours=startTime.substring(0, startTime.indexOf(":"));
							String startMins=startTime.substring(startTime.indexOf(":")+1, startTime.length());
							int istartHours=Integer.parseInt(startHours);
							int istartMins=Integer.parseInt(startMins);

							String endTime=bookedTime.get("EndTime").trim();
							String endHours=endTime.substring(0, endTime.indexOf(":"));
							String endMins=endTime.substring(endTime.indexOf(":")+1, endTime.length());
							int iendHours=Integer.parseInt(endHours);
							int iendMins=Integer.parseInt(endMins);

							// busy quarter-hour slots of this booking
							int s=istartHours*4+istartMins/15+1;	
							// A booking from 10:10 to 11:10 gives s = 40 + 0 + 1 = 41. Since 10 %
							// 15 is not 0, e = 44 + 0 + 1 = 45. Slots 41 to 45 are the quarters
							// starting 10:00 through 11:00, so a partly used quarter at either end
							// counts as busy.
							int e;	
							if(iendMins%15==0)
								e=iendHours*4+iendMins/15;
							else
								e=iendHours*4+iendMins/15+1;	
							for(int l=s;l<=e;l++)
							{
								busyTimeList.add(l);
							}
						}

					}
				}
			}
		}
		//get selected time 
		int m=imeetingStartHours*4+imeetingStartMins/15+1;
		// Turning a slot back into text with (slot - slot%4)/4 and slot%4*15 gives the end of that
		// quarter; for example, slot 44 becomes 11:00.
		String unavailable="";
		String available="";
		if(busyTimeList!=null && busyTimeList.size()>0)
		{
			if(busyTimeList.contains(m))
			{
				// Walks forward from the first match to the first gap between neighbouring
				// entries. With busy slots 41 to 44 and a meeting at 10:15 (slot 42) there is no
				// gap, so the last entry, 44, gives "11:00".
				int pos=busyTimeList.indexOf(m);
				for (int n=pos;n<busyTimeList.size()-1;n++)
				{
					if(TextUtils.isEmpty(unavailable) && (busyTimeList.get(n)+1!=busyTimeList.get(n+1)))
					{
						int slot=busyTimeList.get(n);
						int unavaiH = (slot - slot%4)/4;  
						int unavaiM = slot%4*15; 	
						unavailable=	"Unavavaible until: "+String.format("%02d", unavaiH)+":"+String.format("%02d", unavaiM);
						break;
					}
				}
				if(TextUtils.isEmpty(unavailable))
				{
					int slot=busyTimeList.get(busyTimeList.size()-1);
					int unavaiH = (slot - slot%4)/4;  
					int unavaiM = slot%4*15; 
					// Slot 96, the quarter ending at midnight, would print as 24:00, so it is
					// shown as 23:59 instead.
					if(unavaiH==24)
						unavailable= "Unavavaible until: 23:59";
					else 
						unavailable= "Unavavaible until: "+String.format("%02d", unavaiH)+":"+String.format("%02d", unavaiM);
				}

			}
			else
			{

				// Takes the first entry in list order that lies 1 to 95 slots after the meeting
				// slot, so it is the earliest later booking only when the bookings arrive in time
				// order. A meeting at 09:00 (slot 37) with busy slot 41 gives slot 40, so the room
				// is available until "10:00". The break leaves only the inner loop; the empty
				// check stops later matches from overwriting the text.
				for(int p=0;p<busyTimeList.size();p++)
				{
					for(int g=1;g<96;g++)
					{

						if(TextUtils.isEmpty(available) && (m+g==busyTimeList.get(p)))
						{
							int slot=busyTimeList.get(p)-1;
							int unavaiH = (slot - slot%4)/4;  
							int unavaiM = slot%4*15; 	
							// The localized text is built only while the fragment is visible;
							// otherwise available stays empty.
							if(isVisible())
								available=	getString(R.string.available_until)+": "+String.format("%02d", unavaiH)+":"+String.format("%02d", unavaiM);
							break;
						}
					}
				}
				// Every booking lies before the meeting, so the room is free for the rest of the
				// day.
				if(TextUtils.isEmpty(available))
				{
					if(getActivity()!=null && isVisible())
					{
						available=getActivity().getResources().getString(R.string.available_until)+": 23:59";
					}
				}
			}
		}

		if(!TextUtils.isEmpty(unavailable))
		{
			room.setRoomStatus(unavailable);
			room.setRoomAvaibility("unavailable");
			unavailableRoomsList.add(room);
		}
		else if(!TextUtils.isEmpty(available))
		{
			room.setRoomStatus(available);
			room.setRoomAvaibility("available");
			availableRoomsList.add(room);
		}
		else
		{
			// A room with no bookings counts as available even when the text could not be built. A
			// room with bookings but no status text goes into neither list.
			if(busyTimeList.size()<=0)
			{
				if(isVisible())
					available=getString(R.string.available_until)+": 23:59";
				room.setRoomStatus(available);
				room.setRoomAvaibility("available");
				availableRoomsList.add(room);

			}
			else
			{
				room.setRoomStatus("");
			}
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.imgMenu:
			((HomeActivity)getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.txtLocation:
			showLocationsDialog();
			break;
		case R.id.imgLocationFilter:
			showLocationsDialog();
			break;
		case R.id.txtTime:
			// The dialog reopens at the last wheel positions, which are -1 before the first Set
			// press.
			showWheelDateTimeDialog(wheelhourSelected, wheelminSelected,wheeldaySelected);
			break;
		case R.id.imgTimeFilter:
			showWheelDateTimeDialog(wheelhourSelected, wheelminSelected,wheeldaySelected);
			break;
		default:
			break;
		}

	}
	@Override
	public void update() 
	{

	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) 
	{
		// When the shared switch is on, a zero-length animation makes the transition instant.
		if (FragmentUtils.sDisableFragmentAnimations)
		{
			Animation a = new Animation()
			{
			};
			a.setDuration(0);
			return a;
		}

		return super.onCreateAnimation(transit, enter, nextAnim);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{

		MeetingFixFragment meetingFixFragment=new MeetingFixFragment();
		Bundle bundle=new Bundle();
		// The room is taken from allMeetingRooms by position, which matches the adapter's order.
		bundle.putSerializable("AvailableRoomDetail", allMeetingRooms.get(position));
		bundle.putString("MeetingStartTime", meetingTime);
		bundle.putString("TextMeetingStartTime", txtTime.getText().toString());
		// The wheel positions go along so the next screen can reopen the picker in the same place.
		bundle.putInt("WheelDay", wheeldaySelected);
		bundle.putInt("WheelHour", wheelhourSelected);
		bundle.putInt("WheelMin", wheelminSelected);
		meetingFixFragment.setArguments(bundle);
		// The new fragment is added on top of this one and put on the back stack, so this fragment
		// and its receiver stay alive underneath.
		getActivity().getSupportFragmentManager()
		.beginTransaction()
		.setCustomAnimations(R.anim.enter_from_right_1,R.anim.exit_to_left_1, R.anim.enter_from_left_1,R.anim.exit_to_right_1)
		.addToBackStack(MeetingFixFragment.class.getSimpleName())
		.add(R.id.container,meetingFixFragment)
		.commit();
	}
	/**
	 * Lists only the locations that have at least one area; when there are no locations at all, no
	 * dialog is shown. Picking one updates the label and the location id, then reloads for the
	 * current meetingTime.
	 */
	private void showLocationsDialog() 
	{
		locations= coffee.getLocations();
		List<String> locationList=new ArrayList<String>();
		// locations in the same order as the dialog items
		final List<Location> shownLocations=new ArrayList<Location>();
		if(locations!=null && locations.size()>0)
		{
			for(int i=0;i<locations.size();i++)
			{
				if(locations.get(i)!=null && locations.get(i).getAreas()!=null && locations.get(i).getAreas().size()>0)
				{
					String loc=locations.get(i).getLocation();
					locationList.add(loc);
					shownLocations.add(locations.get(i));
				}
			}
			String[] array=new String[locationList.size()];
			array=locationList.toArray(array);
			AlertDialog.Builder builder = new AlertDialog.Builder((HomeActivity) getActivity());
			builder.setTitle("Pick a location");
			builder.setItems(array, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int item) 
				{
					txtLocation.setText(shownLocations.get(item).getLocation());
					selectedLocationId=shownLocations.get(item).getId();
					loadData(meetingTime);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * The picker has three wheels: a day offset from today, an hour and a quarter-hour minute. For
	 * today, only times from the next quarter hour on are offered; other days offer the full
	 * range. Wheel positions, not values, are stored, so an hour position counts from the wheel's
	 * lowest hour. The Set button reads each value back through the current adapters.
	 */
	private void showWheelDateTimeDialog(int setHour,int setMins, int setDay) 
	{
		final Dialog dialogSearchByDate;
		final Button btnSet;
		final Button btnCancel;
		final WheelView hours;
		final WheelView mins;
		final WheelView day;
		dialogSearchByDate = new Dialog(getActivity());
		dialogSearchByDate.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogSearchByDate.setContentView(R.layout.layout_dialog_date);
		dialogSearchByDate.setCancelable(true);
		dialogSearchByDate.setTitle("Date");

		dialogSearchByDate.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialogSearchByDate.getWindow().setGravity(Gravity.CENTER);
		btnSet = (Button)dialogSearchByDate. findViewById(R.id.set);
		btnCancel=(Button)dialogSearchByDate. findViewById(R.id.cancel);

		final Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
		mins=(WheelView) dialogSearchByDate.findViewById(R.id.minute);
		hours = (WheelView) dialogSearchByDate.findViewById(R.id.hour);
		day=(WheelView) dialogSearchByDate.findViewById(R.id.day);

		day.setViewAdapter(new DayArrayAdapter((HomeActivity) getActivity(), calendar, 0));
		day.setCyclic(false);
		if(setDay!=-1)
			day.setCurrentItem(setDay);
		day.addScrollingListener(new OnWheelScrollListener() 
		{
			public void onScrollingStarted(WheelView wheel) 
			{

			}
			public void onScrollingFinished(WheelView wheel) 
			{
				// Moving off today resets both wheels to the full range at their first item. Back
				// on today, the hours start at the current hour, or the next one after :45, and a
				// value of 24 moves the day wheel to tomorrow. At 10:20, for example, the hours
				// run from 10 to 23 and the minutes offered are "30" and "45".
				if(day.getCurrentItem()!=0)
				{
					hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), 0, 23);
					hourAdapter.setItemResource(R.layout.wheel_text_item);
					hourAdapter.setItemTextResource(R.id.text);
					hours.setViewAdapter(hourAdapter);
					hours.setCurrentItem(0);

					String[] minFifteenArray=new String[]{"00","15","30","45"};
					minFifteenAdapter = new ArrayWheelAdapter<String>((HomeActivity) getActivity(),minFifteenArray);
					minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
					minFifteenAdapter.setItemTextResource(R.id.text);
					mins.setViewAdapter(minFifteenAdapter);
					mins.setCurrentItem(0);

				}
				else
				{
					int mValue;
					if(calendar.get(Calendar.MINUTE)>45)
						mValue=calendar.get(Calendar.HOUR_OF_DAY)+1;
					else
						mValue=calendar.get(Calendar.HOUR_OF_DAY);
					if(mValue>23)
					{
						mValue=0;
						day.setCurrentItem(1);
					}
					hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), mValue, 23);
					hourAdapter.setItemResource(R.layout.wheel_text_item);
					hourAdapter.setItemTextResource(R.id.text);
					hours.setViewAdapter(hourAdapter);
					hours.setCurrentItem(0);


					String[] minFifteenArray;
					if((Calendar.getInstance().get(Calendar.MINUTE)>30 && Calendar.getInstance().get(Calendar.MINUTE)<=45))
						minFifteenArray=new String[]{"45"};
					else if((Calendar.getInstance().get(Calendar.MINUTE)>15 && Calendar.getInstance().get(Calendar.MINUTE)<=30))
						minFifteenArray=new String[]{"30","45"};
					else if((Calendar.getInstance().get(Calendar.MINUTE)>0 && Calendar.getInstance().get(Calendar.MINUTE)<=15))
						minFifteenArray=new String[]{"15","30","45"};
					else
						minFifteenArray=new String[]{"00","15","30","45"};

					minFifteenAdapter = new ArrayWheelAdapter<String>((HomeActivity) getActivity(),minFifteenArray);
					minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
					minFifteenAdapter.setItemTextResource(R.id.text);
					mins.setViewAdapter(minFifteenAdapter);
					mins.setCurrentItem(0);
				}
			}
		});
		// The lowest hour offered for today; after :45 it is the next hour, and the modulo turns
		// 23:50 into 0.
		int minimumValue;
		if(wheeldaySelected==0 || wheeldaySelected==-1 )
		{
			if(calendar.get(Calendar.MINUTE)>45)
				minimumValue=(calendar.get(Calendar.HOUR_OF_DAY)+1)%24;
			else
				minimumValue=calendar.get(Calendar.HOUR_OF_DAY);
		}
		else
			minimumValue=0;

		hourAdapter = new NumericWheelAdapter((HomeActivity) getActivity(), minimumValue, 23);
		hourAdapter.setItemResource(R.layout.wheel_text_item);
		hourAdapter.setItemTextResource(R.id.text);
		hours.setViewAdapter(hourAdapter);
		hours.setCyclic(false);
		// setHour is a position within the wheel's hour range, not an hour of the day.
		if(setHour!=-1)
			hours.setCurrentItem(setHour);
		else
			hours.setCurrentItem(0);

		hours.addScrollingListener(new OnWheelScrollListener() 
		{
			public void onScrollingStarted(WheelView wheel) 
			{

			}
			// The minutes are cut down only for today's first hour, which may be the current hour;
			// any later hour or day offers all four quarters.
			public void onScrollingFinished(WheelView wheel) 
			{
				String[] minFifteenArray;
				if(day.getCurrentItem()==0)
				{
					if(hours.getCurrentItem()==0)
					{
						if((Calendar.getInstance().get(Calendar.MINUTE)>30 && Calendar.getInstance().get(Calendar.MINUTE)<=45))	
							minFifteenArray=new String[]{"45"};
						else if((Calendar.getInstance().get(Calendar.MINUTE)>15 && Calendar.getInstance().get(Calendar.MINUTE)<=30))
							minFifteenArray=new String[]{"30","45"};
						else if((Calendar.getInstance().get(Calendar.MINUTE)>0 && Calendar.getInstance().get(Calendar.MINUTE)<=15))
							minFifteenArray=new String[]{"15","30","45"};
						else
							minFifteenArray=new String[]{"00","15","30","45"};
					}
					else
						minFifteenArray=new String[]{"00","15","30","45"};
				}
				else
					minFifteenArray=new String[]{"00","15","30","45"};

				minFifteenAdapter = new ArrayWheelAdapter<String>((HomeActivity) getActivity(),minFifteenArray);
				minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
				minFifteenAdapter.setItemTextResource(R.id.text);
				mins.setViewAdapter(minFifteenAdapter);
				mins.setCurrentItem(0);
			}
		});
		int selectedminspos ;
		String[] minFifteenArray=new String[]{"00","15","30","45"};
		if(setMins!=-1)
		{

			// With only a minute position known, that quarter index (0 to 3) sets the first minute
			// offered and the first item is selected; otherwise the position is restored in the
			// full list.
			if(setDay==-1 && setHour ==-1)
			{
				if(setMins>2) //45
					minFifteenArray=new String[]{"45"};
				else if(setMins>1) //30
					minFifteenArray=new String[]{"30","45"};
				else if(setMins>0) //15
					minFifteenArray=new String[]{"15","30","45"};
				else //0
					minFifteenArray=new String[]{"00","15","30","45"};

				selectedminspos=0;
			}
			else
			{
				minFifteenArray=new String[]{"00","15","30","45"};
				selectedminspos=setMins;
			}

		}
		else if(setDay==-1 && setHour ==-1)
		{
			// With no earlier choice, the minutes start after the current minute. At 10:20 the
			// options are "30" and "45", with "30" selected. After :45 in hour 23, the day moves
			// to tomorrow at the first hour.
			int currentMin=calendar.get(Calendar.MINUTE);
			if(currentMin>0 && currentMin<=15)
			{
				minFifteenArray=new String[]{"15","30","45"};
			}
			else if(currentMin>15 && currentMin<=30)
			{
				minFifteenArray=new String[]{"30","45"};
			}
			else if(currentMin>30 && currentMin<=45)
			{
				minFifteenArray=new String[]{"45"};
			}
			else if(currentMin>45)
			{
				minFifteenArray=new String[]{"00","15","30","45"};
				if(calendar.get(Calendar.HOUR_OF_DAY)>=23)
				{
					day.setCurrentItem(day.getCurrentItem()+1);
					hours.setCurrentItem(0);
				}
			}

			selectedminspos=0;
		}
		else
		{
			minFifteenArray=new String[]{"00","15","30","45"};
			selectedminspos=setMins;
		}
		// After 23:45 the hour wrapped to 0, so if the day wheel still shows today, it moves to
		// tomorrow.
		if(minimumValue==0 && calendar.get(Calendar.HOUR_OF_DAY)>=23 && day.getCurrentItem()==0)
			day.setCurrentItem(1);
		minFifteenAdapter = new ArrayWheelAdapter<String>((HomeActivity) getActivity(),minFifteenArray);
		minFifteenAdapter.setItemResource(R.layout.wheel_text_item);
		minFifteenAdapter.setItemTextResource(R.id.text);
		mins.setViewAdapter(minFifteenAdapter);		
		mins.setCurrentItem(selectedminspos);

		final WheelView view=(WheelView) dialogSearchByDate.findViewById(R.id.ampm);
		view.setVisibility(View.GONE);
		btnSet.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{

				// The day offset is added to today's day of the year. Calendar is lenient by
				// default, so a day past the end of the year rolls into the next year.
				int selectedday=calendar.get(Calendar.DAY_OF_YEAR)+day.getCurrentItem();
				final Calendar cally=Calendar.getInstance();
				cally.set(Calendar.DAY_OF_YEAR, selectedday);
				final SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd");
				final SimpleDateFormat txtdateForm = new SimpleDateFormat("dd-MM-yy");	

				wheelminSelected=mins.getCurrentItem();
				wheelhourSelected=hours.getCurrentItem();
				wheeldaySelected=day.getCurrentItem();
				// A one-digit hour such as "9" is padded to "09" so meetingTime keeps the "HH:mm"
				// form that getCurrentTime uses.
				String h=hourAdapter.getItemText(hours.getCurrentItem()).toString();
				if(!h.startsWith("0") && h.length()==1)
					h="0"+h;
				String m=minFifteenAdapter.getItemText(mins.getCurrentItem()).toString();
				if(!m.startsWith("0") && m.length()==1)
					m="0"+m;
				meetingTime=dateForm.format(cally.getTime())+" "+h+":"+m;
				txtTime.setText(txtdateForm.format(cally.getTime())+" - Kl. "+h+":"+m);
				dialogSearchByDate.dismiss();
				loadingLayout.setVisibility(View.VISIBLE);

				// While a load is running, the booking loop is told to stop, and a helper thread
				// checks every 200 ms until the load has cleared its flag before starting a new
				// load. The helper reads meetingTime only when it starts that load, so it uses the
				// latest choice.
				if(isDataLoading){
					
					exitThread=true;
					new Thread(new Runnable() 
					{
						public void run() 
						{
							while(isDataLoading){
								try {
									Log.e("MeetingRoomFragment", "Data is still loading");
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							Log.e("MeetingRoomFragment", "load data started for next time");
							loadData(meetingTime);
						}
					}).start();
				}else{
					loadData(meetingTime);
				}
				
			}
		});
		// Cancel closes the dialog and keeps the previous time and wheel positions.
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				dialogSearchByDate.dismiss();
			}
		});
		// Taps outside the dialog do not close it; only Set or Cancel does.
		dialogSearchByDate.setCanceledOnTouchOutside(false);
		dialogSearchByDate. show();
	}
}
