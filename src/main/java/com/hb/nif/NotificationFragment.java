package com.hb.nif;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hb.coffee.model.PushNotification;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.adapters.NotificationAdapter;

import java.util.List;

public class NotificationFragment extends BaseFragment implements View.OnClickListener{

	private View rootView;
	private Coffee coffee;
	
	private View loadingLayout;
	private ListView listView;
	private TextView txtNoData;
	private List<PushNotification> pushNotifications;
	private NotificationAdapter adapter;
	private String unreadCounnt = "0";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
		    rootView = inflater.inflate(R.layout.fragment_notifications,container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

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

	private void setReferences(View view) {
		txtNoData = (TextView) rootView.findViewById(R.id.txtNoData);
		loadingLayout = (View) rootView.findViewById(R.id.loadingLayout);
		listView = (ListView) rootView.findViewById(R.id.listView1);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
	}

	private void setValues() {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		unreadCounnt = preferences.getString("unread_count", "0");
		
		SharedPreferences.Editor editor = preferences.edit();
	    editor.putString("unread_count", "0");
	    editor.commit();
	    
	    ((HomeActivity) getActivity()).updateNotificationBadge("0");
				
		if(CommonUtil.isNetworkConnected(getActivity())){
			loadingLayout.setVisibility(View.VISIBLE);
	    	new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {			 
					getDataFromServer();			
				}
			}, 300);			
		}else {
	    	setDataFromDB();  
	    }
		NotificationManager nMgr = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();
	}
	
	private void setDataFromDB(){
		new Thread(new Runnable() {			
			@Override
			public void run() {
				pushNotifications = coffee.getMySQLiteHelper(getActivity()).fetchAllNotifications();
				if(getActivity() != null){
					getActivity().runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if(pushNotifications.size() > 0){
								txtNoData.setVisibility(View.GONE);
								adapter = new NotificationAdapter(getActivity(),pushNotifications);
								listView.setAdapter(adapter);	
							}else {
								txtNoData.setVisibility(View.VISIBLE);
							}
						}
					});
				}				
			}
		}).start();	
	}
	
	@Override
	public void update() {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,new IntentFilter("received_notification"));
		Log.e("NotificationFragment", "onResume");
		coffee.setSelectedFragment("Notification");	
	}
	
	@Override
	public void onPause() {
		Log.e("NotificationFragment", "onPause");
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgMenu:
				((HomeActivity) getActivity()).getSlidingMenu().showMenu();
				break;
	
			default:
				break;
		}
	}
	
	private void getDataFromServer() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				pushNotifications = NIFServer.getNotifications(coffee,getActivity());
				NIFServer.readNotifications(coffee,unreadCounnt);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loadingLayout.setVisibility(View.GONE);
							if( pushNotifications.size() > 0 ){
								txtNoData.setVisibility(View.GONE);
								adapter = new NotificationAdapter(getActivity(),pushNotifications);
								listView.setAdapter(adapter);	
							}else {
								txtNoData.setVisibility(View.VISIBLE);
							}
							
							((HomeActivity) getActivity()).updateNotificationBadge("0");
							Log.e("NotificationFragment", "Data refreshed");
						}
					});
				}

			}
		}).start();

	}
	
	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {	
					((HomeActivity) getActivity()).updateNotificationBadge("0");
					getDataFromServer();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
