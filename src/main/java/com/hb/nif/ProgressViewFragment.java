/*
 * Runs one vending-machine payment screen: a progress wheel animates while a worker thread submits
 * a voucher, saves a PENDING order and polls the operation status once a second. When polling ends
 * the wheel is filled. A SUCCESSFUL status plus a saved order with success "1" clears the back
 * stack and opens a receipt; any other outcome shows an error dialog that leads to the QR scanner.
 * Worker threads write orderHistory, isFailed and paymentCaptured, and the UI thread and onResume
 * read them later. Beacon scanning is switched off during setup and back on in onStop or the error
 * dialog.
 */
package com.hb.nif;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.OrderHistory;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.serverutils.XMLParser;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.customviews.ProgressWheel;
import com.splunk.mint.Mint;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Besides the payment flow it holds SOAP helpers for a card fee lookup, a capture and a delete
 * against the payment gateway, and it converts amounts to and from minor units.
 */
public class ProgressViewFragment extends BaseFragment implements View.OnClickListener {
	
	private View rootView;
	private Coffee coffee;
	private OrderHistory orderHistory;
	private ProgressBar mProgressBar;
	ProgressWheel progressWheel;
	/**
	 * Holds the last status seen by the polling loop, copied in after the loop ends; saveAutomate
	 * sends it with the order.
	 */
	private String status;
	
	/**
	 * getBundleData replaces this with the "paymentMethod" argument, so the default only lasts
	 * until then; a missing key leaves the field null.
	 */
	private String paymentMethod = "L%F9ntr%F1k";
	/**
	 * Never reassigned, so both order-saving calls send this fixed payment type.
	 */
	private String paymentType = "Automat";
	private String transactionId = "";
	private String fee = "";
	private String cardSubscription = "";
	
	private String amount;
	private String spotLocation;
	private String model;
	
	private String baseURL;
	private String imei;
	private String tenant;
	private String userName;
	private String password;
	private String ePayOrderId;
	
	private String cardNo;
	
	/**
	 * Static, so all instances share it. initialSetUp resets it to the opening text, and the
	 * polling loop switches it once the machine reports EXECUTING.
	 */
	public static String statusMessage = "Overf\u00f8re penge til automaten!";
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * Animation step counter. It runs from 0 to 358 in the timed loop and is forced to 360 at the
	 * end; divided by 3.6 it gives the percent shown.
	 */
	int progress = 0;
	/**
	 * The polling thread sets this on FAILED or ERROR and sets paymentCaptured on SUCCESSFUL. The
	 * receipt opens only when both read !isFailed && paymentCaptured.
	 */
	boolean isFailed = false;
	boolean paymentCaptured = false;
	boolean running;
	
	/**
	 * Volatile so that the polling thread sees the write made in onDestroy and leaves its loop.
	 */
	private volatile boolean fragmentDestroyed = false;
	
