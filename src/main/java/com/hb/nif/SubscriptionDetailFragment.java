/*
 * Shows one Subscription passed in the arguments under "subscription": its name goes in the title
 * and its content is rendered as HTML in a WebView. The menu icon is hidden, and its click case
 * does nothing.
 */
package com.hb.nif;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hb.coffee.model.Subscription;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

public class SubscriptionDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private View rootView;
	private WebView webView;
	private TextView txtTitle;
	private Subscription subscription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup exceptions, such as those from missing arguments, are only printed, and a null
		// rootView may then be returned.
		try {
			rootView = inflater.inflate(R.layout.fragment_document, container,
					false);
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initComponent(View rootView) {
		initialSetUp();
		getBundleData();
		setReferences(rootView);
		setClickEvents();
		setValues();
	}

	/**
	 * The cast assumes the host is HomeActivity; any other host throws ClassCastException, which
	 * onCreateView catches.
	 */
	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
	}

	private void getBundleData() {
		Bundle bundle = getArguments();
		subscription = (Subscription) bundle.getSerializable("subscription");
	}

	private void setReferences(View view) {
		webView = (WebView) rootView.findViewById(R.id.webView);
		txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
		rootView.findViewById(R.id.imgMenu).setVisibility(View.GONE);
	}

	private void setClickEvents() {
		rootView.findViewById(R.id.imgMenu).setOnClickListener(this);
	}

	private void setValues() {
		txtTitle.setText(subscription.getName());
		// With a null base URL, relative links in the content have no page address to resolve
		// against.
		webView.loadDataWithBaseURL(null, subscription.getContent(),
				"text/html", "UTF-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
		((Coffee) getActivity().getApplication()).setSelectedFragment("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:

			break;
		default:
			break;
		}

	}

	@Override
	public void update() {
		
	}

}
