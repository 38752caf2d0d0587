/*
 * Turns a list of pick-up days, each with its own time slots, into one flat list of slot strings
 * for a list view. The flat position where each day's slots begin becomes a header position, and
 * positionMap maps it back to the day index. The header positions are handed to the OrderFragment
 * in the constructor. getView shows a date header above the first slot of each day and a checkmark
 * on the preselected flat position.
 */
package com.hb.nif.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.PickUpTime;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.OrderFragment;
import com.hb.nif.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeSlotAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * A flat index into slots, fixed at construction, and not a per-day index.
	 */
	private int selectedTimeSlot;
	private List<String> slots;
	private Coffee coffee;
	private List<PickUpTime> pickUpTimes;
	private List<Integer> headerPositions=new ArrayList<Integer>();
	// Maps the position of each date header row to the index of its pick-up day
	private Map<Integer, Integer> positionMap=new HashMap<Integer, Integer>();
	private int pickUpTimeCount=0;
	
	public TimeSlotAdapter(OrderFragment context,Coffee coffee,List<PickUpTime> pickUpTimes,int selectedPosition){
		this.coffee=coffee;
		this.pickUpTimes=pickUpTimes;
		if(context.getActivity()!=null)
		mInflater=(LayoutInflater)context.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		selectedTimeSlot=selectedPosition;
		slots=new ArrayList<String>();
		// The header position is recorded before the day's slots are appended, so it is that day's
		// first slot. For days with 3 and 2 slots, slots holds 5 entries, headerPositions is [0,
		// 3] and positionMap is {0→0, 3→1}. A day with no slots shares its position with the next
		// day, whose entry then overwrites it in positionMap.
		for (int j=0;j<pickUpTimes.size();j++) {
			
			headerPositions.add(slots.size());
			positionMap.put(slots.size(), j);
			slots.addAll(pickUpTimes.get(j).getSlots());
		}
		
		// OrderFragment receives the same list instance that getView checks.
		context.setHeaderPositions(headerPositions);
	}
	
	public Map<Integer, Integer> getPositionMap() {
		return positionMap;
	}
	private class ViewHolder{
		TextView txtTimeSlot;
		ImageView imgCheckmark;
		TextView txtDate;
		RelativeLayout relDate;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.row_time_slot, null);
			holder=new ViewHolder();
			holder.txtTimeSlot=(TextView)convertView.findViewById(R.id.txtTimeSlot);
			holder.imgCheckmark=(ImageView)convertView.findViewById(R.id.checkMark);
			holder.relDate=(RelativeLayout)convertView.findViewById(R.id.relDate);
			holder.txtDate=(TextView)convertView.findViewById(R.id.txtDate);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		// Recycled rows get the date header switched on or off explicitly every time they are
		// bound.
		if(headerPositions.contains(position)){
			holder.relDate.setVisibility(View.VISIBLE);
			holder.txtDate.setText(pickUpTimes.get(positionMap.get(position)).getPickUpDateString());
		}
		else{
			holder.relDate.setVisibility(View.GONE);
		}
		holder.txtTimeSlot.setText(slots.get(position));
		// The checkmark's tag stores the flat position that the row shows.
		holder.imgCheckmark.setTag(position);
		if(position==selectedTimeSlot){
			holder.imgCheckmark.setImageResource(R.drawable.icon_checkmark);
		}
		else{
			holder.imgCheckmark.setImageResource(R.drawable.icon_checkmark_blank);
		}
		Log.e("Position",""+position);
		return convertView;
	}

	@Override
	public int getCount() {
		return slots.size();
	}

	@Override
	public Object getItem(int position) {
		return slots.get(position);
	}

	@Override
	public long getItemId(int position) {
		return slots.indexOf(getItem(position));
	}

}
