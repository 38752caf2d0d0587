/*
 * Shows the user's meeting-room bookings for one location, room and month, grouped by room, and
 * lets the user cancel a booking or answer an invitation. On creation it reads cached bookings
 * from the local SQLite helper, builds the three filter lists (locations from Coffee, rooms from
 * the server, fixed months), and then fetches appointments from the server on a worker thread,
 * rereading the database once that fetch returns rows. filterBookingHistory is the one path from
 * the shared booking list and the selected* fields to the list: it filters, sorts by room, marks
 * where each room group starts, and posts a new adapter to the UI thread. Radio-button listeners
 * change the selected* fields on the UI thread, but the list is refiltered only when the filter
 * panel is closed through imgFilter, or after the data is reloaded or a booking is deleted.
 */
package com.hb.nif.meetingroom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hb.coffee.model.Location;
import com.hb.coffee.model.MeetingRoomBookingHistory;
import com.hb.coffee.model.Room;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.adapters.MeetingRoomBookingHistoryAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingRoomBookingHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * lnrLocation, lnrMonth and lnrMeetingRooms hold one inflated row_filter row per choice, and
     * each row's RadioButton carries its Location, Room or month index as its tag.
     */
    private LinearLayout lnrLocation, lnrMonth, lnrMeetingRooms, loadingLayout;
    private View rootView;
    private TextView txtFilter, txtNoData;
    private ImageView imgFilter;
    private ScrollView scrollFilter;
    /**
     * meetingRoomBookingHistory is the full cached list, newest first.
     * newMeetingRoomBookingHistory holds the server result, but only its size is read.
     * filteredBooking is the last list built for the adapter.
     */
    private List<MeetingRoomBookingHistory> meetingRoomBookingHistory, newMeetingRoomBookingHistory, filteredBooking;
    private LayoutInflater inflater;
    private ListView listView;
    private MeetingRoomBookingHistoryAdapter adapter;
    /**
     * A room id or name of "-" means no single room is chosen, so filtering keeps every room of
     * the selected location.
     */
    private String selectedLocationId, selectedLocationName, selectedRoomId, selectedRoomName, selectedMonthName;
    /**
     * Zero-based month index, compared both with Calendar.MONTH and with Date.getMonth(), which
     * both count January as 0.
     */
    private int selectedMonthNo;
    private Coffee coffee;
    /**
     * The twelve names are indexed 0 to 11 so that a month number selects its label directly; the
     * trailing comma adds no element.
     */
    private String months[] = {"januar", "februar", "mars", "april", "mai", "juni", "juli", "august", "september", "oktober", "november", "desember",};

    /**
     * Any exception from inflation or setup is printed and swallowed, so a failure in
     * initComponents returns a partly wired view.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If inflation itself throws, rootView is never assigned in this call and that value is
        // returned.
        try {
            this.inflater = inflater;
            rootView = inflater.inflate(R.layout.fragment_meeting_room_booking_history, container, false);
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The order matters. initialSetUp sets coffee, which setValues needs, and setReferences must
     * run before setClickEvents and setValues because both use the views it looks up.
     */
    private void initComponents() {
        initialSetUp();
        setReferences();
        setClickEvents();
        setValues();
    }

    /**
     * Casts the host to HomeActivity, so any other host throws ClassCastException, which
     * onCreateView catches.
     */
    private void initialSetUp() {
        ((HomeActivity) getActivity()).hideCart();
        // The application object supplies the session, the locations, the SQLite helper and the
        // server credentials used throughout.
        coffee = ((Coffee) getActivity().getApplication());
    }

    private void setReferences() {
        imgFilter = (ImageView) rootView.findViewById(R.id.imgFilter);
        scrollFilter = (ScrollView) rootView.findViewById(R.id.scrollFilter);
        lnrLocation = (LinearLayout) rootView.findViewById(R.id.lnrLocation);
        lnrMonth = (LinearLayout) rootView.findViewById(R.id.lnrMonth);
        lnrMeetingRooms = (LinearLayout) rootView.findViewById(R.id.lnrArea);
        txtFilter = (TextView) rootView.findViewById(R.id.txtFilter);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayout);
        txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
    }

    private void setClickEvents() {
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
        listView.setOnItemClickListener(this);
        imgFilter.setOnClickListener(this);
    }

    /**
     * Cached data and filters are shown synchronously. The server refresh is posted with zero
     * delay to the current thread's looper, so it starts only after onCreateView has returned.
     */
    private void setValues() {
        setPreviousStoredData();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initializeFragment();
            }
        }, 0);
    }

    /**
     * initializeValues must come first because setDataFromDatabse filters with the selected*
     * fields and setFilterLayout checks the rows that match them.
     */
    private void setPreviousStoredData() {
        initializeValues();
        setDataFromDatabse();
        setFilterLayout();
    }

    /**
     * Offline, nothing happens and the cached list stays on screen. Online, the loading overlay
     * appears only when there is no cached data to show meanwhile.
     */
    private void initializeFragment() {
        if (CommonUtil.isNetworkConnected(getActivity())) {

            if (meetingRoomBookingHistory == null || meetingRoomBookingHistory.size() <= 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Blocking server call on the worker thread.
                    newMeetingRoomBookingHistory = NIFServer.getAppointments(coffee, getActivity());

                    // The fragment may have been detached while the call ran. A null activity
                    // skips the UI update entirely.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                // Rows are redrawn only when the server returned at least one
                                // booking, and they are reread from the database, not taken from
                                // newMeetingRoomBookingHistory. An empty response leaves the
                                // cached view as it was.
                                if (newMeetingRoomBookingHistory.size() > 0) {
                                    setDataFromDatabse();
                                    Log.e("Size", meetingRoomBookingHistory.size() + "");
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Reloads the whole cache from SQLite, sorts it newest first by the date inside getStart(),
     * and refilters. Both calls shown here run it on the UI thread, where filterBookingHistory's
     * runOnUiThread post runs at once.
     */
    private void setDataFromDatabse() {
        meetingRoomBookingHistory = coffee.getMySQLiteHelper(getActivity()).fetchMeetingRoomBookingHistory();
        Collections.sort(meetingRoomBookingHistory, new Comparator<MeetingRoomBookingHistory>() {
            @Override
            public int compare(MeetingRoomBookingHistory lhs, MeetingRoomBookingHistory rhs) {
                // rhs is compared with lhs to give descending order. For example, "A | 12-03-24"
                // sorts before "B | 05-03-24". A null date from a failed parse makes compareTo
                // throw.
                return getDateFromString(rhs.getStart()).compareTo(getDateFromString(lhs.getStart()));
            }
        });
        filterBookingHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears Coffee's selected-fragment marker each time this screen becomes visible.
        coffee.setSelectedFragment("");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The defaults are Coffee's current location, no specific room ("-"), and the current month.
     */
    private void initializeValues() {
        selectedLocationId = coffee.getLocationId();
        selectedLocationName = coffee.getLocation();
        selectedRoomId = "-";
        selectedRoomName = "-";

        // Selected month from calendar
        selectedMonthNo = Calendar.getInstance().get(Calendar.MONTH);
        // Example: in March Calendar.MONTH is 2, so selectedMonthName becomes months[2], "mars".
        selectedMonthName = months[selectedMonthNo];

        // The filter label is set before any rows are built, so it shows these defaults from the
        // start.
        updateFilterText();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgMenu:
                ((HomeActivity) getActivity()).getSlidingMenu().showMenu();
                break;
            case R.id.imgFilter:
                onImageFilterClicked();
                break;
            default:
                break;
        }
    }

    /**
     * The same image both opens and confirms the filter panel. Closing it applies the current
     * selections on a background thread, while opening it hides both the list and the no-data text
     * behind the panel.
     */
    private void onImageFilterClicked() {
        if (scrollFilter.getVisibility() == View.VISIBLE) {
            scrollFilter.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            imgFilter.setImageResource(R.drawable.arrow_down);
            filterOrderHistoryInNewThread();
        } else {
            listView.setVisibility(View.GONE);
            scrollFilter.setVisibility(View.VISIBLE);
            imgFilter.setImageResource(R.drawable.btn_confirm);
            txtNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Filtering is moved off the UI thread. filterBookingHistory posts its own UI update, so
     * calling it here from a worker thread is valid.
     */
    private void filterOrderHistoryInNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                filterBookingHistory();
            }
        }).start();
    }

    /**
     * meetingRoomBookingList is the scratch list for the all-rooms branch. positionMap maps the
     * index in filteredBooking where a new room group starts to that group's running number.
     */
    List<MeetingRoomBookingHistory> meetingRoomBookingList;
    Map<Integer, Integer> positionMap;

    /**
     * It is synchronized on the fragment, so a background run and a UI-thread run cannot
     * interleave while they rebuild filteredBooking and positionMap. A location, room or month
     * selection takes effect only when this method runs again.
     */
    private synchronized void filterBookingHistory() {
        filteredBooking = new ArrayList<MeetingRoomBookingHistory>();
        positionMap = new HashMap<>();
        // The loops read this copy, so a booking removed from the shared list afterwards does not
        // affect the current pass.
        final List<MeetingRoomBookingHistory> history = new ArrayList<MeetingRoomBookingHistory>(meetingRoomBookingHistory);

        // With a specific room, a booking must match the location, the room and the month. Ids are
        // compared ignoring case, and only the month is compared, not the year, so with
        // selectedMonthNo 2 a booking dated 05-03-23 and one dated 05-03-24 both match.
        if (!selectedRoomId.equalsIgnoreCase("-")) {
            for (int i = 0; i < history.size(); i++) {
                MeetingRoomBookingHistory bookingHistory = history.get(i);
                if (bookingHistory.getLocationId().equalsIgnoreCase(selectedLocationId) && (bookingHistory.getRoomId().equalsIgnoreCase(selectedRoomId)) && getDateFromString(bookingHistory.getStart()).getMonth() == selectedMonthNo) {
                    filteredBooking.add(bookingHistory);
                }
            }
        } else {
            meetingRoomBookingList = new ArrayList<MeetingRoomBookingHistory>();
            for (int i = 0; i < history.size(); i++) {
                MeetingRoomBookingHistory bookingHistory = history.get(i);
                if (bookingHistory.getLocationId().equalsIgnoreCase(selectedLocationId) && getDateFromString(bookingHistory.getStart()).getMonth() == selectedMonthNo) {
                    meetingRoomBookingList.add(bookingHistory);
                }
            }

            filteredBooking.addAll(meetingRoomBookingList);
        }

        // The sort is by room id, descending, comparing strings, so "9" comes before "10".
        // Collections.sort is stable, so bookings in one room keep the newest-first order from
        // setDataFromDatabse.
        Collections.sort(filteredBooking, new Comparator<MeetingRoomBookingHistory>() {
            @Override
            public int compare(MeetingRoomBookingHistory lhs, MeetingRoomBookingHistory rhs) {
                return rhs.getRoomId().compareTo(lhs.getRoomId());
            }
        });

        // A group header is recorded wherever the room id changes. Example: room ids [B, B, A]
        // give {0=0, 2=1}. lastRoomId starts empty, so row 0 starts a group unless its room id is
        // itself empty.
        if (filteredBooking != null && filteredBooking.size() > 0) {
            String lastRoomId = "";

            int headerPositionCount = 0;
            for (int i = 0; i < filteredBooking.size(); i++) {
                if (!filteredBooking.get(i).getRoomId().equalsIgnoreCase(lastRoomId)) {
                    positionMap.put(i, headerPositionCount);
                    headerPositionCount++;
                }
                lastRoomId = filteredBooking.get(i).getRoomId();
            }
        }

        // These final locals are what the posted Runnable reads, so a later run that reassigns the
        // fields cannot change what this post shows.
        final List<MeetingRoomBookingHistory> bookings = filteredBooking;
        final Map<Integer, Integer> map = positionMap;
        // After detach, getActivity() is null and the result is dropped without touching the
        // views.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bookings != null && bookings.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        txtNoData.setVisibility(View.GONE);
                        // A new adapter is built on every pass instead of updating the old one,
                        // which also resets the list's scroll position.
                        adapter = new MeetingRoomBookingHistoryAdapter(MeetingRoomBookingHistoryFragment.this, getActivity(), coffee, bookings, map, true);
                        listView.setAdapter(adapter);
                    } else {
                        listView.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Expects text with a "|" and a dd-MM-yy date after it. "X | 05-03-24" parses to 5 March, with
     * getMonth() 2. A ParseException is printed and null is returned, but text without a "|"
     * throws ArrayIndexOutOfBoundsException, which is not caught.
     */
    @SuppressLint("SimpleDateFormat")
    private Date getDateFromString(String orderDateStrinig) {
        Date date = null;
        try {
            // The bar is escaped because String.split takes a regular expression, in which a bare
            // "|" means alternation.
            String orderDate[] = orderDateStrinig.split("\\|");
            // A new formatter is made per call, which keeps this method usable from the worker
            // threads that call filterBookingHistory. The two-digit year resolves to a century
            // near the current date.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            date = sdf.parse(orderDate[1].trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Passing true for firstTime keeps the "-" room chosen by initializeValues when the first room
     * list arrives.
     */
    private void setFilterLayout() {
        setLocations();
        setRoomNames(coffee.getLocationId(), true);
        setMonths();
    }

    /**
     * List of locations
     */
    private void setLocations() {
        /**
         * set values for filters
         */
        if (coffee.getLocations() != null && coffee.getLocations().size() > 0) {
            // Each location gets a row, but only locations with at least one area are added to
            // lnrLocation. The other rows are built and dropped.
            for (int i = 0; i < coffee.getLocations().size(); i++) {
                View view = (View) inflater.inflate(R.layout.row_filter, null);
                Location location = coffee.getLocations().get(i);
                if (location != null) {
                    TextView txtName = (TextView) view.findViewById(R.id.txtName);
                    txtName.setText(location.getLocation());

                    RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
                    checkMark.setTag(location);

                    // The initial check is set before the listener is attached, so it fires no
                    // selection logic.
                    if (location.getId().equalsIgnoreCase(selectedLocationId)) {
                        checkMark.setChecked(true);
                    }

                    // The radio buttons sit in separate inflated rows, not in a RadioGroup, so the
                    // listener enforces single choice by hand. setChecked fires the listener only
                    // on a real change, so unchecking the others reaches the ignored false branch,
                    // and re-checking the chosen one does nothing.
                    checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                Location location = (Location) buttonView.getTag();
                                // selectedLocationId is set before setRoomNames because
                                // getMeetingRooms reads this field for the location to query.
                                selectedLocationId = location.getId();
                                selectedLocationName = location.getLocation();
                                // With firstTime false, the reloaded room list also replaces the
                                // room selection, picking its first room or "-" when there are
                                // none.
                                setRoomNames(selectedLocationId, false);
                                // update location filter UI Change
                                for (int i = 0; i < lnrLocation.getChildCount(); i++) {
                                    RadioButton checkMark = (RadioButton) lnrLocation.getChildAt(i).findViewById(R.id.checkMark);
                                    Location locationOther = (Location) checkMark.getTag();
                                    if (locationOther.getId().equalsIgnoreCase(location.getId())) {
                                        checkMark.setChecked(true);
                                    } else {
                                        checkMark.setChecked(false);
                                    }
                                }

                                lnrLocation.invalidate();
                                updateFilterText();
                            }
                        }
                    });

                    // Tapping anywhere on the row checks its button. A checked button is left
                    // alone, so a row cannot be unchecked by a tap.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
                            if (!checkMark.isChecked()) {
                                checkMark.setChecked(true);
                            }
                        }
                    });

                    if (location.getAreas() != null && location.getAreas().size() > 0) {
                        lnrLocation.addView(view);
                    }
                }
            }
        }
    }

    /**
     * The room list comes from getMeetingRooms on a worker thread, for the location in
     * selectedLocationId, and the rows are rebuilt on the UI thread.
     */
    private void setRoomNames(final String locationId, final boolean firstTime) {
        // Offline or detached, the previous room rows and selection remain unchanged.
        if (getActivity() == null || !CommonUtil.isNetworkConnected(getActivity())) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Room> meetingRooms = getMeetingRooms();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Except on the first build, a new location forces a new room: the
                            // first room returned, or "-" when the fetch failed or found no rooms.
                            if (!firstTime) {
                                if (meetingRooms != null && meetingRooms.size() > 0) {
                                    selectedRoomId = meetingRooms.get(0).getId();
                                    selectedRoomName = meetingRooms.get(0).getName();
                                } else {
                                    selectedRoomId = "-";
                                    selectedRoomName = "-";
                                }
                            }
                            // Old rows are cleared first. Without this, each location change would
                            // append a second set of rooms.
                            lnrMeetingRooms.removeAllViews();
                            if (meetingRooms != null && meetingRooms.size() > 0) {
                                for (int i = 0; i < meetingRooms.size(); i++) {
                                    View view = (View) inflater.inflate(R.layout.row_filter, null);
                                    Room meetingRoom = meetingRooms.get(i);
                                    TextView txtName = (TextView) view.findViewById(R.id.txtName);
                                    txtName.setText(meetingRoom.getName());

                                    RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
                                    checkMark.setTag(meetingRoom);

                                    // While the room is still "-", no row matches, so no room
                                    // appears checked.
                                    if (meetingRoom.getId().equalsIgnoreCase(selectedRoomId)) {
                                        checkMark.setChecked(true);
                                    }

                                    // This is the same manual single-choice scheme as the location
                                    // rows, keyed by room id.
                                    checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                            if (isChecked) {
                                                Room meetingRoom = (Room) buttonView.getTag();
                                                selectedRoomId = meetingRoom.getId();
                                                selectedRoomName = meetingRoom.getName();
                                                // update room filter UI Change
                                                for (int i = 0; i < lnrMeetingRooms.getChildCount(); i++) {
                                                    RadioButton checkMark = (RadioButton) lnrMeetingRooms.getChildAt(i).findViewById(R.id.checkMark);
                                                    Room meetingRoomOther = (Room) checkMark.getTag();
                                                    if (meetingRoomOther.getId().equalsIgnoreCase(meetingRoom.getId())) {
                                                        checkMark.setChecked(true);
                                                    } else {
                                                        checkMark.setChecked(false);
                                                    }
                                                }
                                                lnrMeetingRooms.invalidate();
                                                updateFilterText();
                                            }
                                        }
                                    });

                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
                                            if (!checkMark.isChecked()) {
                                                checkMark.setChecked(true);
                                            }
                                        }
                                    });
                                    lnrMeetingRooms.addView(view);
                                }
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Builds the room rows from cached bookings instead of from the server. It takes the bookings
     * at the given location, sorts them by room id descending so equal ids sit next to each other,
     * and removes each row whose room id equals the previous one, so [C, C, A] becomes [C, A].
     */
    private void setRoomNames1(final String locationId, final boolean firstTime) {
        List<MeetingRoomBookingHistory> meatingRoomBookings = new ArrayList<MeetingRoomBookingHistory>();
        if (meetingRoomBookingHistory != null && meetingRoomBookingHistory.size() > 0) {
            // Add unique meeting room for current location

            for (int i = 0; i < meetingRoomBookingHistory.size(); i++) {
                if (meetingRoomBookingHistory.get(i).getLocationId().equalsIgnoreCase(locationId)) {
                    meatingRoomBookings.add(meetingRoomBookingHistory.get(i));
                }
            }
            Collections.sort(meatingRoomBookings, new Comparator<MeetingRoomBookingHistory>() {
                @Override
                public int compare(MeetingRoomBookingHistory lhs, MeetingRoomBookingHistory rhs) {
                    return rhs.getRoomId().compareTo(lhs.getRoomId());
                }
            });

            if (meatingRoomBookings != null && meatingRoomBookings.size() > 0) {
                String lastRoomId = "";
                for (int i = 0; i < meatingRoomBookings.size(); i++) {
                    if (meatingRoomBookings.get(i).getRoomId().equalsIgnoreCase(lastRoomId)) {
                        // i is stepped back after the removal, so the next loop pass looks again
                        // at the element that moved into index i.
                        meatingRoomBookings.remove(i);
                        i--;
                    }
                    lastRoomId = meatingRoomBookings.get(i).getRoomId();
                }
            }

            // Room choice is reset here only when there is cached history. With none, the
            // selection is left unchanged and the rows are just cleared.
            if (!firstTime) {
                if (meatingRoomBookings.size() > 0) {
                    selectedRoomId = meatingRoomBookings.get(0).getRoomId();
                    selectedRoomName = meatingRoomBookings.get(0).getName();
                } else {
                    selectedRoomId = "-";
                    selectedRoomName = "-";
                }
            }
        }

        lnrMeetingRooms.removeAllViews();

        if (meatingRoomBookings != null && meatingRoomBookings.size() > 0) {
            for (int i = 0; i < meatingRoomBookings.size(); i++) {
                View view = (View) inflater.inflate(R.layout.row_filter, null);
                MeetingRoomBookingHistory meetingRoom = meatingRoomBookings.get(i);
                TextView txtName = (TextView) view.findViewById(R.id.txtName);
                txtName.setText(meetingRoom.getName());

                RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
                // The tag holds a booking rather than a Room, so the listener reads getRoomId()
                // from it.
                checkMark.setTag(meetingRoom);

                if (meetingRoom.getRoomId().equalsIgnoreCase(selectedRoomId)) {
                    checkMark.setChecked(true);
                }

                checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            MeetingRoomBookingHistory meetingRoom = (MeetingRoomBookingHistory) buttonView.getTag();
                            selectedRoomId = meetingRoom.getRoomId();
                            selectedRoomName = meetingRoom.getName();
                            // update room filter UI Change
                            for (int i = 0; i < lnrMeetingRooms.getChildCount(); i++) {
                                RadioButton checkMark = (RadioButton) lnrMeetingRooms.getChildAt(i).findViewById(R.id.checkMark);
                                MeetingRoomBookingHistory meetingRoomOther = (MeetingRoomBookingHistory) checkMark.getTag();
                                if (meetingRoomOther.getRoomId().equalsIgnoreCase(meetingRoom.getRoomId())) {
                                    checkMark.setChecked(true);
                                } else {
                                    checkMark.setChecked(false);
                                }
                            }
                            lnrMeetingRooms.invalidate();
                            updateFilterText();
                        }
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
                        if (!checkMark.isChecked()) {
                            checkMark.setChecked(true);
                        }
                    }
                });
                lnrMeetingRooms.addView(view);
            }
        }
    }

    /**
     * Builds all twelve month rows once. Each button's tag is its Integer index, and the current
     * selectedMonthNo starts checked.
     */
    private void setMonths() {
        for (int i = 0; i < months.length; i++) {
            View view = (View) inflater.inflate(R.layout.row_filter, null);
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            txtName.setText(months[i]);
            RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
            checkMark.setTag(i);

            if (i == selectedMonthNo) {
                checkMark.setChecked(true);
            }

            checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The unboxed tag becomes the month number used by filterBookingHistory,
                        // and it also indexes months for the label.
                        selectedMonthNo = (Integer) buttonView.getTag();
                        selectedMonthName = months[selectedMonthNo];
                        // update month filter UI Change
                        for (int i = 0; i < lnrMonth.getChildCount(); i++) {
                            RadioButton checkMark = (RadioButton) lnrMonth.getChildAt(i).findViewById(R.id.checkMark);
                            if (selectedMonthNo == i) {
                                checkMark.setChecked(true);
                            } else {
                                checkMark.setChecked(false);
                            }
                        }

                        lnrMonth.invalidate();
                        updateFilterText();
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
                    if (!checkMark.isChecked()) {
                        checkMark.setChecked(true);
                    }
                }
            });
            lnrMonth.addView(view);
        }
    }

    /**
     * Summary label, rebuilt after every selection. With no room chosen it reads, for example,
     * "<location> / - / mars".
     */
    private void updateFilterText() {
        txtFilter.setText(selectedLocationName + " / " + selectedRoomName + " / " + selectedMonthName);
    }

    /**
     * Asks for confirmation with the meeting subject. The listener passed last to showAlertDialog
     * holds the cancellation itself: it calls the server off the UI thread, then reads the first
     * element of the JSON array reply. A success of 1 removes the booking from memory and from
     * SQLite and refilters; any other value shows the server's message only.
     */
    public void deleteMeeting(final MeetingRoomBookingHistory meetingRoomBookingHistory) {
        if (getActivity() != null) {
            CommonUtil.showAlertDialog("", "Er du sikker på at du vil slette møtet \"" + meetingRoomBookingHistory.getSubject() + "\"?", getString(R.string.yes_please), getResources().getColor(R.color.red_vermilion_light), getString(R.string.no_thank_you), getResources().getColor(R.color.gray_boulder), true, getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked when the dialog button is pressed, not when the
                    // dialog opens.
                    if (CommonUtil.isNetworkConnected(getActivity())) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String result = NIFServer.cancelMeeting(coffee, meetingRoomBookingHistory, "");
                                // Detached by the time the server replies, the result is dropped
                                // and the overlay is not hidden.
                                final Activity activity = getActivity();
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The overlay is hidden before parsing, so it also goes
                                        // away for an empty or unparseable reply.
                                        loadingLayout.setVisibility(View.GONE);
                                        try {
                                            if (!TextUtils.isEmpty(result)) {
                                                JSONArray jsonArrayFields = new JSONArray(result);
                                                if (jsonArrayFields.getJSONObject(0).getInt("success") == 1) {
                                                    CommonUtil.showAteaDialog(jsonArrayFields.getJSONObject(0).getString("message"), Color.BLACK, getActivity(), true);
                                                    // The qualified name is needed because the parameter
                                                    // has the same name as the field.
                                                    // List.remove(Object) removes the first element
                                                    // equal to the parameter.
                                                    MeetingRoomBookingHistoryFragment.this.meetingRoomBookingHistory.remove(meetingRoomBookingHistory);
                                                    // The SQLite row is deleted by its room appointment
                                                    // id, so a later setDataFromDatabse will not bring
                                                    // the booking back.
                                                    coffee.getMySQLiteHelper(getActivity()).deleteMeetingRoomBooking(meetingRoomBookingHistory.getRoomAppointmentId());
                                                    // Refiltering reads the in-memory list just edited,
                                                    // not the database.
                                                    filterOrderHistoryInNewThread();
                                                } else {
                                                    CommonUtil.showAteaDialog(jsonArrayFields.getJSONObject(0).getString("message"), Color.BLACK, getActivity(), true);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }).start();
                    } else {
                        // Offline, only the no-internet alert is shown; failures inside it are
                        // printed and ignored.
                        try {
                            if (getActivity() != null) {
                                CommonUtil.showNoInternetAlert(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends the user's answer for one booking, along with the credentials and ids held by Coffee,
     * on a worker thread. Whatever the success value, only the first reply element's message is
     * shown, and the booking list is neither reloaded nor refiltered.
     */
    public void confirmMeetingInvitation(final MeetingRoomBookingHistory meetingRoomBookingHistory, final String response) {

        if (getActivity() != null) {
            if (CommonUtil.isNetworkConnected(getActivity())) {
                loadingLayout.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String result = NIFServer.confirmMeetingInvitation(coffee.getUserId_2(), coffee.getUserName(), coffee.getPassword(), coffee.getAppFrom(), coffee.getBaseCompanyId(), meetingRoomBookingHistory.getRoomAppointmentId(), response, "");
                        // Detached before the reply arrives, nothing is shown and the overlay
                        // stays as it was.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);
                                try {
                                    if (!TextUtils.isEmpty(result)) {
                                        JSONArray jsonArrayFields = new JSONArray(result);
                                        // An empty reply shows nothing. A reply that fails to
                                        // parse is printed and ignored once the overlay has been
                                        // hidden.
                                        CommonUtil.showAteaDialog(jsonArrayFields.getJSONObject(0).getString("message"), Color.BLACK, getActivity(), true);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                }).start();
            } else {
                try {
                    if (getActivity() != null) {
                        CommonUtil.showNoInternetAlert(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This makes a blocking network call, so it must run off the UI thread, as setRoomNames does.
     * It returns null when the reply is null, unparseable, or has a success other than "1";
     * otherwise it returns one Room per array element.
     */
    private List<Room> getMeetingRooms() {

        List<Room> meetingRooms = null;
        // The location sent is the field selectedLocationId, not a parameter.
        String result = NIFServer.getRoomList(coffee, "00", selectedLocationId, "");
        if (result != null) {
            try {

                JSONArray jsonArrayResult = new JSONArray(result);
                // success is read as a string and compared with "1", unlike deleteMeeting, which
                // reads it with getInt.
                if (jsonArrayResult.getJSONObject(0).getString("success").equalsIgnoreCase("1")) {

                    meetingRooms = new ArrayList<Room>();
                    // The loop starts at index 0, so the element that carries success is also read
                    // as a room. Keys missing from an element leave those Room fields unset.
                    for (int i = 0; i < jsonArrayResult.length(); i++) {

                        JSONObject jsonRoomObject = jsonArrayResult.getJSONObject(i);
                        Room object = new Room();

                        if (jsonRoomObject != null) {

                            if (jsonRoomObject.has("iRoomId")) {
                                object.setId(jsonRoomObject.getString("iRoomId"));
                            }
                            if (jsonRoomObject.has("vName")) {
                                object.setName(jsonRoomObject.getString("vName"));
                            }
                            if (jsonRoomObject.has("vEmailAddress")) {
                                object.setEmail(jsonRoomObject.getString("vEmailAddress"));
                            }
                            if (jsonRoomObject.has("vRoutingType")) {
                                object.setRoutingType(jsonRoomObject.getString("vRoutingType"));
                            }
                            if (jsonRoomObject.has("vMailboxType")) {
                                object.setMailboxType(jsonRoomObject.getString("vMailboxType"));
                            }
                            if (jsonRoomObject.has("iLocationId")) {
                                object.setLocationId(jsonRoomObject.getString("iLocationId"));
                            }

                            meetingRooms.add(object);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return meetingRooms;
    }

    /**
     * BaseFragment's update hook reloads the cache from SQLite, re-sorts it and refilters with the
     * current selections.
     */
    @Override
    public void update() {
        setDataFromDatabse();
    }
}
