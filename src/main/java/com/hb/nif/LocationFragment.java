package com.hb.nif;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hb.coffee.model.Location;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.LocationAdapter;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Class : LocationFragment
 * <p>
 * Purpose : This is the fragment which lists all locations available
 */
public class LocationFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ListView listView;
    private View loadingLayout;
    private Coffee coffee;
    private List<Location> locations;
    private LocationAdapter adapter;
    private boolean isFromMenu = false;

    public boolean shouldRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If inflation fails, rootView stays null and null is returned as the view.
        try {
            rootView = inflater.inflate(R.layout.fragment_location, container, false);
            initComponent(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Method initComponent
     * <p>
     * Purpose : This method is used for initializing all the components to perform
     * particular actions
     *
     * @param rootView
     */
    private void initComponent(View rootView) {
        initialSetUp();
        setReferences(rootView);
        setClickEvents();
        setValues();
    }

    /**
     * Method initialSetUp
     * <p>
     * Purpose : This method is used for doing initial setup
     */
    private void initialSetUp() {
        ((HomeActivity) getActivity()).hideCart();
        // Assumes the application object is a Coffee, and the activity is a HomeActivity.
        coffee = (Coffee) getActivity().getApplication();
    }

    /**
     * Method setReferences
     * <p>
     * Purpose : This method is used for assigning reference for the particular views
     */
    private void setReferences(View rv) {
        // Reads the rootView field, which onCreateView sets before this call, and not the
        // parameter.
        loadingLayout = (View) rootView.findViewById(R.id.loadingLayout);
        listView = (ListView) rootView.findViewById(R.id.listView1);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Method setClickEvents
     * <p>
     * Purpose : This method is used for assigning click events for specific
     * action to perform
     */
    private void setClickEvents() {
        rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
    }

    /**
     * setValues() is used to fetch Locations details from the Server
     */
    private void setValues() {
        // Loading starts 300 ms later on the main thread's looper, after the view is returned.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getDataFromServer();
            }

        }, 300);
    }

    /**
     * Method getDataFromServer
     * <p>
     * Purpose : This method is used to fetch all locations from Server
     * Consume web-service API for it
     */
    private void getDataFromServer() {
        // getActivity() is null once the fragment is detached, so the load is skipped then.
        if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
            loadingLayout.setVisibility(View.VISIBLE);
            new Thread((new Runnable() {

                @Override
                public void run() {
                    // Runs on a worker thread. locations is written here and read on the UI thread
                    // below.
                    locations = NIFServer.getLocations(coffee, getActivity());
                    // Checked again because the fragment may have been detached during the
                    // request.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                loadingLayout.setVisibility(View.GONE);

                                adapter = new LocationAdapter(LocationFragment.this, coffee, locations);
                                listView.setAdapter(adapter);
                            }
                        });
                    }
                }
            })).start();
        } else if (getActivity() != null) {
            try {
                Method m = LocationFragment.class.getDeclaredMethod("getDataFromServer");
                m.setAccessible(true);
                CommonUtil.showNoInternetDialog(m, this, getActivity());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     * Purpose : Override onClick method as a part of OnClickListener
     * implemented on this Fragment
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgMenu:
                // Recorded for onStop, which keeps shouldRefresh only when leaving through the
                // menu.
                isFromMenu = true;
                // The menu opens only after a location has been chosen.
                if (coffee.isLocationSelected()) {
                    ((HomeActivity) getActivity()).showMenu();
                }
                break;
            default:
                break;
        }
    }

    /**
     * @see android.support.v4.app.Fragment#onStop()
     * Purpose : Override onStop method
     */
    @Override
    public void onStop() {
        super.onStop();
        // shouldRefresh is cleared on any stop that did not come from the menu button.
        if (!isFromMenu && shouldRefresh) {
            shouldRefresh = false;
        }
        isFromMenu = false;
    }

    /**
     * @see android.support.v4.app.Fragment#onResume()
     * onResume is is always called after onStart()
     * Even if app is launched for first time
     */
    @Override
    public void onResume() {
        super.onResume();
        // Marks this screen as current while resumed. onPause clears it to "".
        coffee.setSelectedFragment("Location");
    }

    @Override
    public void onPause() {
        super.onPause();
        coffee.setSelectedFragment("");
    }

    @Override
    public void update() {
    }
}
