/*
 * Shows the user's past orders from the local database, newest first, filtered by location, area
 * and month chosen in a collapsible panel of radio rows. On creation it sets default filters,
 * reads and filters the stored history, and builds the location, area and month rows from the
 * application object. It then posts a refresh that, when a network is connected, asks the server
 * for order history on a worker thread and re-reads the database if anything came back.
 * filterOrderHistory builds either a flat list for one area or a list grouped by the application's
 * first five areas, and swaps list, group map and adapter together on the UI thread. Filter
 * choices live in fields and are applied when the panel is closed; tapping a row opens a detail
 * fragment.
 */
package com.hb.nif;

import android.os.Bundle;
import android.os.Handler;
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

import com.hb.coffee.model.Area;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.OrderHistoryAdapter;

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

public class OrderHistoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageView imgFilter;
	private ScrollView scrollFilter;
	private LinearLayout lnrLocation, lnrMonth,lnrArea;
	private TextView txtFilter, txtNoData;
	private View rootView;
	private ListView listView;
	private Coffee coffee;
	private LayoutInflater inflater;
	private OrderHistoryAdapter adapter;
	private String selectedLocationId,selectedAreaId;
	private String selectedLocationName,selectedAreaName, selectedMonthName;
	private int selectedMonthNo;
	/**
	 * orderHistories is the sorted database list that every filter run reads; filteredOrders is
	 * the list bound to the adapter; newOrderHistories is only checked for size.
	 */
	private List<OrderHistory> orderHistories,filteredOrders,newOrderHistories;
	/**
	 * Indexed 0 to 11, matching the zero-based Calendar.MONTH and Date.getMonth values used for
	 * selectedMonthNo.
	 */
	private String[] months = { "januar", "februar", "mars", "april", "mai", "juni", "juli", "august", "september", "oktober", "november", "desember" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Any setup exception is printed and swallowed, so the returned view may be only partly
		// wired, or null if inflation itself failed.
		try {
			this.inflater = inflater;
			rootView = inflater.inflate(R.layout.fragment_order_history,container, false);
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Order matters: initialSetUp sets coffee and setReferences sets the view fields before
	 * setClickEvents and setValues use them.
	 */
	private void initComponents() {
		initialSetUp();
		setReferences();
		setClickEvents();
		setValues();
	}

	private void initialSetUp() {
		((HomeActivity)getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
	}

	private void setReferences() {
		this.imgFilter = (ImageView) rootView.findViewById(R.id.imgFilter);
		this.scrollFilter = (ScrollView) rootView.findViewById(R.id.scrollFilter);
		this.lnrLocation = (LinearLayout) rootView.findViewById(R.id.lnrLocation);
		this.lnrMonth = (LinearLayout) rootView.findViewById(R.id.lnrMonth);
		this.lnrArea = (LinearLayout) rootView.findViewById(R.id.lnrArea);
		this.txtFilter = (TextView) rootView.findViewById(R.id.txtFilter);
		this.listView = (ListView) rootView.findViewById(R.id.listView1);
		this.txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		this.listView.setOnItemClickListener(this);
		this.imgFilter.setOnClickListener(this);
	}

	private void setValues() {
		setPreviousStoredData();
		// Posting with zero delay still defers the network refresh until the current main-thread
		// message, and so onCreateView, has finished, letting the stored data show first.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initializeFragment();
			}
		}, 0);
	}
	/**
	 * initializeValues must come first: the filter run reads the selected ids and month, and
	 * setFilterLayout uses them to check the matching rows.
	 */
	private void setPreviousStoredData() {
		initializeValues();		
		setDataFromDatabse();
		setFilterLayout();
	}
	private void initializeFragment() {
		if(CommonUtil.isNetworkConnected(getActivity())){
			new Thread(new Runnable() {
				@Override
				public void run() {
					newOrderHistories = NIFServer.getOrderHistory(coffee,getActivity());
					// Only a non-empty server result triggers a reload; otherwise the list built
					// from stored data stays as it is.
					if(newOrderHistories.size() > 0){
						// The fragment may be detached by the time the network call returns;
						// getActivity is then null and the reload is skipped.
						if(getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setDataFromDatabse();
									Log.e("Size", ""+orderHistories.size());
								}
							});	
						}
					}
				}
			}).start();
		}
	}

	private void setDataFromDatabse() {
		List<OrderHistory> histories = coffee.getMySQLiteHelper(getActivity()).fetchOrderHistory();

		// Comparing rhs to lhs sorts descending, so an order on 05-03-23 comes before one on
		// 01-03-23; the list from the helper is sorted in place.
		Collections.sort(histories, new Comparator<OrderHistory>() {
			@Override
			public int compare(OrderHistory lhs, OrderHistory rhs) {
				return rhs.getOrderDateObject().compareTo(lhs.getOrderDateObject());
			}
		});
		// Stored before filtering so filterOrderHistory reads the fresh list.
		this.orderHistories = histories;
		filterOrderHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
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

	private void initializeValues() {
		this.selectedLocationId = coffee.getLocationId();
		this.selectedLocationName = coffee.getLocation();
		// "-" marks no single area, which makes filterOrderHistory group the month's orders by
		// area.
		this.selectedAreaId = "-";
		this.selectedAreaName = "-";
		// Zero-based, so March gives 2 and selects "mars".
		this.selectedMonthNo = Calendar.getInstance().get(Calendar.MONTH);
		this.selectedMonthName = months[selectedMonthNo];
		updateFilterText();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity)getActivity()).getSlidingMenu().showMenu();
			break;

		case R.id.imgFilter:
			onImageFilterClicked();
			break;

		default:
			break;
		}
	}

	private void onImageFilterClicked() {
		// Closing the panel applies the current choices on a worker thread; opening it hides the
		// list and the no-data text while choices are made.
		if(scrollFilter.getVisibility() == View.VISIBLE){
			scrollFilter.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			imgFilter.setImageResource(R.drawable.arrow_down);
			filterOrderHistoryInNewThread();
		}else{
			listView.setVisibility(View.GONE);
			scrollFilter.setVisibility(View.VISIBLE);
			imgFilter.setImageResource(R.drawable.btn_confirm);
			txtNoData.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		OrderDetailFragment orderDetailFragment = new OrderDetailFragment();
		Bundle bundle = new Bundle();
		// position indexes filteredOrders, which is replaced only together with the adapter, and
		// the chosen order is passed as a serializable argument.
		bundle.putSerializable("OrderHistory",filteredOrders.get(position));
		orderDetailFragment.setArguments(bundle);
		// The detail fragment is added on top instead of replacing this one and put on the back
		// stack, so Back returns to this list with its state.
		getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.enter_from_right_1,
				R.anim.exit_to_left_1, R.anim.enter_from_left_1, R.anim.exit_to_right_1)
				.addToBackStack(OrderHistoryFragment.class.getSimpleName()).add(R.id.container, orderDetailFragment).commit();
	}

	/**
	 * Filtering runs off the UI thread; its view changes are posted back inside
	 * filterOrderHistory.
	 */
	private void filterOrderHistoryInNewThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				filterOrderHistory();
			}
		}).start();
	}

	/**
	 * Per-area buckets for grouped mode, rebuilt on each grouped run; bucket n holds orders of
	 * coffee.getAreas() element n-1.
	 */
	List<OrderHistory> area1Orders,area2Orders,area3Orders,area4Orders,area5Orders;
	// Maps the list index where each area's group starts to that area's index
	Map<Integer, Integer> positionMap ;
	/**
	 * synchronized on the fragment so UI-thread and worker-thread callers cannot interleave while
	 * refilling the shared area buckets.
	 */
	private synchronized void filterOrderHistory() {
		final List<OrderHistory> orders = new ArrayList<OrderHistory>();
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		// Reads the reference once, so a concurrent setDataFromDatabse swap does not change the
		// list mid-loop.
		final List<OrderHistory> histories = this.orderHistories;
		final boolean grouped = selectedAreaId.equalsIgnoreCase("-");
		if(!grouped){
			for(int i =0 ; i<histories.size(); i++){
				OrderHistory orderHistory = histories.get(i);
				if(orderHistory.getLocationId().equalsIgnoreCase(selectedLocationId) && orderHistory.getAreaId().equalsIgnoreCase(selectedAreaId)){
					// Only the month is compared, not the year: an order dated 15-03-23 matches
					// "mars" in any year.
					if(getDateFromString(orderHistory.getOrderDate()).getMonth() == selectedMonthNo){
						orders.add(orderHistory);
					}
				}
			}
		}else{
			area1Orders = new ArrayList<OrderHistory>();
			area2Orders = new ArrayList<OrderHistory>();
			area3Orders = new ArrayList<OrderHistory>();
			area4Orders = new ArrayList<OrderHistory>();
			area5Orders = new ArrayList<OrderHistory>();
			for(int i =0 ; i<histories.size(); i++){
				OrderHistory orderHistory = histories.get(i);
				if(orderHistory.getLocationId().equalsIgnoreCase(selectedLocationId)){
					if(getDateFromString(orderHistory.getOrderDate()).getMonth() == selectedMonthNo){
						// Each order goes to the first of the application's first five areas whose
						// id matches; orders in any other area are left out of the grouped list.
						if(coffee.getAreas().size() > 0 && orderHistory.getAreaId().equalsIgnoreCase(coffee.getAreas().get(0).getId())){
							area1Orders.add(orderHistory);
						}else if(coffee.getAreas().size() > 1 && orderHistory.getAreaId().equalsIgnoreCase(coffee.getAreas().get(1).getId())){
							area2Orders.add(orderHistory);
						}else if(coffee.getAreas().size() > 2 && orderHistory.getAreaId().equalsIgnoreCase(coffee.getAreas().get(2).getId())){
							area3Orders.add(orderHistory);
						}else if(coffee.getAreas().size() > 3 && orderHistory.getAreaId().equalsIgnoreCase(coffee.getAreas().get(3).getId())){
							area4Orders.add(orderHistory);
						}else if(coffee.getAreas().size() > 4 && orderHistory.getAreaId().equalsIgnoreCase(coffee.getAreas().get(4).getId())){
							area5Orders.add(orderHistory);
						}
					}
				}
			}
			// Each key is the index where the next group starts, e.g. sizes 2, 1, 3 give keys 0,
			// 2, 3 and 6 for areas 0 to 3; an empty group's key is overwritten by the group after
			// it, which starts at the same index.
			map.put(orders.size(), 0);
			orders.addAll(area1Orders);
			map.put(orders.size(), 1);
			orders.addAll(area2Orders);
			map.put(orders.size(), 2);
			orders.addAll(area3Orders);
			map.put(orders.size(), 3);
			orders.addAll(area4Orders);
			map.put(orders.size(), 4);
			orders.addAll(area5Orders);
		}
		
		// Skips the view update when the fragment is no longer attached.
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The list and its map change only with the adapter, so a tap always reads
					// the list that is shown.
					if(orders.size() > 0){
						filteredOrders = orders;
						positionMap = map;
						txtNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Only grouped mode passes the group map and the true flag to the adapter.
						if(grouped){
							adapter = new OrderHistoryAdapter(getActivity(), coffee, filteredOrders, positionMap, true);
						}else{
							adapter = new OrderHistoryAdapter(getActivity(), coffee, filteredOrders, false);
						}
						listView.setAdapter(adapter);						
					}else{
						txtNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * Expects text with a "|" and a dd-MM-yy date after it, e.g. "x | 15-03-23" parses to 15 March
	 * 2023; only ParseException is caught, and it yields null.
	 */
	private Date getDateFromString(String orderDateStrinig){
		Date date = null;
		try {
			String[] array = orderDateStrinig.split("\\|");
			// A fresh formatter per call means no SimpleDateFormat instance is shared between the
			// UI and worker threads that call this.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
			date  = sdf.parse(array[1].trim());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	private void setFilterLayout() {
		setLocations();
		// true keeps the initial "-" area, so the first view is grouped by area.
		setAreas(coffee.getLocationId(),true);
		setMonths();
	}

	private void setLocations() {
		if(coffee.getLocations() != null && coffee.getLocations().size() > 0){
			for(int i = 0 ; i< coffee.getLocations().size() ; i++){
				View view= inflater.inflate(R.layout.row_filter, null);
				Location location = coffee.getLocations().get(i);
				if(location != null){
					((TextView)view.findViewById(R.id.txtName)).setText(location.getLocation());
					RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
					checkMark.setTag(location);
					if(location.getId().equalsIgnoreCase(selectedLocationId)){
						checkMark.setChecked(true);
					}
					// Gives radio-group behaviour across separate rows: checking one unchecks the
					// rest by comparing tags, and the false events this triggers are ignored.
					checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
							if(isChecked){
								Location location = (Location) buttonView.getTag();
								selectedLocationId = location.getId();
								selectedLocationName = location.getLocation();
								// false makes the new location's first area the selection, so
								// changing location leaves grouped mode.
								setAreas(selectedLocationId,false);
								for(int i= 0 ; i<lnrLocation.getChildCount(); i++){
									RadioButton checkMark = (RadioButton) lnrLocation.getChildAt(i).findViewById(R.id.checkMark);
									Location locationOther = (Location) checkMark.getTag();
									if(locationOther.getId().equalsIgnoreCase(location.getId())){
										checkMark.setChecked(true);
									}else{
										checkMark.setChecked(false);
									}
								}
								lnrLocation.invalidate();
								updateFilterText();
							}
						}
					});
					// Tapping anywhere on a row checks it; a checked row cannot be unchecked, so
					// there is always at most one choice.
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
							if(!checkMark.isChecked()){
								checkMark.setChecked(true);
							}
						}
					});
					// Rows for locations without areas are built but never added, so they cannot
					// be chosen.
					if(location.getAreas() != null && location.getAreas().size() > 0){
						lnrLocation.addView(view);
					}
				}
			}
		}
	}

	/**
	 * With selectAreaFrmLocation true the current area selection is kept; with false it becomes
	 * the location's first area, or "-" if it has none.
	 */
	private void setAreas(String locationId, boolean selectAreaFrmLocation) {
		List<Area> areas = null;
		if(coffee.getLocations() != null && coffee.getLocations().size() > 0){
			for(int i = 0 ; i< coffee.getLocations().size() ; i++){
				if(coffee.getLocations().get(i).getId().equalsIgnoreCase(locationId)){
					areas = coffee.getLocations().get(i).getAreas();
					if(!selectAreaFrmLocation){
						if(areas.size() > 0){
							selectedAreaId = areas.get(0).getId();
							selectedAreaName = areas.get(0).getName();
						}else{
							selectedAreaId = "-";
							selectedAreaName = "-";
						}
					}
				}
			}
		}
		
		// Old rows are cleared first; if no location id matches, areas stays null and the area
		// panel is left empty.
		lnrArea.removeAllViews();
		if(areas != null && areas.size() > 0){
			for(int i = 0; i< areas.size() ; i++){
				Area area = areas.get(i);
				// Meeting room areas are not offered as a filter
				if(area.getName().toString().equalsIgnoreCase("Meeting Room") || area.getName().toString().equalsIgnoreCase("M\u00f8derumsbooking")){
					continue;
				}
				View view= inflater.inflate(R.layout.row_filter, null);
				((TextView)view.findViewById(R.id.txtName)).setText(area.getName());
				RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
				checkMark.setTag(area);
				if(area.getId().equalsIgnoreCase(selectedAreaId)){
					checkMark.setChecked(true);
				}
				checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							Area area = (Area) buttonView.getTag();
							selectedAreaId = area.getId();
							selectedAreaName = area.getName();
							for(int i= 0 ; i<lnrArea.getChildCount(); i++){
								RadioButton checkMark = (RadioButton) lnrArea.getChildAt(i).findViewById(R.id.checkMark);
								Area areaOther = (Area) checkMark.getTag();
								if(areaOther.getId().equalsIgnoreCase(area.getId())){
									checkMark.setChecked(true);
								}else{
									checkMark.setChecked(false);
								}
							}
							lnrArea.invalidate();
							updateFilterText();
						}
					}
				});
				
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RadioButton checkMark = (RadioButton) v.findViewById(R.id.checkMark);
						if(!checkMark.isChecked()){
							checkMark.setChecked(true);
						}
					}
				});
				lnrArea.addView(view);
			}
		}
	}

	/**
	 * Rows are tagged with their month index; the listener compares against child position j,
	 * which relies on lnrMonth holding exactly these rows in months order.
	 */
	private void setMonths() {
		for(int i = 0; i< months.length ; i++){
			View view= inflater.inflate(R.layout.row_filter, null);
			((TextView)view.findViewById(R.id.txtName)).setText(months[i]);
			RadioButton checkMark = (RadioButton) view.findViewById(R.id.checkMark);
			checkMark.setTag(i);
			if(i == selectedMonthNo){
				checkMark.setChecked(true);
			}
			checkMark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					if(isChecked){
						selectedMonthNo = ((Integer)buttonView.getTag()).intValue();
						selectedMonthName = months[selectedMonthNo] ;
						for(int j= 0 ; j<lnrMonth.getChildCount(); j++){
							RadioButton checkMark = (RadioButton) lnrMonth.getChildAt(j).findViewById(R.id.checkMark);
							if(selectedMonthNo == j){
								checkMark.setChecked(true);
							}else{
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
					if(!checkMark.isChecked()){
						checkMark.setChecked(true);
					}
				}
			});
			lnrMonth.addView(view);
		}
	}

	private void updateFilterText() {
		// In grouped mode this reads, for example, "location / - / mars".
		this.txtFilter.setText(selectedLocationName + " / " + selectedAreaName +" / " + selectedMonthName);
	}

	@Override
	public void update() {
		setDataFromDatabse();
	}
}