	/**
	 * Fallback screen size. initialSetUp overwrites it from the display metrics before
	 * setReferences sizes the wheel.
	 */
	private int height = 1280;
	private int width = 720;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_progress_view, container, false);
		// Any exception during setup is only printed, so the inflated view is still returned even
		// if setup stopped partway.
		try {
			initComponent();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private void initComponent() {
		// Order matters: initialSetUp reads the screen width that setReferences needs, and
		// getBundleData must fill the request fields before setValues starts the submission.
		initialSetUp();
		getBundleData();
		setReferences();
		setClickEvents();
		setValues();
	}
	
	private void initialSetUp() {
		((HomeActivity) getActivity()).hideCart();
		// The cast to HomeActivity above assumes that host; any other host throws
		// ClassCastException, which onCreateView catches.
		coffee = (Coffee) getActivity().getApplication();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		statusMessage = "Overf\u00f8re penge til automaten!";
		
		if(getActivity() != null)
		{
			// editor is only created here, and onStop and showErrorDialog write through it, so
			// this branch must have run before either of them.
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			editor = preferences.edit();
			// Turns beacon scanning off for the length of the payment; onStop and showErrorDialog
			// set the flag back to true.
			editor.putBoolean("BeaconScanningEnabled", false).commit();
		}
	}

	private void getBundleData() {
		// Expects arguments to be set. Each absent key leaves its field null, and that null goes
		// to the server calls unchanged.
		Bundle bundle = getArguments();
		amount = bundle.getString("amount");
		
		imei = bundle.getString("imei");
		tenant = bundle.getString("tenant");
		userName = bundle.getString("userName");
		password = bundle.getString("password");
		baseURL = bundle.getString("baseURL");
		paymentMethod = bundle.getString("paymentMethod");
		
		model = bundle.getString("model");
		spotLocation = bundle.getString("spotLocation");
		transactionId = bundle.getString("transactionId");
		fee = bundle.getString("fee");
		ePayOrderId = bundle.getString("ePayOrderId");
		
		cardNo = bundle.getString("cardNo");
		cardSubscription = bundle.getString("cardSubscription");
	}

	private void setReferences() {
		mProgressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
		progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressBar);
		
		// Makes the wheel square, each side being the screen width less
		// CommonUtil.dpToPx(activity, 20). For example, a 720-pixel width and a 40-pixel result
		// give 680 by 680.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width - CommonUtil.dpToPx(getActivity(), 20), width - CommonUtil.dpToPx(getActivity(), 20));
		progressWheel.setLayoutParams(params);
	}
	
	private void setClickEvents() {		

	}

	private void setValues() {
		
		// Timed progress that does not depend on the server: 358 steps of about 10 ms fill the
		// wheel in roughly 3.6 seconds. The text tops out at 99% (357 / 3.6 = 99.2, cut to 99)
		// until the real result forces 360.
		Runnable r= new Runnable()
		{
		    @Override
		    public void run() {
		        running=true;
		        while(progress<358)
		        {
                        progressWheel.incrementProgress();
                        progressWheel.setText((int)(progress/3.6)+"%");
		            progress++;
		            try {
		                Thread.sleep(10);
		            } catch (InterruptedException e) {
		                e.printStackTrace();
		            }
		        }
		        running=false;
		    }
		};

		// The animation and the submission start together; submitVoucher returns at once because
		// its network work runs on another thread.
		Thread s=new Thread(r);
		s.start();
		submitVoucher();
       
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the HomeActivity sliding menu for the menu image; every other id is ignored.
		case R.id.imgMenu: ((HomeActivity) getActivity()).getSlidingMenu().showMenu(); break;
		default: break;
		}
	}	

	@Override
	public void onResume() {
		super.onResume();
		// If polling ended successfully while the fragment was paused, the receipt replaces this
		// fragment when it resumes.
		coffee.setSelectedFragment("");
		
		if (!isFailed && paymentCaptured) {
			AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderHistory", orderHistory);
			automaterOrderReceiptFragment.setArguments(bundle);
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, automaterOrderReceiptFragment).commit();
		}
		
	}

	@Override
	public void update() {
	}
	
	private void submitVoucher() {
		
		// Requires a connected network as reported by CommonUtil.isNetworkConnected; otherwise the
		// error dialog appears at once and nothing is sent.
		if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Runs off the main thread because it is a network call. Status polling only
					// starts when an operation id comes back; with an empty id the error dialog
					// is shown.
					final String operationId = NIFServer.submitVoucher(baseURL, imei, amount, tenant, userName, password);
					
					if (!TextUtils.isEmpty(operationId)) {
						
						// Saves a PENDING order carrying the returned operation id before polling
						// starts. The success flag of this saved order later decides whether the
						// receipt can open.
						orderHistory = NIFServer.saveAutomateEPay(coffee, spotLocation, model, "PENDING", amount, paymentMethod, paymentType, transactionId,
								fee, cardSubscription, operationId, ePayOrderId);
						checkForStatus(operationId);
					} else if (getActivity() != null) {
						showMachineDialogWrapper();
					}
				}
			}).start();
			
		} else if (getActivity() != null) {
			showMachineDialogWrapper();
		}

		
	}
	
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so the delayed
	 * invalidate runs there and not on the polling thread.
	 */
	private Handler spinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		    progressWheel.invalidate();
		}
	};
	
	/**
	 * Goes to the UI thread only to start a new worker thread, which polls and then posts the
	 * outcome back to the UI thread. Does nothing if the activity is already gone.
	 */
	private void checkForStatus(final String operationId) {
		try {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// Starts as PENDING, so a loop that never runs because the
									// fragment is already destroyed still stores a status.
									String status = "PENDING";
									
									// Poll the operation status once a second until it finishes or the fragment goes away
									while (true && !fragmentDestroyed) {
										status = NIFServer.getStatus(baseURL, operationId, tenant, userName, password);
										// FAILED or ERROR ends the loop only while the activity is
										// attached; otherwise polling goes on until
										// fragmentDestroyed is set.
										if (status.equalsIgnoreCase("FAILED") || status.equalsIgnoreCase("ERROR")) {
											if (getActivity() != null) {
												isFailed = true;												
												break;
											}
										} else if (status.equalsIgnoreCase("EXECUTING")) {
											// EXECUTING changes the shared status message and asks
											// the wheel to redraw 100 ms later; polling continues.
											statusMessage = "Gj\u00f8r ditt valg p\u00e5 automaten";
											spinHandler.sendEmptyMessageDelayed(0, 100);
										} else if (status.equalsIgnoreCase("SUCCESSFUL")) {
											paymentCaptured = true;
											isFailed = false;
											break;
										}
										// Any other status, such as PENDING, waits a second and
										// polls again.
										Thread.sleep(1000);
									}
									// An exception in the loop, for example from a null status
									// reaching equalsIgnoreCase, is printed and skips this store,
									// but the UI step below still runs.
									ProgressViewFragment.this.status = status;
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Runs after a break, an exception or a destroyed flag alike,
								// provided an activity is still attached.
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											try {
												// Completes the wheel at 360, shown as 100%,
												// whatever the outcome, and hides the linear bar.
												progress = 360;
												progressWheel.setProgress(360);
												progressWheel.setText((int)(progress/3.6)+"%");
												mProgressBar.setVisibility(View.INVISIBLE);
												// The receipt needs a machine that reported
												// SUCCESSFUL and an order saved before polling
												// (success "1"); anything else, a null order or an
												// empty success flag leads to the error dialog.
												if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getSuccess())) {
													
													if (!isFailed && paymentCaptured && orderHistory.getSuccess().equalsIgnoreCase("1")) {
														Mint.logEvent("Vending machine buy complete");
														AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
														Bundle bundle = new Bundle();
														bundle.putSerializable("orderHistory", orderHistory);
														automaterOrderReceiptFragment.setArguments(bundle);
														// Pops everything down to and including the first
														// back-stack entry so the receipt stands alone. An
														// empty back stack makes getBackStackEntryAt throw;
														// the catch below swallows that and no navigation
														// happens. commitAllowingStateLoss lets the replace
														// proceed even after the activity saved its state.
														FragmentManager fm = getActivity().getSupportFragmentManager();
														FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
														fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
														fm.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.container, automaterOrderReceiptFragment).commitAllowingStateLoss();
													} else {
														showMachineDialogWrapper();
													}
												} else {
													showMachineDialogWrapper();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										
									});
								}								
							}
						}).start();;
					};
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turns minor units into a two-decimal string: "2550" becomes 25.5 and then "25.50". Empty or
	 * null input gives "", and non-numeric input throws NumberFormatException. Locale.US keeps the
	 * dot as separator.
	 */
	private String convertEpayAmountToLocal(String amount) {
		String newString = "";
		
		if (!TextUtils.isEmpty(amount)) {
			
			Float x = Float.parseFloat(amount);
			Float newX = x / 100;
			Log.e("New Amount", String.format(Locale.US, "%.02f", newX));
			newString = String.format(Locale.US, "%.02f", newX);
		}
		
		return newString;
	}
	
	/**
	 * Turns a decimal amount into whole minor units. "19.99" times 100 is about 1998.9999 as a
	 * float; formatting to two decimals rounds it to "1999.00", and cutting at the dot leaves
	 * "1999". Locale.US guarantees the dot that indexOf looks for.
	 */
	private String convertLocalAmountToEpay(String amount) {
		String newString = "";
		
		if (!TextUtils.isEmpty(amount)) {
			
			Float x = Float.parseFloat(amount);
			Float newX = x * 100;
			newString = String.format(Locale.US, "%.02f", newX);
			newString = newString.substring(0, newString.indexOf("."));
		}
		
		return newString;
	}
	
	/**
	 * Looks up the fee using the first six card digits, so a cardNo shorter than six characters
	 * throws from substring. Without a card number it shows a payment-problem alert on the UI
	 * thread and returns "0".
	 */
	private String getCardInfo() {

		String merchantNumber = coffee.getMerchantId();
		String fee = "0";
		String merchantsecretkey = coffee.getSecretKey();
		String cardNumberPrefix = "";
		
		if (!TextUtils.isEmpty(cardNo)) {
			cardNumberPrefix = cardNo.substring(0, 6);
		}
		
		if (!TextUtils.isEmpty(cardNumberPrefix)) {
			// The amount goes out in minor units, so "25.5" is sent as "2550".
			fee = getFeeForAmount(merchantNumber, convertLocalAmountToEpay(amount), cardNumberPrefix, merchantsecretkey);
		} else {
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						CommonUtil.showAlertDialog("", 
								getResources().getString(R.string.there_is_prob_in_payment_try_again), "OK",
								-1, "", -1, false, getActivity(), null);	
					}
				});
			}
		}
		
		return fee;
	}
	
	/**
	 * Builds a SOAP 1.1 getcardinfo request with ksoap2 and returns the fee property only when
	 * getcardinfoResult is "true". Any exception, a detached activity or a false result leaves the
	 * fee at "0".
	 */
	private String getFeeForAmount(String merchantNumber, String amount, String cardNumberPrefix, String secretkey) {
		
		String fee = "0";
		
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;
		SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/payment", "getcardinfo");
		Request.addProperty("merchantnumber",merchantNumber);
		Request.addProperty("cardno_prefix",cardNumberPrefix);
		Request.addProperty("amount",amount);
		Request.addProperty("currency","578");
		Request.addProperty("pwd",secretkey);
		Request.addProperty("acquirer", "24");
		
		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(Request);
		
		AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx");
		aht.debug=true;
		try {
			
			aht.call("https://ssl.ditonlinebetalingssystem.dk/remote/payment/getcardinfo", soapEnvelope);
			
			if (soapEnvelope.getResponse() != null) {
				// bodyIn holds the parsed response object, whose properties are read by name
				// below.
				SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
				Log.v("Response", ""+ resultsRequestSOAP);
				
				String cardInfoResult = resultsRequestSOAP.getProperty("getcardinfoResult").toString();
	
				if (getActivity() != null) {
					
					if (cardInfoResult.equalsIgnoreCase("true")) {
						fee = resultsRequestSOAP.getProperty("fee").toString();
					} else {						
						// On a false result the epayresponse code goes to
						// EpayRequest.getEPayErrorInfo, and the resulting text is only logged.
						String error = EpayRequest.getEPayErrorInfo("https://ssl.ditonlinebetalingssystem.dk/remote/payment", merchantNumber, resultsRequestSOAP.getProperty("epayresponse").toString());
						Log.e("EPAY ERROR RESPONSE", ""+ error);
					}
				}
			}
		}

		catch(Exception e){e.printStackTrace();};
		
		return fee;
	}
	
	/**
	 * Shows a non-cancelable success dialog. Its OK button opens the order receipt only when
	 * orderHistory has success "1", after popping the back stack down to and including its first
	 * entry.
	 */
	public void showDialog(View focusView, final Context context) {
		
		final String title = "Yeah det lykkedes!";
		
		final Dialog alertDialog = new Dialog(context, R.style.AlertDialogCustom);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);
		
		TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		
		// Copies the window's current attributes and widens them to full width, so the dialog
		// spans the screen while its height wraps the content.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		if (title != null)
			txtTitle.setText(title);
		
		txtMessage.setText("Din ordre er nu gennemf\u00f8rt.");
		
		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				if (orderHistory != null && !TextUtils.isEmpty(orderHistory.getSuccess())) {
					
					if (orderHistory.getSuccess().equalsIgnoreCase("1")) {
						Mint.logEvent("Order complete");
						FragmentManager fm = getActivity().getSupportFragmentManager();
						Bundle bundle = new Bundle();
						OrderReceiptFragment orderReceiptFragment = new OrderReceiptFragment();
						bundle.putSerializable("orderHistory", orderHistory);
						orderReceiptFragment.setArguments(bundle);
						FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
						fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
						fm.beginTransaction().setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right).replace(R.id.container, orderReceiptFragment).commitAllowingStateLoss();
					}
				} 
			}
		});
		
		TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		// Cancel gets a listener but is hidden, so OK is the only way out.
		btnCancel.setVisibility(View.GONE);
		
		alertDialog.show();
	}
	
	/**
	 * Saves the order with the last polled status and an empty final field, then on success "1"
	 * clears the back stack and opens the receipt. The local orderHistory shadows the field, so
	 * the field keeps its earlier value.
	 */
	private void saveAutomate() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				final OrderHistory orderHistory = NIFServer.saveAutomate(coffee, spotLocation, model, status, amount, paymentMethod, paymentType, transactionId,
						fee, "");

				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {

							if (orderHistory.getSuccess().equalsIgnoreCase("1")) {
								
								CommonUtil.clearBackstack(getActivity().getSupportFragmentManager());
								AutomaterOrderReceiptFragment automaterOrderReceiptFragment = new AutomaterOrderReceiptFragment();
								Bundle bundle = new Bundle();
								bundle.putSerializable("orderHistory", orderHistory);
								automaterOrderReceiptFragment.setArguments(bundle);
								getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, automaterOrderReceiptFragment).commit();
							}
						}
					});
				}
			}
		}).start();
		
		
	}
	
	/**
	 * Posts showErrorDialog to the UI thread because worker threads call it. It dereferences
	 * getActivity, which is why the callers check for an activity first.
	 */
	private void showMachineDialogWrapper() {
		
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showErrorDialog();
			}
		});
	}
	
	/**
	 * Does the same as showMachineDialogWrapper: posts the error dialog to the UI thread.
	 */
	private void showPaymentCaptureFailDialog() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showErrorDialog();				
			}
		});	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Turns beacon scanning back on whenever the fragment stops, including when the receipt or
		// QR screen replaces it.
		editor.putBoolean("BeaconScanningEnabled", true).commit();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		// Set before the superclass call. The polling loop exits at its next check, at most about
		// one sleep plus one status request later.
		fragmentDestroyed = true;
		super.onDestroy();
	}
	
	/**
	 * Must run on the UI thread with an activity attached. It turns beacon scanning back on first,
	 * then shows a non-cancelable dialog whose only button leads to the QR scanner.
	 */
	public void showErrorDialog() {
		
		editor.putBoolean("BeaconScanningEnabled", true).commit();

		final Dialog alertDialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
		alertDialog.setCancelable(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.layout_alert);
		
		TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
		TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = alertDialog.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		
		txtTitle.setText("Oooops");
		txtMessage.setText(getString(R.string.something_ent_sadly_wrong_and_your_purchase_has_canceled));
		
		TextView btnOK = (TextView) alertDialog.findViewById(R.id.btnOK);
		btnOK.setText("OK");
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				showQRCode();
			}
		});
		
		TextView btnCancel = (TextView) alertDialog.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.GONE);
		
		alertDialog.show();
	}
	
	private void showQRCode() {
		
		// Waits 300 ms after the dialog closes, then clears the back stack and puts the scanner in
		// the container. The new Handler binds to the calling thread's looper, which is the UI
		// thread when called from the OK button.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {

				QRCodeScannerFragment QRCodeScannerFragment = new QRCodeScannerFragment();
				FragmentManager fm = getActivity().getSupportFragmentManager();
				CommonUtil.clearBackstack(fm);
				fm.beginTransaction().replace(R.id.container, QRCodeScannerFragment).commit();
			}
		}, 300);
		
	}
	
	/**
	 * Captures the transaction for the order total plus fee in minor units: total "25.0" and fee
	 * "1.5" give "26.5" and then "2650". An empty total or fee counts as 0, and orderHistory must
	 * be set. Returns true only when captureResult is "true".
	 */
	private boolean ePayCapture(String amount) {
		boolean success = false;
		
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	            + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
	            + "<soap:Body>"
	            + "<capture xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n"
	            + "<merchantnumber>%s</merchantnumber>\n"
	            + "<transactionid>%s</transactionid>\n"
	            + "<amount>%s</amount>\n"
	            + "<pwd>%s</pwd>\n"
	            + "</capture>"
	            + "</soap:Body>"
	            + "</soap:Envelope>";
	    
		double dAmount = 0;
		double dFee = 0;
		
		if (!TextUtils.isEmpty(orderHistory.getTotalAmount())) {
			dAmount = Double.parseDouble(orderHistory.getTotalAmount());
		}
		
		if (!TextUtils.isEmpty(orderHistory.getFee())) {
			dFee = Double.parseDouble(orderHistory.getFee());
		}
		
		String totalAmount = convertLocalAmountToEpay(""+(dAmount + dFee));
		
		// Argument order must match the %s placeholders: merchant number, transaction id, amount,
		// ePay secret key.
		String requestEnvelope = String.format(envelope, coffee.getMerchantId(), transactionId, totalAmount, coffee.getSecretKey());
		
		String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL", "https://ssl.ditonlinebetalingssystem.dk/remote/payment/capture", requestEnvelope);
		Log.e("Result", result);
		
		XMLParser parser = new XMLParser();
	    Document doc = parser.getDomElement(result);
	    
	    NodeList nl = doc.getElementsByTagName("captureResponse");
	    
	    // Only the first captureResponse element is read. Success depends on captureResult alone,
	    // while pbsResponse and epayresponse are only logged.
	    Element e = (Element) nl.item(0);
	    
	    String captureResult = parser.getValue(e, "captureResult");
	    String pbsResponse = parser.getValue(e, "pbsResponse");
	    String ePayResponse = parser.getValue(e, "epayresponse");
	    
	    Log.e("Capture Result", captureResult);
	    Log.e("pbsResponse", pbsResponse);
	    Log.e("ePayResponse", ePayResponse);
	    
	    if (captureResult.equalsIgnoreCase("true")) {	    	
	    	success = true;
	    }
	    
	    return success;
	}
	
	/**
	 * Deletes the transaction using a raw envelope built the same way as in ePayCapture. Returns
	 * true only when deleteResult is "true"; epayresponse is only logged.
	 */
	private boolean ePayDelete() {
		boolean success = false;
		
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	            + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
	            + "<soap:Body>"
	            + "<delete xmlns=\"https://ssl.ditonlinebetalingssystem.dk/remote/payment\">\n"
	            + "<merchantnumber>%s</merchantnumber>\n"
	            + "<transactionid>%s</transactionid>\n"
	            + "<pwd>%s</pwd>\n"
	            + "</delete>"
	            + "</soap:Body>"
	            + "</soap:Envelope>";
	    
		// Argument order must match the %s placeholders: merchant number, transaction id,
		// ePay secret key.
		String requestEnvelope = String.format(envelope, coffee.getMerchantId(), transactionId, coffee.getSecretKey());
		
		String result = CallWebService("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx?WSDL", "https://ssl.ditonlinebetalingssystem.dk/remote/payment/delete", requestEnvelope);
		
		Log.e("Result", result);
		
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(result);
		
		NodeList nl = doc.getElementsByTagName("deleteResponse");
		
		Element e = (Element) nl.item(0);
		
		String deleteResult = parser.getValue(e, "deleteResult");
		String ePayResponse = parser.getValue(e, "epayresponse");
		
		Log.e("deleteResult", deleteResult);
		Log.e("ePayResponse", ePayResponse);
		
		if (deleteResult.equalsIgnoreCase("true")) {	    	
	    	success = true;
	    } 
		
		return success;
	}
	
	/**
	 * POSTs a prepared SOAP envelope with the given SOAPAction header and returns the response
	 * body as a string. It returns "" on any failure, including the 10 s connect and 15 s read
	 * timeouts. Each call makes a fresh client and shuts it down afterwards.
	 */
	String CallWebService(String url, String soapAction, String envelope){
	    final DefaultHttpClient httpClient = new DefaultHttpClient();
	    // request parameters
	    HttpParams params = httpClient.getParams();
	    HttpConnectionParams.setConnectionTimeout(params, 10000);
	    HttpConnectionParams.setSoTimeout(params, 15000);
	    // set parameter
	    HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

	    // POST the envelope
	    HttpPost httppost = new HttpPost(url);
	    // add headers
	    httppost.setHeader("soapaction", soapAction);
	    httppost.setHeader("Content-Type", "text/xml; charset=utf-8");

	    String responseString ="";
	    try 
	    {
	        // the entity holds the request
	         HttpEntity entity = new StringEntity(envelope);
	        httppost.setEntity(entity);
	        ResponseHandler rh = new ResponseHandler() {
	        	
	            @Override
	            public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	                HttpEntity entity = response.getEntity();
	                StringBuffer out = new StringBuffer();
	                byte[] b = EntityUtils.toByteArray(entity);
	                // The body bytes are decoded with the platform default charset.
	                out.append(new String(b, 0, b.length));
	                return out.toString();
	            }
	        };
	        // execute returns the handler's String, so toString just yields it.
	        responseString = httpClient.execute(httppost, rh).toString();
	    } catch(Exception e) {
	        Log.v("exception",e.toString());
	    }

	    // Shutting down the connection manager releases the connections of this one-off client
	    // before returning.
	    httpClient.getConnectionManager().shutdown();
	    return responseString;
	}	
	
}
