/*
 * Shows a list of car charging posts near the device and opens the charging points of the post the
 * user taps. On each resume, a fetch is scheduled 300 ms later. The fetch reads the GPS position
 * and requests the posts on a background thread, then asks for each post's socket status. It then
 * switches to the UI thread to save the ticket details in the default shared preferences and bind
 * the list adapter. The application-wide Coffee object carries the results between these steps:
 * its charging object marks success and its message is shown on failure.
 */
package com.hb.nif.carcharging;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hb.coffee.model.CarChargingPosts;
import com.hb.coffee.serverutils.CarChargerRequest;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.HomeActivity;
import com.hb.nif.R;
import com.hb.nif.adapters.ChargingStationAdapter;

import java.lang.reflect.Method;
import java.util.List;

public class ChargingStationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView, loadingLayout;
	private ImageView imgMenu;
	private Coffee coffee;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private ListView listView;
	private ChargingStationAdapter adapter;
	/**
	 * Assigned on the UI thread together with the adapter built from it, so row i of the list is
	 * always entry i here.
	 */
	private List<CarChargingPosts> carChargingPostsList;
	public boolean shouldRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try {
			rootView = inflater.inflate(R.layout.fragment_charging_stations,
					container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	/**
	 * Order matters: initialSetUp supplies coffee and the editor, and setRefrences must fill
	 * imgMenu and listView before setClickEvents uses them.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		setRefrences(rootView);
		setClickEvents();
	}

	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// A single editor is shared by the fetch callback and the item click; each of them commits
		// its own writes.
		editor = sharedPreferences.edit();
	}

	private void setRefrences(View rootView) {
		imgMenu = (ImageView) rootView.findViewById(R.id.imgMenu);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
		imgMenu.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void getDataFromServer() {
		// Runs on the main thread, since onResume posts this call through a Handler, so the
		// spinner appears before the background work starts.
		loadingLayout.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getActivity is checked here and again after the network call, because the
				// fragment may be detached while the thread is running.
				if (getActivity() != null
						&& CommonUtil.isNetworkConnected(getActivity())) {

					double[] ltlg = CommonUtil.getGPS(getActivity());

					// The first two GPS entries are narrowed to float and passed to the request in
					// that order.
					float lt = (float) ltlg[0];
					float lg = (float) ltlg[1];

					final List<CarChargingPosts> posts = CarChargerRequest
							.loginCarChargingUserTicket(coffee, lt, lg);

					// Success is judged by the charging object being present after the request.
					// The socket statuses are then fetched on this worker thread, before the UI is
					// updated.
					if (coffee.getCarChargingObject() != null) {
						setSocketStatus(posts);
					}

					if (getActivity() != null) {

						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								// The ticket code and start time are saved for later screens only
								// on success; on failure the loading layout is hidden and the
								// message dialog is shown.
								if (coffee.getCarChargingObject() != null) {
									editor.putString(
											"LoginTicketCode",
											coffee.getCarChargingObject()
													.getTicketCode());
									editor.putString(
											"LoginTicketSessionStartTime",
											coffee.getCarChargingObject()
													.getTicketStartTime());
									editor.commit();

									carChargingPostsList = posts;
									adapter = new ChargingStationAdapter(
											ChargingStationFragment.this,
											coffee, carChargingPostsList);
									listView.setAdapter(adapter);
									loadingLayout.setVisibility(View.GONE);
								} else {
									loadingLayout.setVisibility(View.GONE);
									CommonUtil.showAteaDialog(
											coffee.getMessage(),
											-1,
											getActivity(), true);
								}
							}
						});
					}
				} else if (getActivity() != null) {
					// With no network, the user gets a retry dialog holding this method by
					// reflection; the lookup is by name only, so renaming the method silently
					// drops the dialog.
					Method m;
					try {
						m = ChargingStationFragment.class.getDeclaredMethod("getDataFromServer");
						m.setAccessible(true);
						CommonUtil.showNoInternetDialog(m,
								ChargingStationFragment.this, getActivity());
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void setSocketStatus(List<CarChargingPosts> posts) {
		// A null or empty list makes no calls. For 3 posts, 3 status requests run one after
		// another, each with the same ticket code and that post's socket list.
		if (posts != null && posts.size() > 0) {
			for (int i = 0; i < posts.size(); i++) {
				CarChargerRequest.getSocketChargeStatus(coffee,
						coffee.getCarChargingObject().getTicketCode(),
						posts.get(i).getSocketList());
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		ChargingPointsFragment chargingPointsFragment = new ChargingPointsFragment();
		Bundle bundle = new Bundle();
		// The post goes to the next screen as a Serializable argument, while its title and code
		// are also saved in preferences.
		bundle.putSerializable("ChargingPosts", carChargingPostsList.get(position));
		editor.putString("SelectedChargingPostTitle", carChargingPostsList.get(position).getPostTitle());
		editor.putString("SelectedChargingPostCode", carChargingPostsList.get(position).getPostCode());
		editor.commit();
		chargingPointsFragment.setArguments(bundle);
		// The new fragment is added over this one rather than replacing it, and it is pushed on
		// the back stack under this class's simple name. The four animations cover enter, exit and
		// their reverse on pop.
		getActivity().getSupportFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.anim.enter_from_right,
						R.anim.exit_to_left, R.anim.enter_from_left,
						R.anim.exit_to_right)
				.add(R.id.container, chargingPointsFragment)
				.addToBackStack(ChargingStationFragment.class.getSimpleName())
				.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).showMenu();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		coffee.setSelectedFragment("ChargingStations");

		// Because this runs on every resume, coming back from the charging points screen reloads
		// the list.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getDataFromServer();
			}
		}, 300);
	}

	@Override
	public void update() {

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
		Animation animation;
		// A shared static flag can turn transitions off: a zero-duration Animation makes the
		// change instant, and otherwise the default animation is used.
		if (FragmentUtils.sDisableFragmentAnimations) {
			// Create an animation that lasts 0 seconds, i.e. do not animate
			Animation a = new Animation() {
			};
			a.setDuration(0);
			animation = a;
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}
		return animation;
	}
}
