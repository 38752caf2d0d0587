/*
 * Hosts the time-slot layout and, when an item is clicked, replaces itself with an OrderFragment
 * whose arguments carry the clicked position under "selectedSlot". The application object is bound
 * in onCreateView so that onResume can clear the selected menu label.
 */
package com.hb.nif;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hb.coffee.model.PickUpTime;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.TimeSlotAdapter;

import java.util.List;

public class TimeSlotFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private TimeSlotAdapter adapter;
	private Coffee coffee;
	private int selectedPosition = 0;
	private List<PickUpTime> pickUpTimes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_time_slot, container, false);
		coffee = (Coffee) getActivity().getApplication();
		return rootView;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// An empty label marks that no menu entry is selected.
		coffee.setSelectedFragment("");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The top back-stack entry is popped first, then OrderFragment is added with a new
		// back-stack entry named after this class. The position is zero-based, so the first slot
		// is sent as 0.
		FragmentManager fm = getActivity().getSupportFragmentManager();
		OrderFragment orderFragment = new OrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("selectedSlot", position);
		orderFragment.setArguments(bundle);
		fm.popBackStackImmediate();
		fm.beginTransaction().addToBackStack(TimeSlotFragment.class.getSimpleName())
				.add(R.id.container, orderFragment).commitAllowingStateLoss();
	}

	@Override
	public void update() {
	}
}
