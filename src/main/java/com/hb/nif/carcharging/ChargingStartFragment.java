/*
 * Asks the user to confirm starting a charge on the chosen socket, then runs the start sequence in
 * the background. The post and socket come from the arguments set by ChargingPointsFragment.
 * Pressing start shows a loading view. A worker thread then calls three charger requests in turn,
 * each only if the previous one succeeded. On full success the back stack is cleared and
 * ChargingStopFragment replaces the container; on any failure an error dialog is shown.
 */
package com.hb.nif.carcharging;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.model.CarChargingPostSocket;
import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.customviews.AnalogChronometer;

public class ChargingStartFragment extends BaseFragment implements View.OnClickListener {
	private Button btnStart;
	private TextView txtDescription;
	private AnalogChronometer customClock;
	int progress = 0;
	boolean running;
	boolean isFailed = false;
	boolean paymentCaptured = false;
	private View rootView;
	private LinearLayout loadingLayout;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private CarChargingPostSocket socket;
	private CarChargingPosts post;
	private Coffee coffee;
	/**
	 * Holds the result of the latest step in the start sequence; written on the worker thread and
	 * read in the UI callbacks.
	 */
	private boolean success = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_charging_start, container, false);
			initComponent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initComponent() {
		// setRefrences reads post and socket, so getBundleData must run first.
		initialSetUp();
		getBundleData();
		setRefrences();
		setClickEvents();
	}

	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
		// The preferences editor is prepared here, but no shown code writes through it.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();
	}

	/**
	 * used to get data from activity
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			socket = (CarChargingPostSocket) bundle.getSerializable("SocketDetail");
			post = (CarChargingPosts) bundle.getSerializable("PostData");
		}
	}

	/**
	 * method is used to set reference id's part here
	 */
	private void setRefrences() {
		txtDescription = (TextView) rootView.findViewById(R.id.txtDescription);
		// The HTML description embeds the post title and socket number in bold; it needs non-null
		// post and socket arguments.
		String description = "Du er i ferd med å starte en kostnad på ladestasjonen <b>\""+ post.getPostTitle() + "\"</b> Husk at du må bruke <b>\"lading " + socket.getSocketNumber() + "\"</b>";
		txtDescription.setText(Html.fromHtml(description));
		btnStart = (Button) rootView.findViewById(R.id.btnStart);
		customClock = (AnalogChronometer) rootView.findViewById(R.id.chronometer);
		// The clock starts as soon as the view is built, before the user presses start.
		customClock.start();
		loadingLayout=(LinearLayout) rootView.findViewById(R.id.loadingLayout);
	}

	/**
	 * method is used to set click listener on the view here
	 */
	private void setClickEvents() {
		
		// Only the start button gets this listener, so the imgMenu case in onClick is reached only
		// if another caller sets it.
		btnStart.setOnClickListener(this);
	}

	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.imgMenu:
				((HomeActivity) getActivity()).getSlidingMenu().showMenu();
				break;
			case R.id.btnStart:
				getPermission();
				break;

			default:
				break;
		}
	}

	private void getPermission() {
		// The loading view stays visible until one of the UI callbacks below hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Step one asks the charger for permission; a false result stops the sequence with
				// a fixed message.
				success = CarChargerRequest.getSocketChargeStartPermission(coffee, coffee.getCarChargingObject().getTicketCode(),socket.getSocketCode());
				if (success) {
					// Step two reports the granted permission back; it is reached only when step
					// one succeeded.
					success=CarChargerRequest.updateSocketChargeStartPermissionStatus(coffee, coffee.getCarChargingObject().getTicketCode(),socket.getSocketCode(),success);
					if (success) {
						// The activity is captured on the UI thread before the worker starts.
						success=CarChargerRequest.callStartCarChargingLocalWS(socket,post,coffee,activity);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
								// The loading view is hidden first, and the dialog or navigation
								// is skipped once the fragment is detached.
								if (getActivity() == null) {
									return;
								}
								if (success) {
									goToChargingStopFragment();
								}else{
									// For a failure in the last step, the dialog shows the message
									// held by the application object rather than a fixed text.
									CommonUtil.showAteaDialog(coffee.getMessage(), -1, getActivity(), true);
								}
							}
						});
					}else{
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
								if (getActivity() == null) {
									return;
								}
								CommonUtil.showAteaDialog("Received no response from the car charger module.", -1, getActivity(), true);
							}
						});
					}
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
							if (getActivity() == null) {
								return;
							}
							CommonUtil.showAteaDialog("Received no response from the car charger module.", -1, getActivity(), true);
						}
					});
				}
			}
		}).start();
	}
	
	
	private void goToChargingStopFragment(){
		// The stop screen receives the same post and socket that this screen was given.
		ChargingStopFragment stopFragment=new ChargingStopFragment();
		Bundle bundle=new Bundle();
		bundle.putSerializable("PostData", post);
		bundle.putSerializable("SocketDetail", socket);
		stopFragment.setArguments(bundle);
		// The flag stays true after this method, and both fragments' onCreateAnimation read it, so
		// this pop and replace happen without visible animation.
		FragmentUtils.sDisableFragmentAnimations = true;
		// 1 pops the whole back stack inclusively
		getActivity().getSupportFragmentManager().popBackStackImmediate(null, 1);
		// replace, after the pop, leaves the stop screen alone in the container with no back entry
		// to this screen or the points list.
		getActivity().getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
						R.anim.exit_to_right)
				.replace(R.id.container, stopFragment).commit();
	}
	

	@Override
	public void update() {

	}

	@Override
	public void onResume() {
		super.onResume();
		coffee.setSelectedFragment("ChargingStart");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation a;
		// Same switch as in ChargingPointsFragment: while the shared flag is set, a zero-duration
		// animation replaces the default transition.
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
