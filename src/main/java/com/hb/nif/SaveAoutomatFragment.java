/*
 * Shows a vending machine order for confirmation and submits it to the server when the save button
 * is tapped. The order details arrive as string arguments and are shown as the machine name and
 * total. They are then passed unchanged to NIFServer.saveAutomate on a background thread. When the
 * reply's success field is "1", the back stack is cleared and the container is replaced by a
 * receipt fragment that gets the returned OrderHistory.
 */
package com.hb.nif;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

public class SaveAoutomatFragment extends BaseFragment implements
		View.OnClickListener {

	private View rootView;
	private Coffee coffee;
	private View loadingLayout;
	private TextView txtTotal, txtMachineName;
	private Button btnSave;
	private String model;
	private String spotLocation;
	private String status;
	private String price;
	private String paymentMethod = "";
	private String paymentType = "";
	private String transactionId = "";
	private String fee = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception during inflation or setup is only printed, so the method can return a null
		// or partly prepared view.
		try {
			rootView = inflater.inflate(R.layout.fragment_save_aoutomat,
					container, false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		coffee.setSelectedFragment("");
	}

	/**
	 * Order matters: coffee and the argument values must be set before setValues, and the views
	 * must be looked up before listeners and texts are applied.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		getBundleData();
		setReferences(rootView);
		setClickEvents();
		setValues();
	}

	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		coffee = (Coffee) getActivity().getApplication();
	}

	/**
	 * Assumes the fragment was created with an arguments bundle; a missing key sets the matching
	 * field to null, replacing the empty-string default.
	 */
	private void getBundleData() {
		Bundle bundle = getArguments();
		model = bundle.getString("model");
		spotLocation = bundle.getString("spotLocation");
		status = bundle.getString("status");
		price = bundle.getString("price");
		paymentMethod = bundle.getString("paymentMethod");
		paymentType = bundle.getString("paymentType");
		transactionId = bundle.getString("transactionId");
		fee = bundle.getString("fee");
	}
	
	private void setReferences(View view) {
		loadingLayout = rootView.findViewById(R.id.loadingLayout);
		txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
		txtMachineName = (TextView) rootView
				.findViewById(R.id.txtMachineName);
		btnSave = (Button) rootView.findViewById(R.id.btnSave);

	}

	private void setClickEvents() {
		btnSave.setOnClickListener(this);
	}

	private void setValues() {
		// For example, a price of "25" is shown as "25 " followed by the currency symbol string
		// resource.
		txtTotal.setText(price + " " + getResources().getString(R.string.currency_symbol));
		txtMachineName.setText(model);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSave:
			saveAutomate();
			break;
		default:
			break;
		}
	}

	private void saveAutomate() {
		// With no network connection or no attached activity the tap does nothing, and no loading
		// overlay appears.
		if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
			loadingLayout.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final OrderHistory orderHistory = NIFServer
							.saveAutomate(coffee,spotLocation, model,
									status, price, paymentMethod, paymentType,
									transactionId, fee,"");

					// The activity is checked again because the fragment may have been detached
					// while the request ran.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (orderHistory
										.getSuccess().equalsIgnoreCase("1")) {
									CommonUtil
											.clearBackstack(getActivity()
													.getSupportFragmentManager());
									AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
									Bundle bundle = new Bundle();
									bundle.putSerializable("orderHistory",
											orderHistory);
									automaterOrderReceiptFragment
											.setArguments(bundle);

									getActivity()
											.getSupportFragmentManager()
											.beginTransaction()
											.replace(R.id.container,
													automaterOrderReceiptFragment)
											.commit();
								}
								// The overlay is hidden on both outcomes, so after a failed save
								// the user stays on this screen and can tap save again.
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
				}
			}).start();
		}

	}

	@Override
	public void update() {
		
	}

}
