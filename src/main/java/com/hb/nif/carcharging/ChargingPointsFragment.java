/*
 * Shows the charging points of one charging post and lets the user pick a free point to start
 * charging. The post arrives in the arguments, and the views are wired once in onCreateView. Each
 * onResume schedules setUpLayout, which fetches the socket statuses on a worker thread and then
 * colours and labels up to four point panels on the UI thread. Tapping a panel whose label does
 * not read "Optaget" stores the chosen socket code in the default preferences. It then adds
 * ChargingStartFragment on top of this one, passing the post and the socket.
 */
package com.hb.nif.carcharging;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.model.Location;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;

import java.util.List;

public class ChargingPointsFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout relPoint1, relPoint2, relPoint3, relPoint4;
	private TextView txtPoint1Status, txtPoint2Status, txtPoint3Status, txtPoint4Status;

	/**
	 * Post read from the "ChargingPosts" argument; stays null when the fragment has no arguments,
	 * and then setUpLayout draws nothing.
	 */
	private CarChargingPosts chargingPost;
	private TextView txtChargingStationName;
	private View rootView, loadingLayout;
	private Coffee coffee;
	
	public boolean shouldRefresh = false;
	/**
	 * Sockets of the post; drawBlocks and onClick both read it, so panel taps do nothing until
	 * setUpLayout has assigned it.
	 */
	private List<CarChargingPostSocket> socketList = null;
	private List<Location> locations;
	/**
	 * Written on the worker thread with the status request's result; no shown code reads it
	 * afterwards.
	 */
	private boolean success = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_charging_points, container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * method is used to initialise the fragment using the root view
	 */
	private void initComponent(View rootView) {
		// Order matters: coffee must be set before onResume uses it, and setClickEvents needs the
		// panel views that setRefrences finds.
		initialSetUp();
		getBundleData();
		setRefrences(rootView);
		setClickEvents();
	}

	/**
	 * method is used to perform basic activities
	 */
	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
	}

	/**
	 * used to get data from activity
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			chargingPost = (CarChargingPosts) bundle.getSerializable("ChargingPosts");
		}
	}

	/**
	 * method is used to set reference id's part here
	 */
	private void setRefrences(View rootView) {

		loadingLayout = rootView.findViewById(R.id.loadingLayout);
		txtChargingStationName = (TextView) rootView.findViewById(R.id.txt_charger_station_name);

		txtPoint1Status = (TextView) rootView.findViewById(R.id.txtPointStatus1);
		txtPoint2Status = (TextView) rootView.findViewById(R.id.txtPointStatus2);
		txtPoint3Status = (TextView) rootView.findViewById(R.id.txtPointStatus3);
		txtPoint4Status = (TextView) rootView.findViewById(R.id.txtPointStatus4);
		
		relPoint1 = (LinearLayout) rootView.findViewById(R.id.relPoint1);
		relPoint2 = (LinearLayout) rootView.findViewById(R.id.relPoint2);
		relPoint3 = (LinearLayout) rootView.findViewById(R.id.relPoint3);
		relPoint4 = (LinearLayout) rootView.findViewById(R.id.relPoint4);
	}

	/**
	 * method is used to set click listener on the view here
	 */
	private void setClickEvents() {
		// The menu icon is looked up here rather than kept in a field, since only its click is
		// needed.
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		
		relPoint1.setOnClickListener(this);
		relPoint2.setOnClickListener(this);
		relPoint3.setOnClickListener(this);
		relPoint4.setOnClickListener(this);
	}

	/**
	 * method is used to set layout content here
	 */
	private void setUpLayout() {
		// Runs on every resume, so statuses are fetched again each time the fragment comes back
		// into view.
		if (chargingPost != null) {
			txtChargingStationName.setText(chargingPost.getPostTitle());
			// The list is kept in a field so that onClick can find the socket behind a tapped
			// panel.
			this.socketList = chargingPost.getSocketList();
			// With a null or empty socket list the loading view stays hidden and no request is
			// made.
			if (socketList != null && socketList.size() > 0) {
				// Start a new Thread to get the Post and socket charging status
				Log.e("Socket Charging Status Called to Draw", "Check");
				loadingLayout.setVisibility(View.VISIBLE);
				
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The network call runs off the main thread; the same socket objects are
						// passed in and later read by drawBlocks.
						success = CarChargerRequest.getSocketChargeStatus(coffee, coffee.getCarChargingObject().getTicketCode(), socketList);
						
						// The fragment may be detached by the time the request returns; the UI
						// update is then skipped.
						if(getActivity()!=null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingLayout.setVisibility(View.GONE);
									// drawBlocks runs whether or not the request succeeded, using
									// whatever status each socket object holds.
									drawBlocks();
								}
							});
						}
					}
				}).start();
				
			}
		}
	}
	
	private void drawBlocks() {
		if(getActivity()!=null){
			// Called here from the UI thread, so runOnUiThread runs the block at once rather than
			// queueing it.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
						
						if (socketList!=null && socketList.size() > 0) {
							for (int i = 0; i < socketList.size(); i++) {
								Log.e("Starting Drawing Socket According to Socket Available Status", "Check");
								final CarChargingPostSocket socket = socketList.get(i);
								// Sockets with an empty or null status are skipped, leaving their
								// panel as the layout defines it.
								if (!TextUtils.isEmpty(socket.getSocketStatus())) {
									// Integer.parseInt throws NumberFormatException for a socket
									// number that is not a whole number.
									int socketNo = Integer.parseInt(socket.getSocketNumber());
									// Status "3" (compared case-insensitively) gives the strong
									// background and the "Ledig" label; any other non-empty status
									// gives the pale one and "Optaget". Socket numbers outside 1
									// to 4 change no panel.
									if (socket.getSocketStatus().equalsIgnoreCase("3")) {
										if (socketNo == 1) {
											relPoint1.setVisibility(View.VISIBLE);
											relPoint1.setBackgroundResource(R.drawable.blue_rounded_rect_big);
											txtPoint1Status.setText("Ledig");
										} else if (socketNo == 2) {
											relPoint2.setVisibility(View.VISIBLE);
											relPoint2.setBackgroundResource(R.drawable.blue_rounded_rect_big);
											txtPoint2Status.setText("Ledig");
										} else if (socketNo == 3) {
											relPoint3.setVisibility(View.VISIBLE);
											relPoint3.setBackgroundResource(R.drawable.blue_rounded_rect_big);
											txtPoint3Status.setText("Ledig");
										} else if (socketNo == 4) {
											relPoint4.setVisibility(View.VISIBLE);
											relPoint4.setBackgroundResource(R.drawable.blue_rounded_rect_big);
											txtPoint4Status.setText("Ledig");
										}
									} else {
										if (socketNo == 1) {
											relPoint1.setVisibility(View.VISIBLE);
											relPoint1.setBackgroundResource(R.drawable.blue_pale_rounded_rect_big);
											txtPoint1Status.setText("Optaget");
										} else if (socketNo == 2) {
											relPoint2.setVisibility(View.VISIBLE);
											relPoint2.setBackgroundResource(R.drawable.blue_pale_rounded_rect_big);
											txtPoint2Status.setText("Optaget");
										} else if (socketNo == 3) {
											relPoint3.setVisibility(View.VISIBLE);
											relPoint3.setBackgroundResource(R.drawable.blue_pale_rounded_rect_big);
											txtPoint3Status.setText("Optaget");
										} else if (socketNo == 4) {
											relPoint4.setVisibility(View.VISIBLE);
											relPoint4.setBackgroundResource(R.drawable.blue_pale_rounded_rect_big);
											txtPoint4Status.setText("Optaget");
										}
									}
									Log.e("Finish Drawing Socket According to Socket Available Status", "Check");
									
								}
							}
						}
						
					}
			});
		}
	}
	
	@Override
	public void update() {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// The menu is shown through HomeActivity, so this fragment must be hosted by that
			// activity.
			case R.id.imgMenu:
				((HomeActivity)getActivity()).showMenu();
				break;
			
			case R.id.relPoint1:
				// The panel's current label is used as the busy flag, so a point drawn as
				// "Optaget" ignores taps. For example, with sockets "1" and "2" and only "1"
				// labelled "Optaget", a tap on panel 2 opens socket "2".
				if (socketList!=null && socketList.size()>0 && !txtPoint1Status.getText().toString().equalsIgnoreCase("Optaget")) {
					if (socketList!=null && socketList.size()>0) {
						for (int i = 0; i < socketList.size(); i++) {
							// The match is on the socket number string, not on the position in the
							// list.
							if(socketList.get(i).getSocketNumber().equalsIgnoreCase("1")){
								goToChargingStartFragment(socketList.get(i));
							}
						}
					}
				}
				break;

			case R.id.relPoint2:
				// Requires a non-empty list; the loop below opens socket "2" if present.
				if (socketList!=null && socketList.size()>0 && !txtPoint2Status.getText().toString().equalsIgnoreCase("Optaget")) {
					if (socketList!=null && socketList.size()>0) {
						for (int i = 0; i < socketList.size(); i++) {
							if(socketList.get(i).getSocketNumber().equalsIgnoreCase("2")){
								goToChargingStartFragment(socketList.get(i));
							}
						}
					}
				}
				break;

			case R.id.relPoint3:
				// Requires a non-empty list; the loop below opens socket "3" if present.
				if (socketList!=null && socketList.size()>0 && !txtPoint3Status.getText().toString().equalsIgnoreCase("Optaget")) {
					if (socketList!=null && socketList.size()>0) {
						for (int i = 0; i < socketList.size(); i++) {
							if(socketList.get(i).getSocketNumber().equalsIgnoreCase("3")){
								goToChargingStartFragment(socketList.get(i));
							}
						}
					}
				}
				break;

			case R.id.relPoint4:
				// Requires a non-empty list; the loop below opens socket "4" if present.
				if (socketList!=null && socketList.size()>0 && !txtPoint4Status.getText().toString().equalsIgnoreCase("Optaget")) {
					if (socketList!=null && socketList.size()>0) {
						for (int i = 0; i < socketList.size(); i++) {
							if(socketList.get(i).getSocketNumber().equalsIgnoreCase("4")){
								goToChargingStartFragment(socketList.get(i));
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds the next screen for one socket and remembers that socket's code for later screens.
	 */
	private void goToChargingStartFragment(CarChargingPostSocket socket) {
		ChargingStartFragment chargingStartFragment=new ChargingStartFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("PostData", chargingPost);
		bundle.putSerializable("SocketDetail", socket);
		// commit writes synchronously, so the code is stored before the transaction below runs.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor=sharedPreferences.edit();
		editor.putString("SelectedChargingSocketCode", socket.getSocketCode());
		editor.commit();
		chargingStartFragment.setArguments(bundle);
		// add keeps this fragment beneath the new one, and the back-stack entry lets the back
		// button return here.
		getActivity().getSupportFragmentManager()
		.beginTransaction().setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
				R.anim.enter_from_left, R.anim.exit_to_right).add(R.id.container, chargingStartFragment)
				.addToBackStack(ChargingPointsFragment.class.getSimpleName()).commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this screen as the current one in the shared application object.
		coffee.setSelectedFragment("ChargingPoints");
		// The 300 ms delay puts the status refresh after the resume has finished; the Handler is
		// bound to the main thread's looper.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				setUpLayout();
			}
		},300);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a;
		// While the shared flag is set, a zero-length animation replaces any transition, so
		// fragment changes appear instantly.
		if (FragmentUtils.sDisableFragmentAnimations) {
			a = new Animation() {
			};
			a.setDuration(0);
		}
		else {
			a = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return a;
	}
}
