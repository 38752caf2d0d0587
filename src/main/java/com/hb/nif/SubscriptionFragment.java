/*
 * Shows the subscriptions stored in the local database for the current location as a sorted list,
 * then refreshes them from the server in the background. onCreateView runs initComponent, which
 * binds the application object and views before setValues fills the list. After a 600 ms delay,
 * loadData fetches from the server on a worker thread. When rows come back, it rebuilds the list
 * from the database on the UI thread and hides the loading layout. The subscriptions list and
 * adapter are replaced on every reload, and update() repeats only the database step.
 */
package com.hb.nif;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.Subscription;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.FragmentUtils;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.SubscriptionAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubscriptionFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Assigned in onCreateView; setClickEvents reads this field rather than a parameter, so it
	 * must be set before initComponent runs.
	 */
	private View rootView;
	private Coffee coffee;
	private TextView txtNoData;
	private ListView listView;
	/**
	 * Replaced with a fresh database read on each setDataFromDB call; the adapter is built over
	 * this list.
	 */
	private List<Subscription> subscriptions;
	private SubscriptionAdapter adapter;
	public View loadingLayout;
	/**
	 * Written on the worker thread; only its size is read, since the list itself is always
	 * reloaded from the database.
	 */
	private List<Subscription> newSubscriptions;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any failure while inflating or setting up is only printed, so the method may return a
		// null or partly set-up view.
		try {
			rootView = inflater.inflate(R.layout.fragment_subscription,
					container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * The order matters: coffee and the view fields must exist before setValues reads them through
	 * setDataFromDB.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		setReferences(rootView);
		setClickEvents();
		setValues();
	}

	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
	}

	private void setReferences(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView1);
		txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
	}

	/**
	 * The database contents show at once, and the network fetch is posted to run 600 ms later
	 * through a Handler created on the thread that called onCreateView.
	 */
	private void setValues() {
		setDataFromDB();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					loadData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 600);

	}

	/**
	 * Sorts the rows by ascending getUserSubscribedStatus and builds a new adapter each time. When
	 * the result is null or empty, the list keeps its previous adapter and only the no-data label
	 * is shown.
	 */
	private void setDataFromDB() {
		subscriptions = coffee.getMySQLiteHelper(getActivity())
				.fetchSubscriptions(coffee.getLocationId());

		if (subscriptions != null && subscriptions.size() > 0) {
			Collections.sort(subscriptions, new Comparator<Subscription>() {

				@Override
				public int compare(Subscription lhs, Subscription rhs) {
					return lhs.getUserSubscribedStatus().compareTo(
							rhs.getUserSubscribedStatus());

				}

			});

			adapter = new SubscriptionAdapter(this, subscriptions, coffee);
			listView.setAdapter(adapter);
			txtNoData.setVisibility(View.GONE);
		} else {
			txtNoData.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's label as the selected one in the shared application object.
		coffee.setSelectedFragment("Abonnementer");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void update() {
		// Reloads from the local database only; no network request is made.
		setDataFromDB();
	}

	/**
	 * Fetches subscriptions from the server and reloads the list from the
	 * local database when any were returned.
	 **/
	public void loadData() {
		// When the fragment is detached or offline, nothing runs and the loading layout keeps its
		// current visibility.
		if (getActivity() != null
				&& CommonUtil.isNetworkConnected(getActivity())) {

			new Thread(new Runnable() {
				public void run() {
					try {

						// This blocking server call runs off the UI thread.
						newSubscriptions = NIFServer
								.getSubscriptions(
										((Coffee) getActivity()
												.getApplication()), getActivity());

						// When the server returns no rows, the list is not reloaded; the loading
						// layout is hidden in every case below.
						if (newSubscriptions.size() > 0 && getActivity() != null) {
							// View changes must run on the UI thread, so they are posted there;
							// the list is rebuilt from the database, not from newSubscriptions.
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										loadingLayout.setVisibility(View.GONE);
										setDataFromDB();
										Log.e("Subscriptions Size",
												"" + subscriptions.size());
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// View.post queues the hide on the UI thread, so it runs after success,
						// after an empty result or after an exception.
						loadingLayout.post(new Runnable() {
							@Override
							public void run() {
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Same fetch as loadData but without the finally block, so the loading layout is hidden only
	 * when the server returned rows.
	 */
	public void loadDataFirstTime() {
		if (getActivity() != null
				&& CommonUtil.isNetworkConnected(getActivity())) {

			new Thread(new Runnable() {
				public void run() {
					try {

						newSubscriptions = NIFServer
								.getSubscriptions(
										((Coffee) getActivity()
												.getApplication()), getActivity());

						if (newSubscriptions.size() > 0 && getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									try {
										loadingLayout.setVisibility(View.GONE);
										setDataFromDB();
										Log.e("Subscriptions Size",
												"" + subscriptions.size());
										
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is handled; it opens the host activity's sliding menu.
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		}
	}
	//Disables fragment animations when requested
			@Override
			public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
				Animation animation;
				// When the shared flag is set, an empty animation with zero duration makes the
				// transition instant.
				if (FragmentUtils.sDisableFragmentAnimations) {
					animation = new Animation() {};
					animation.setDuration(0);
				} else {
					animation = super.onCreateAnimation(transit, enter, nextAnim);
				}
				return animation;
			}
}
