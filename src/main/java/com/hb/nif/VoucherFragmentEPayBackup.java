/*
 * Lets a user enter a voucher amount on a custom keypad, pick a payment method or a stored card
 * from a sliding panel, and pay, then hands the result to ProgressViewFragmentEpayBackup. A stored
 * card is charged directly through SOAP calls: getFeeForAmount asks for the card fee and authorize
 * reserves the total. Other methods either skip payment or open the ePay payment window in the
 * embedded WebView, whose callbacks arrive on resultListener. The chosen method or card is kept in
 * fields and mirrored in default SharedPreferences so setValues can restore it, and each write of
 * one key blanks the other. Network work runs on plain threads and posts UI updates back with
 * runOnUiThread, sharing fields such as ePayFee and transactionId with the main thread.
 */
package com.hb.nif;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.coffee.model.CardSubscription;
import com.hb.coffee.model.PaymentMethod;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.serverutils.EpayRequest;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.utils.Constants;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import eu.epay.library.EpayWebView;
import eu.epay.library.PaymentResultListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class VoucherFragmentEPayBackup extends BaseFragment implements OnClickListener {

	/**
	 * Default preferences; the keys "selectedPaymentMethod" and "selectedCardSubscription" hold
	 * the selection between visits.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * One editor is reused for every write, and each write ends with commit().
	 */
	private SharedPreferences.Editor editor;
	private EditText edtAmount;
	private LinearLayout lnrKeyPad;
	private LinearLayout loadingLayout;
	private View paymentMethodView;
	private LinearLayout lnrMethods, lnrHistory;
	private WebView webView;
	private String tenant;
	private String imei;
	private String model;
	private String spotLocation;
	private String baseURL;
	private String userName;
	private String password;
	/**
	 * Set from the payment window result or from authorize in payWithCard; empty means no
	 * authorized payment.
	 */
	private String transactionId = "";
	private String paymentMethod;
	private String orderId;
	/**
	 * Holds the fee in minor units right after getFeeForCard, and in two-decimal local form after
	 * payWithCard or PaymentAccepted convert it. submitVoucher sends whatever it holds at that
	 * moment.
	 */
	private String ePayFee = "";
	/**
	 * Set once a second digit is typed so the delayed single-digit fee request does nothing;
	 * cleared only when the field becomes empty.
	 */
	private boolean isAlreadyCalculatingFee = false;

	private List<PaymentMethod> methods;
	/**
	 * Stored cards shown in the history list; setValues replaces it with the list held by the
	 * application object.
	 */
	List<CardSubscription> cardSubscriptionsList;
	private TextView txtSelectMethod;
	private PaymentMethod selectedPaymentMethod;
	private CardSubscription selectedCardSubscription;
	private TextView txtSelectMethodFee;
	private ImageView imgCard;
	private TextView textHistoryTitle;
	private Coffee coffee;
	/**
	 * Text before the current edit, captured in beforeTextChanged so onTextChanged can skip
	 * setText calls that leave the value unchanged.
	 */
	private String beforeAmountChange = "";

	/**
	 * Refreshes the card fee as the amount changes, but only while a stored card is selected.
	 */
	TextWatcher edtAmountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				// Skips edits that produce the same text, so re-setting the same value does not
				// start another fee request.
				if (!beforeAmountChange.equalsIgnoreCase("" + s)) {
					Long amount = Long.parseLong("" + s);
					if (selectedCardSubscription != null) {
						// For the first digit the request waits 2000 ms. If a second digit comes
						// first, for example "2" then "5", the else branch sets the flag and
						// fetches the fee for "25", and the delayed runnable for "2" finds the
						// flag set and does nothing.
						if (s.length() == 1) {
							Log.e("Voucher fragment edit text length", s + " " + s.length());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isAlreadyCalculatingFee) {
										Log.e("Voucher fragment isAlreadyCalculatingFee", String.valueOf(s) + " " + s.length() + "" + isAlreadyCalculatingFee);
										new Thread(new Runnable() {
											@Override
											public void run() {
												ePayFee = getFeeForCard();
											}
										}).start();
									} else {
										Log.e("Voucher fragment edit text length", String.valueOf(s) + " " + s.length() + " " + "getInfoNotCalled");
									}
								}
							}, 2000);
						} else {
							// With two or more digits the fee is fetched at once on a worker
							// thread, since getFeeForCard makes a blocking network call.
							isAlreadyCalculatingFee = true;
							Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + " " + isAlreadyCalculatingFee);
							new Thread(new Runnable() {
								@Override
								public void run() {
									ePayFee = getFeeForCard();
								}
							}).start();
						}
					}
				}
			} else {
				// An empty field resets the debounce flag and shows a zero fee for the selected
				// card.
				isAlreadyCalculatingFee = false;
				Log.e("Voucher fragment isAlreadyCalculatingFee", "" + s.length() + "" + isAlreadyCalculatingFee);
				if (selectedCardSubscription != null) {
					txtSelectMethod.setText(selectedCardSubscription.getName());
					txtSelectMethodFee.setText(" (" + getResources().getString(R.string.card_fee) + " " + "0.00 " + getResources().getString(R.string.currency_symbol) + ")");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			beforeAmountChange = "" + s;
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * Variant of the amount watcher that caps the amount at 50 and shows showExtraAmountAlert
	 * above it. Its fee refresh is gated on selectedPaymentMethod rather than the card.
	 */
	TextWatcher edtAmountWatcher50 = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				final Long amount = Long.parseLong("" + s);
				// Above 50 no fee is requested; the alert flag keeps a single dialog open while
				// more digits arrive.
				if (amount > 50) {
					if (!isExtraAmountAlertShown) {
						showExtraAmountAlert();
					}
				} else {
					if (selectedPaymentMethod != null) {
						if (s.length() == 1) {
							Log.e("Voucher fragment edit text length", s + " " + s.length());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (!isAlreadyCalculatingFee) {
										Log.e("Voucher fragment isAlreadyCalculatingFee", String.valueOf(s) + " " + s.length() + "" + isAlreadyCalculatingFee);
										if (amount > 50 && !isExtraAmountAlertShown) {
											showExtraAmountAlert();
										} else {
											new Thread(new Runnable() {
												@Override
												public void run() {
													ePayFee = getFeeForCard();
												}
											}).start();
										}
									} else {
										Log.e("Voucher fragment edit text length", String.valueOf(s) + " " + s.length() + " " + "getInfoNotCalled");
									}
								}
							}, 2000);
						} else {
							isAlreadyCalculatingFee = true;
							Log.e("Voucher fragment isAlreadyCalculatingFee", s + " " + s.length() + " " + isAlreadyCalculatingFee);
							if (amount > 50 && !isExtraAmountAlertShown) {
								showExtraAmountAlert();
							} else {
								new Thread(new Runnable() {
									@Override
									public void run() {
										ePayFee = getFeeForCard();
									}
								}).start();
							}
						}
					}
				}
			} else {
				isAlreadyCalculatingFee = false;
				Log.e("Voucher fragment isAlreadyCalculatingFee", "" + s.length() + "" + isAlreadyCalculatingFee);
				if (selectedCardSubscription != null) {
					txtSelectMethod.setText(selectedCardSubscription.getName());
					txtSelectMethodFee.setText(" (" + getResources().getString(R.string.card_fee) + " " + "0.00 " + getResources().getString(R.string.currency_symbol) + ")");
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Callbacks from the ePay payment window opened by startePay. An accepted payment turns the
	 * result into a new stored card, selects it and submits the voucher.
	 */
	PaymentResultListener resultListener = new PaymentResultListener() {

		@Override
		public void PaymentAccepted(Map<String, String> result) {
			// A second accept callback within 5000 ms of the last handled one is ignored, so a
			// payment submits only one voucher.
			if (SystemClock.elapsedRealtime() - resultCallbackTimeOut < 5000) {

			} else {
				// mis-clicking prevented using the below time difference
				resultCallbackTimeOut = SystemClock.elapsedRealtime();
				Log.e("PaymentMethodFragment", "PaymentAccepted");
				// UI changes are posted to the main thread, and only while the fragment is still
				// attached.
				if (webView != null && getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webView.stopLoading();
							webView.setVisibility(View.GONE);
							if (paymentMethodView.getVisibility() == View.VISIBLE)
								btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
							coffee.setSelectedFragment("");
						}
					});
				}

				// Result amounts arrive in minor units; convertEpayAmountToLocal turns a "txnfee"
				// of "150" into "1.50".
				paymentMethod = CommonUtil.getCardName(result.get("paymenttype"));
				transactionId = result.get("txnid");
				String orderId = result.get("orderid");
				ePayFee = convertEpayAmountToLocal(result.get("txnfee"));
				String amount = convertEpayAmountToLocal(result.get("amount"));
				String subscriptionId = result.get("subscriptionid");
				String cardNo = result.get("cardno");
				String paymentType = result.get("paymenttype");
				String name = CommonUtil.getCardName(paymentType);
				selectedPaymentMethod = null;
				// The paid card becomes the selected stored card, replacing any selected payment
				// method.
				selectedCardSubscription = new CardSubscription();
				selectedCardSubscription.setId(subscriptionId);
				selectedCardSubscription.setCardNo(cardNo);
				selectedCardSubscription.setName(name);
				selectedCardSubscription.setPaymentType(paymentType);
				// The card is added locally, and a new list with the same cards is handed to the
				// application object.
				cardSubscriptionsList.add(selectedCardSubscription);
				coffee.setCardSubscriptions(new ArrayList<>(cardSubscriptionsList));
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						txtSelectMethod.setText(selectedCardSubscription.getName());
						setFeeForSelectedCard();
					}
				});
				// Persists the card id and blanks the method key, so setValues restores this card
				// next time.
				editor.putString("selectedCardSubscription", selectedCardSubscription.getId());
				editor.putString("selectedPaymentMethod", "");
				editor.commit();

				String cardSubscription = subscriptionId + "|" + name + "|" + cardNo + "|" + paymentType;
				paymentMethod = selectedCardSubscription.getName();
				// Submits with the transaction id from the result; submitVoucher reads the amount
				// still shown in edtAmount.
				submitVoucher(result.get("txnid"));
			}
		}

		@Override
		public void PaymentWindowLoaded() {
			// Hides the spinner that startePay shows while the window loads.
			loadingLayout.setVisibility(View.GONE);
			Log.e("PaymentMethodFragment", "PaymentWindowLoaded");
		}

		@Override
		public void PaymentWindowCancelled() {
			// Hides the window and tells the user the card was not saved; no voucher is submitted.
			Log.e("PaymentMethodFragment", "PaymentWindowCancelled");
			if (webView != null) {
				webView.stopLoading();
				webView.setVisibility(View.GONE);
				if (getActivity() != null)
					CommonUtil.showAlertDialog("", getResources().getString(R.string.your_card_was_not_saved_try_again), "OK", -1, "", -1, false, getActivity(), null);
			}
		}

		@Override
		public void PaymentWindowLoading() {
			Log.e("PaymentMethodFragment", "PaymentWindowLoading");
		}

		@Override
		public void Debug(String arg0) {
			Log.e("PaymentMethodFragment", "Debug");
		}

		@Override
		public void ErrorOccurred(int arg0, String arg1, String arg2) {
			// Hides the spinner on error; the WebView stays as it is.
			loadingLayout.setVisibility(View.GONE);
			Log.e("PaymentMethodFragment", "ErrorOccurred");
		}

		@Override
		public void PaymentLoadingAcceptPage() {
			Log.e("PaymentMethodFragment", "PaymentLoadingAcceptPage");
		}
	};

	/**
	 * elapsedRealtime of the last handled PaymentAccepted call, used for the 5000 ms window.
	 */
	private long resultCallbackTimeOut = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_voucher, container, false);
		// Setup errors, such as missing arguments, are printed and the partly set up view is still
		// returned.
		try {
			initComponent(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	/**
	 * Order matters: initialSetUp creates coffee and editor, getBundleData fills model and
	 * spotLocation before setReferences writes them to views, and setReferences finds relCard and
	 * edtAmount before setClickEvents and setValues use them.
	 */
	private void initComponent(View rootView) {
		initialSetUp();
		getBundleData();
		setReferences(rootView);
		setClickEvents(rootView);
		setValues();
	}

	private void initialSetUp(){
		// The hosting activity must be a HomeActivity and its application a Coffee, or these casts
		// throw.
		coffee = (Coffee) getActivity().getApplication();
		coffee.setSelectedFragment("");
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();
		// Placeholder list until setValues swaps in the application's stored cards.
		cardSubscriptionsList = new ArrayList<>();
		((HomeActivity) getActivity()).hideCart();
	}

	private void getBundleData(){
		// Needs arguments set by the caller; with none, getString on the null bundle throws inside
		// onCreateView's try.
		Bundle bundle = getArguments();
		model = bundle.getString("model");
		spotLocation = bundle.getString("spotLocation");
		imei = bundle.getString("imei");
		tenant = bundle.getString("tenant");
		userName = bundle.getString("userName");
		password = bundle.getString("password");
		baseURL = bundle.getString("baseURL");
	}

	/**
	 * Also appends the model to the machine label's layout text, so it is meant to run once per
	 * view.
	 */
	private void setReferences(View rootView) {
		paymentMethodView = rootView.findViewById(R.id.paymentMethodView);
		webView = (WebView) rootView.findViewById(R.id.webViewEpay);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingLayoutVoucher);
		edtAmount = (EditText) rootView.findViewById(R.id.edtAmount);
		lnrKeyPad = (LinearLayout) rootView.findViewById(R.id.lnrKeyPad);
		txtSelectMethod = (TextView) rootView.findViewById(R.id.txtCardName);
		txtSelectMethodFee = (TextView) rootView.findViewById(R.id.txtSelectMethodFee);
		imgCard = (ImageView) rootView.findViewById(R.id.imgCard);
		relCard = (RelativeLayout) rootView.findViewById(R.id.relCard);
		lnrMethods = (LinearLayout) rootView.findViewById(R.id.lnrMethods);
		lnrHistory = (LinearLayout) rootView.findViewById(R.id.lnrHistory);
		textHistoryTitle = (TextView) rootView.findViewById(R.id.textHistoryTitle);
		((TextView) rootView.findViewById(R.id.txtModel)).setText(model);
		((TextView) rootView.findViewById(R.id.txtLocation)).setText(spotLocation);
		((TextView) rootView.findViewById(R.id.txtMachineText)).setText(
				((TextView) rootView.findViewById(R.id.txtMachineText)).getText().toString() + " " + model);
	}

	private void setClickEvents(View rootView) {
		// Tapping the selected-method row opens the sliding payment panel.
		relCard.setOnClickListener(this);
		rootView.findViewById(R.id.imgClear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher's empty branch, which shows a zero fee for a
				// selected card.
				edtAmount.setText("");
			}
		});
		// Only edtAmountWatcher is attached here; edtAmountWatcher50 is not added in this method.
		edtAmount.addTextChangedListener(edtAmountWatcher);
	}

	private void setValues() {
		// Fee text and card icon stay hidden until a stored card with a number is restored or
		// picked.
		txtSelectMethodFee.setVisibility(View.GONE);
		imgCard.setVisibility(View.GONE);
		setupKeyboardLayout();
		// Input type 0 is TYPE_NULL, so digits come from the keypad built in setupKeyboardLayout;
		// the raw text type keeps the field editable by setText and its cursor shown.
		edtAmount.setInputType(0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			edtAmount.setRawInputType(InputType.TYPE_CLASS_TEXT);
		}
		edtAmount.requestFocus();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// A stored method title restores a method only when it matches a cached title
		// case-insensitively; the label shows the stored title even if nothing matches.
		String selectedPaymentMethod = sharedPreferences.getString("selectedPaymentMethod", "");
		if (!selectedPaymentMethod.equalsIgnoreCase("")) {
			methods = coffee.getMySQLiteHelper(getActivity()).fetchPaymentMethods();
			txtSelectMethod.setText(selectedPaymentMethod);
			for (PaymentMethod method1 : methods) {
				if (method1.getTitle().equalsIgnoreCase(selectedPaymentMethod)) {
					this.selectedPaymentMethod = method1;
					break;
				}
			}
		}
		// The stored card id is matched against the application's cards; a match shows its icon
		// and starts a fee lookup.
		cardSubscriptionsList = coffee.getCardSubscriptions();
		String selectedCardSubscription = sharedPreferences.getString("selectedCardSubscription", "");
		if (!TextUtils.isEmpty(selectedCardSubscription) && cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
			for (CardSubscription card : cardSubscriptionsList) {
				if (card.getId().equalsIgnoreCase(selectedCardSubscription)) {
					txtSelectMethodFee.setVisibility(View.VISIBLE);
					imgCard.setVisibility(View.VISIBLE);
					this.selectedCardSubscription = card;
					txtSelectMethod.setText(this.selectedCardSubscription.getName());
					setFeeForSelectedCard();
					break;
				}
			}
		}
	}

	private void setupKeyboardLayout() {
		// Each keypad row must be a LinearLayout, since every child is cast to one.
		for (int i = 0; i < lnrKeyPad.getChildCount(); i++) {
			LinearLayout lnr = (LinearLayout) lnrKeyPad.getChildAt(i);
			for (int j = 0; j < lnr.getChildCount(); j++) {
				// Button is a subclass of TextView, so buttons must be tested first; only
				// non-button text views reach the pay branch.
				if (lnr.getChildAt(j) instanceof Button) {
					Button btn = (Button) lnr.getChildAt(j);
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Appends the key's label and moves the cursor to the end so the next
							// key adds after it.
							edtAmount.setText(edtAmount.getText().toString() + ((Button) v).getText().toString());
							edtAmount.setSelection(edtAmount.getText().toString().length());
						}
					});
				} else if (lnr.getChildAt(j) instanceof TextView) {
					TextView btn = (TextView) lnr.getChildAt(j);
					btn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A selected payment method takes precedence over a stored card; with
							// neither, the dialog's button opens the payment panel.
							if (!edtAmount.getText().toString().equalsIgnoreCase("")) {
								if (selectedPaymentMethod != null) {
									payWithPaymentMethod(selectedPaymentMethod);
								} else if (selectedCardSubscription != null) {
									payWithCard(selectedCardSubscription);
								} else
									CommonUtil.showAlertDialog(getString(R.string.please_note), getString(R.string.you_must_first_select_payment_method), "OK", getActivity().getResources().getColor(R.color.red_vermilion_light), "", -1, false, getActivity(), new OnClickListener() {

										@Override
										public void onClick(View v) {
											showPaymentMethodView();
										}
									});
							} else {
								// An empty amount only shows a notice; no payment starts.
								CommonUtil.showAteaDialog(getString(R.string.please_note), "Tast inn beløpet", -1, getActivity(), true);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the relCard listener is set in this class.
		switch (v.getId()) {
		case R.id.imgMenu:
			((HomeActivity) getActivity()).getSlidingMenu().showMenu();
			break;
		case R.id.relCard:
			showPaymentMethodView();
			break;
		}
	}

	@Override
	public void update() {

	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// Registered in onResume and removed in onPause, so the back-press broadcast is only
			// handled while the fragment is resumed.
			CommonUtil.registerOwnReceiver(getActivity(), onbackclicked, new IntentFilter("OnVoucherFragmentBackpressed"));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(onbackclicked);
		}
	}

	private Handler mhHandler = new Handler();

	/**
	 * Handles the back-press broadcast by closing the payment panel and the payment window,
	 * whichever is showing.
	 */
	private BroadcastReceiver onbackclicked = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mhHandler.post(new Runnable() {
				@Override
				public void run() {
					// Work is posted to mhHandler so the view changes run there rather than inside
					// onReceive.
					if (paymentMethodView.getVisibility() == View.VISIBLE)
						btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
					if (webView.getVisibility() == View.VISIBLE) {
						webView.stopLoading();
						webView.setVisibility(View.GONE);
					}
					coffee.setSelectedFragment("");
				}
			});
		}
	};

	/**
	 * Replaces this fragment with the progress screen, passing credentials, the typed amount,
	 * method name, transaction id, fee and card data as arguments.
	 */
	private void submitVoucher(String transactionId) {
		ProgressViewFragmentEpayBackup progressViewFragment = new ProgressViewFragmentEpayBackup();
		Bundle bundle = new Bundle();
		bundle.putString("imei", imei);
		bundle.putString("tenant", tenant);
		bundle.putString("userName", userName);
		bundle.putString("password", password);
		bundle.putString("baseURL", baseURL);
		// The amount is the text as typed, in whole units, not the minor-unit value sent for
		// payment.
		bundle.putString("amount", edtAmount.getText().toString());
		bundle.putString("model", model);
		bundle.putString("paymentMethod", paymentMethod);
		bundle.putString("spotLocation", spotLocation);
		bundle.putString("transactionId", transactionId);
		bundle.putString("fee", ePayFee);
		// The card is sent as "id|name|cardNo|paymentType" only when a stored card with a number
		// is selected; otherwise both card fields are empty strings.
		if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
			bundle.putString("cardNo", selectedCardSubscription.getCardNo());
			String cardSubscription = selectedCardSubscription.getId() + "|" + selectedCardSubscription.getName() + "|" + selectedCardSubscription.getCardNo() + "|" + selectedCardSubscription.getPaymentType();
			bundle.putString("cardSubscription", cardSubscription);
		} else {
			bundle.putString("cardNo", "");
			bundle.putString("cardSubscription", "");
		}
		progressViewFragment.setArguments(bundle);
		// commitAllowingStateLoss lets the switch happen even after the activity has saved its
		// state, as can occur when a payment result arrives late.
		if (getActivity() != null)
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, progressViewFragment).commitAllowingStateLoss();
	}

	/**
	 * Marks the panel as open in the application, clears both lists and loads the methods off the
	 * main thread.
	 */
	private void showPaymentMethodView() {
		coffee.setSelectedFragment("VoucherFragment");
		lnrMethods.removeAllViews();
		lnrHistory.removeAllViews();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The returned list is overwritten in setPaymentLayout, which reloads methods
					// from the local SQLite helper. On an exception the panel is not opened.
					methods = NIFServer.getPaymentMethods(coffee.getLocationId(), coffee, getActivity(), coffee.getUserId_2());

					setPaymentLayout();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void setPaymentLayout() {
		// Runs on the worker thread started by showPaymentMethodView.
		methods = coffee.getMySQLiteHelper(getActivity()).fetchPaymentMethods();
		if (methods != null && methods.size() > 0) {
			// Merchant id and secret key are taken from the first method only, and only when
			// non-empty, so earlier values stay otherwise.
			if (!TextUtils.isEmpty(methods.get(0).getMerchantId())) {
				coffee.setMerchantId(methods.get(0).getMerchantId());
			}
			if (!TextUtils.isEmpty(methods.get(0).getSecretKey())) {
				coffee.setSecretKey(methods.get(0).getSecretKey());
			}
		}
		// Opens the panel only if it is not already visible, then rebuilds both lists.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (paymentMethodView.getVisibility() != View.VISIBLE)
					btnOpenListRowByClicked(((RelativeLayout) paymentMethodView), Constants.SCREEN_WIDTH, null);
				coffee.setSelectedFragment("VoucherFragment");
				setlayout();
			}
		});
	}

	/**
	 * Builds the method rows and stored-card rows. Delete and select handlers reuse it to redraw
	 * after a change.
	 */
	private void setlayout() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		lnrMethods.removeAllViews();
		if (methods != null && methods.size() > 0) {
			for (int i = 0; i < methods.size(); i++) {
				final PaymentMethod method = methods.get(i);
				// Each row keeps its PaymentMethod in the view tag so the click handler reads the
				// exact method.
				View view = inflater.inflate(R.layout.row_payment_method, null);
				((TextView) view.findViewById(R.id.txtTitle)).setText(method.getTitle());
				view.findViewById(R.id.imgCard).setVisibility(View.GONE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				view.setTag(method);
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Picking a method drops any card selection, hides the fee and icon,
						// closes the panel and persists the method title with the card key
						// blanked.
						selectedPaymentMethod = null;
						selectedCardSubscription = null;
						// a saved card's fee does not go with another method
						ePayFee = "";
						PaymentMethod method = (PaymentMethod) v.getTag();
						selectedPaymentMethod = method;
						txtSelectMethod.setText(method.getTitle());
						txtSelectMethodFee.setText("");
						txtSelectMethodFee.setVisibility(View.GONE);
						imgCard.setVisibility(View.GONE);
						btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
						coffee.setSelectedFragment("");
						editor.putString("selectedPaymentMethod", method.getTitle());
						editor.putString("selectedCardSubscription", "");
						editor.commit();
					}
				});
				lnrMethods.addView(view);
			}
		}
		lnrHistory.removeAllViews();
		// The history list and its title are shown only when stored cards exist.
		if (cardSubscriptionsList != null && cardSubscriptionsList.size() > 0) {
			lnrHistory.setVisibility(View.VISIBLE);
			textHistoryTitle.setVisibility(View.VISIBLE);
			for (int i = 0; i < cardSubscriptionsList.size(); i++) {
				final CardSubscription cardSubscription = cardSubscriptionsList.get(i);
				View view = inflater.inflate(R.layout.row_stored_card, null);
				((TextView) view.findViewById(R.id.txtTitle)).setText(cardSubscription.getName() + "\n" + cardSubscription.getCardNo());
				ImageView imgDelete = (ImageView) view.findViewById(R.id.imgCard);
				imgDelete.setVisibility(View.VISIBLE);
				imgDelete.setImageResource(R.drawable.btn_delete);
				// The delete icon stores the row index. setlayout rebuilds after each successful
				// delete, so the indices stay in step with cardSubscriptionsList.
				imgDelete.setTag(i);
				imgDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						final CardSubscription card = cardSubscriptionsList.get(position);
						final String subscriptionId = card.getId();
						final String name = card.getName();
						final String cardNo = card.getCardNo();
						final String paymentType = card.getPaymentType();
						// The server expects the card as "id|name|cardNo|paymentType", URL-encoded
						// as UTF-8 below.
						final String cardSubscription = subscriptionId + "|" + name + "|" + cardNo + "|" + paymentType;
						CommonUtil.showAlertDialog("", "Er du sikker på at du vil slette kortet?", "Ja takk", getActivity().getResources().getColor(R.color.red_vermilion_light), "Nei takk!", getActivity().getResources().getColor(R.color.gray_boulder), true, getActivity(), new OnClickListener() {
							@Override
							public void onClick(View v) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											if (getActivity() != null)
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														loadingLayout.setVisibility(View.VISIBLE);
													}
												});
											// Runs on a worker thread; the lists change only when
											// the server reports success.
											if (NIFServer.deleteCreditCard(coffee, URLEncoder.encode(cardSubscription, "UTF-8"))) {
												// Removed from both the local list and the
												// application's list.
												cardSubscriptionsList.remove(card);
												coffee.getCardSubscriptions().remove(card);
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Removing the last card or the selected card clears
														// the selection and stored key. Removing any other card
														// leaves the current selection in place.
														if (cardSubscriptionsList.size() == 0 || (selectedCardSubscription != null && selectedCardSubscription.getId().equalsIgnoreCase(card.getId()))) {
															selectedCardSubscription = null;
															editor.putString("selectedCardSubscription", "");
															editor.commit();
															txtSelectMethod.setText(getActivity().getString(R.string.select_payment_method));
															txtSelectMethodFee.setVisibility(View.GONE);
															imgCard.setVisibility(View.GONE);
															txtSelectMethodFee.setText("");
														}
														setlayout();
													}
												});
											}
											// The spinner is hidden whether or not the delete
											// succeeded.
											if (getActivity() != null)
												getActivity().runOnUiThread(new Runnable() {
													@Override
													public void run() {
														loadingLayout.setVisibility(View.GONE);
													}
												});
										} catch (UnsupportedEncodingException e) {
											e.printStackTrace();
										}
									}
								}).start();
							}
						});
					}
				});
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				view.setLayoutParams(params);
				// Row tag holds the card so the click handler selects it directly.
				view.setTag(cardSubscription);
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Picking a card drops any method, starts a fee lookup, closes the panel
						// and persists the card id with the method key blanked.
						selectedPaymentMethod = null;
						selectedCardSubscription = null;
						CardSubscription cardSubscription = (CardSubscription) v.getTag();
						selectedCardSubscription = cardSubscription;
						txtSelectMethod.setText(selectedCardSubscription.getName());
						setFeeForSelectedCard();
						coffee.setSelectedFragment("");
						btnCloseListRowByClicked((RelativeLayout) paymentMethodView, Constants.SCREEN_WIDTH, null);
						editor.putString("selectedPaymentMethod", "");
						editor.putString("selectedCardSubscription", selectedCardSubscription.getId());
						editor.commit();
					}
				});
				lnrHistory.addView(view);
			}
		} else {
			lnrHistory.setVisibility(View.GONE);
			textHistoryTitle.setVisibility(View.GONE);
		}
	}

	/**
	 * The two titles compared here submit at once with an empty transaction id; every other method
	 * opens the payment window.
	 */
	private void payWithPaymentMethod(PaymentMethod method) {
		if (method.getTitle().equalsIgnoreCase("Lønnsfradrag") || method.getTitle().equalsIgnoreCase("Avdeling")) {
			paymentMethod = method.getTitle();
			submitVoucher("");
		} else {
			Log.e("PaymentMethodFragment", "Start ePay");
			startePay();
		}
	}

	/**
	 * Does nothing for a card without a number. Otherwise it shows a Mastercard icon when the name
	 * contains "Master" and a Visa icon in all other cases, then loads the fee in the background.
	 */
	private void setFeeForSelectedCard() {
		if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
			txtSelectMethodFee.setText("");
			txtSelectMethodFee.setVisibility(View.VISIBLE);
			if (selectedCardSubscription.getName().contains("Master")) {
				imgCard.setImageResource(R.drawable.card_master);
			} else {
				imgCard.setImageResource(R.drawable.card_visa);
			}
			imgCard.setVisibility(View.VISIBLE);
			// getFeeForCard also posts its own fee text; this thread then posts the same fee
			// again, for example "150" shown as "1.50".
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String fee = getFeeForCard();
					ePayFee = fee;

					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final String btnPaymentMethod = "(" + getString(R.string.card_fee) + " " + convertEpayAmountToLocal(fee) + " " + getResources().getString(R.string.currency_symbol) + ")";
								txtSelectMethodFee.setText(btnPaymentMethod);
								txtSelectMethodFee.setSelected(true);
							}
						});
				}
			}).start();
		}
	}

	/**
	 * Opens the payment window in the existing WebView for the typed amount, sent in minor units.
	 */
	private void startePay() {
		// The hash covers only merchant number, currency and amount, which must match the values
		// in the data map below.
		String md5Json = md5(getJsonStringHash());
		Map<String, String> data = new HashMap<>();

		data.put("merchantnumber", coffee.getMerchantId());
		data.put("currency", "NOK");
		data.put("amount", getTotalForEpay());
		data.put("windowid", "1");
		data.put("windowstate", "2");
		data.put("paymentcollection", "1");
		data.put("lockpaymentcollection", "0");
		data.put("language", "0");
		data.put("encoding", "UTF-8");
		data.put("instantcapture", "0");
		data.put("instantcallback", "1");
		data.put("ordertext", "Order Text");
		data.put("description", "Order Description");
		data.put("hash", md5Json);
		data.put("subscription", "1");
		data.put("subscriptionname", coffee.getUserName());
		data.put("mailreceipt", "");
		data.put("backgroundcolor", "A7A7A7");
		data.put("declinetext", "decline text");
		data.put("mobile", "1");

		// EpayWebView reports back through resultListener and returns the WebView the window loads
		// into, stored back in the field.
		EpayWebView paymentView = new EpayWebView(resultListener, webView, true, coffee.getSecretKey());

		webView = paymentView.LoadPaymentWindow(data);
		webView.setVisibility(View.VISIBLE);
		coffee.setSelectedFragment("VoucherFragment");
		// The spinner stays until PaymentWindowLoaded or ErrorOccurred hides it.
		loadingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the MD5 digest as lowercase hex, 32 characters, or an empty string if MD5 is
	 * unavailable.
	 */
	public String md5(String s) {
		MessageDigest digest;
		String hash = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			// getBytes() uses the platform's default charset.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			// Masking with 0xFF stops negative bytes from being sign-extended, so a byte of -1
			// becomes "ff".
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(String.format(Locale.US, "%02x", 0xFF & messageDigest[i]));

			hash = hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hash;

	}

	/**
	 * The JSON text is what md5 hashes in startePay.
	 */
	private String getJsonStringHash() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("merchantnumber", coffee.getMerchantId());
			jObject.put("currency", "NOK");
			jObject.put("amount", getTotalForEpay());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final String json = jObject.toString();
		Log.e("json", json);
		return json;
	}

	/**
	 * Turns the typed amount into minor units: "25" becomes "25.00", then "2500". An empty field
	 * throws, which the keypad's non-empty check prevents.
	 */
	private String getTotalForEpay() {
		float test = Float.parseFloat(edtAmount.getText().toString());
		String formatted = String.format(Locale.US, "%.02f", test);
		return formatted.replace(".", "");
	}

	/**
	 * Minor units to two decimals: "2650" becomes 26.50, then "26.50". An empty or null input
	 * returns "".
	 */
	private String convertEpayAmountToLocal(String balance) {
		String amount = "";
		if (!TextUtils.isEmpty(balance)) {
			Float x = Float.parseFloat(balance);
			Float newX = x / 100;
			Log.e("New Amount", "" + String.format(Locale.US, "%.02f", newX));
			amount = String.format(Locale.US, "%.02f", newX);
		}
		return amount;
	}

	/**
	 * Whole or decimal amount to minor units, keeping only the part before the point: "25" becomes
	 * "2500.00", then "2500".
	 */
	private String convertLocalAmountToEpay(String balance) {
		String amount = "";
		if (!TextUtils.isEmpty(balance)) {
			Float x = Float.parseFloat(balance);
			Float newX = x * 100;
			String newString = String.format(Locale.US, "%.02f", newX);
			amount = newString.substring(0, newString.indexOf("."));
		}
		return amount;
	}

	/**
	 * Charges a stored card without the payment window. Offline or detached, it does nothing.
	 */
	private void payWithCard(final CardSubscription cardSubscription) {
		if (getActivity() != null && CommonUtil.isNetworkConnected(getActivity())) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			});
			new Thread(new Runnable() {

				@Override
				public void run() {
					String amount = edtAmount.getText().toString();
					long totalAmount = 0;
					if (!TextUtils.isEmpty(amount)) {
						// Minor units of the typed amount, for example "25" becomes 2500.
						totalAmount = Long.parseLong(convertLocalAmountToEpay(amount));
					}
					// Fetches the fee afresh so the authorized total matches the current amount.
					ePayFee = getFeeForCard();
					if (!TextUtils.isEmpty(ePayFee)) {
						// The fee is in minor units here and is added before being converted for
						// display: 2500 plus a fee of 150 gives 2650, and ePayFee becomes "1.50".
						long ePayFeeNumber = Long.parseLong(ePayFee);
						totalAmount += ePayFeeNumber;
						ePayFee = convertEpayAmountToLocal(ePayFee);
					}
					Log.e("Amount: ", "Fee: " + ePayFee + " TotalAmount: " + totalAmount);
					// ePayFee is empty only when the card has no number; authorize is then skipped.
					// Without a transaction id, an error is shown and no voucher is submitted.
					transactionId = "";
					if (!TextUtils.isEmpty(ePayFee)) {
						// The order id is the current time in milliseconds.
						transactionId = authorize(coffee.getMerchantId(), cardSubscription.getId(), coffee.getSecretKey(), "" + totalAmount, "" + Calendar.getInstance().getTime().getTime(), coffee.getEmail());
					}

					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										loadingLayout.setVisibility(View.GONE);
									}
								});
								// An empty id means authorize failed or was skipped, so an error
								// is shown.
								if (TextUtils.isEmpty(transactionId)) {
									CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), getResources().getString(R.string.ok), -1, "", -1, false, getActivity(), null);
									return;
								}
								paymentMethod = cardSubscription.getName();
								submitVoucher(transactionId);
							}
						});
				}
			}).start();
		}
	}

	/**
	 * Returns the transaction id when the SOAP authorize call reports "true"; otherwise, or on any
	 * exception, returns "".
	 */
	private String authorize(String merchantId, String subscriptionId, String password, String amount, String orderId, String email) {

		String transactionId = "";
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;
		SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/subscription", "authorize");
		Request.addProperty("merchantnumber", merchantId);
		Request.addProperty("subscriptionid", subscriptionId);
		Request.addProperty("pwd", password);
		Request.addProperty("amount", amount);
		Request.addProperty("currency", "578");
		Request.addProperty("instantcapture", "0");
		Request.addProperty("orderid", orderId);
		Request.addProperty("email", email);
		// Keeps the order id last sent for authorization.
		this.orderId = orderId;

		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(Request);

		AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/subscription.asmx");
		aht.debug = true;
		try {
			aht.call("https://ssl.ditonlinebetalingssystem.dk/remote/subscription/authorize", soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
				Log.v("Response", "" + resultsRequestSOAP);
				// The result flag is compared as text, ignoring case.
				if (resultsRequestSOAP.getProperty("authorizeResult").toString().equalsIgnoreCase("true")) {
					transactionId = resultsRequestSOAP.getProperty("transactionid").toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return transactionId;
	}

	/**
	 * Tracks whether the payment panel is closed (true) or open (false).
	 */
	private boolean relMainVisible = true;
	private ObjectAnimator mOpenMenuAnimator;
	private ObjectAnimator mCloseMenuAnimator;
	private int animationWidth;
	private RelativeLayout relCard;

	/**
	 * Slides the panel in along x from imageLayoutWidth to 0 over 400 ms, fading in imgView when
	 * one is given.
	 */
	private void btnOpenListRowByClicked(final RelativeLayout rLayout, int imageLayoutWidth, final ImageView imgView) {
		relMainVisible = false;
		mOpenMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", new float[
				]{imageLayoutWidth, 0});
		mOpenMenuAnimator.setDuration(400);
		AnimatorSet mObjAnimatorSet = new AnimatorSet();
		mObjAnimatorSet.play(mOpenMenuAnimator);
		mOpenMenuAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
				Animation animFadein = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_in);
				if (imgView != null) {
					imgView.startAnimation(animFadein);
					Log.d("Opening animation status", "Start");
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				Log.d("Opening animation status", "Repeat");
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				Log.d("Opening animation status", "ENd");
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});
		mObjAnimatorSet.start();
		// Made visible as the slide starts so it is seen moving in.
		rLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Slides the panel out along x from 0 to imageLayoutWidth over 400 ms.
	 */
	private void btnCloseListRowByClicked(final RelativeLayout rLayout, int imageLayoutWidth, final ImageView imgView) {
		relMainVisible = true;
		mCloseMenuAnimator = ObjectAnimator.ofFloat(rLayout, "x", new float[
				]{0, imageLayoutWidth});
		mCloseMenuAnimator.setDuration(400);
		final AnimatorSet mObjAnimatorSet = new AnimatorSet();
		mObjAnimatorSet.play(mCloseMenuAnimator);
		mCloseMenuAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
				Animation animFadeOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fade_out);
				if (imgView != null) {
					imgView.startAnimation(animFadeOut);
					Log.d("CLosing animation status", "Start");
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
				Log.d("CLosing animation status", "Repeat");
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// Hidden only when the slide ends; until then it stays visible as it moves off
				// screen.
				rLayout.setVisibility(View.GONE);
				Log.d("CLosing animation status", "End");
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		mObjAnimatorSet.start();
		rLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The amount is sent in minor units. For example, "25" becomes "2500", while text containing a
	 * point is passed through and then fails Long.valueOf. Long overflow also throws for
	 * very long inputs.
	 */
	private String getFeeForCard() {
		// Runs on worker threads. Updates ePayFee as a side effect and posts the fee text to the
		// UI.
		String merchantNumber = coffee.getMerchantId();
		String amount = edtAmount.getText().toString();
		if (!TextUtils.isEmpty(amount) && !amount.contains(".")) {
			amount = edtAmount.getText().toString().concat("00");
		}
		String merchantsecretkey = coffee.getSecretKey();
		String cardNumberPrefix = "";
		// The fee lookup uses the first six digits of the stored card number.
		if (selectedCardSubscription != null && !TextUtils.isEmpty(selectedCardSubscription.getCardNo())) {
			cardNumberPrefix = selectedCardSubscription.getCardNo().substring(0, 6);
		}
		long amout = 0;
		if (!TextUtils.isEmpty(amount)) {
			amout = Long.valueOf(amount);
		}
		// Without a card number no request is made; an error dialog is shown and the previous
		// ePayFee is returned.
		if (!TextUtils.isEmpty(cardNumberPrefix)) {
			final String fee = getFeeForAmount(merchantNumber, amout + "", cardNumberPrefix, merchantsecretkey);
			ePayFee = fee;
			if (fee != null && selectedCardSubscription != null)
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							txtSelectMethodFee.setText(" (" +
									getResources().getString(R.string.card_fee) +
									" " + convertEpayAmountToLocal(fee) +
									" " + getResources().getString(R.string.currency_symbol) +
									")");
						}
					});
				}
		} else {
			if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showAlertDialog("", getResources().getString(R.string.there_is_prob_in_payment_try_again), getResources().getString(R.string.ok), -1, "", -1, false, getActivity(), null);
					}
				});
		}
		return ePayFee;
	}

	/**
	 * Asks the payment service for the card fee on an amount in minor units. It returns "0" on
	 * failure, on an exception or when the fragment is detached.
	 */
	private String getFeeForAmount(String merchantNumber, String amount, String cardNumberPrefix, String secretkey) {
		String fee = "0";
		SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		soapEnvelope.encodingStyle = SoapSerializationEnvelope.XSD;
		SoapObject Request = new SoapObject("https://ssl.ditonlinebetalingssystem.dk/remote/payment", "getcardinfo");
		Request.addProperty("merchantnumber", merchantNumber);
		Request.addProperty("cardno_prefix", cardNumberPrefix);
		Request.addProperty("amount", amount);
		Request.addProperty("currency", "578");
		Request.addProperty("pwd", secretkey);
		Request.addProperty("acquirer", "24");

		soapEnvelope.dotNet = true;
		soapEnvelope.setOutputSoapObject(Request);

		AndroidHttpTransport aht = new AndroidHttpTransport("https://ssl.ditonlinebetalingssystem.dk/remote/payment.asmx");
		aht.debug = true;

		try {
			aht.call("https://ssl.ditonlinebetalingssystem.dk/remote/payment/getcardinfo", soapEnvelope);
			if (soapEnvelope.getResponse() != null) {
				SoapObject resultsRequestSOAP = (SoapObject) soapEnvelope.bodyIn;
				Log.v("Response", "" + resultsRequestSOAP);
				final String cardInfoResult = resultsRequestSOAP.getProperty("getcardinfoResult").toString();
				// The fee is read only while the fragment is attached; a rejected lookup logs the
				// error text from EpayRequest.
				if (getActivity() != null) {
					if (cardInfoResult.equalsIgnoreCase("true")) {
						fee = resultsRequestSOAP.getProperty("fee").toString();
					} else {
						String error = EpayRequest.getEPayErrorInfo(
								"https://ssl.ditonlinebetalingssystem.dk/remote/payment",
								merchantNumber,
								resultsRequestSOAP.getProperty("epayresponse").toString()
						);
						Log.e("EPAY ERROR RESPONSE", "" + error);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fee;
	}

	/**
	 * Posts a raw SOAP envelope over HTTP with the given action header and returns the response
	 * body as a string.
	 */
	String CallWebService(String url, String soapAction, String envelope) {
		final DefaultHttpClient httpClient = new DefaultHttpClient();
		// request parameters
		HttpParams params = httpClient.getParams();
		// 10-second connect timeout and 15-second read timeout.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 15000);
		// set parameter
		HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), true);

		// POST the envelope
		HttpPost httppost = new HttpPost(url);
		// add headers
		httppost.setHeader("soapaction", soapAction);
		httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
		String responseString = "";
		try {
			// the entity holds the request
			HttpEntity entity = new StringEntity(envelope);
			httppost.setEntity(entity);

			// Response handler
			ResponseHandler rh = new ResponseHandler() {
				// invoked when client receives response
				public String handleResponse(HttpResponse response)
						throws ClientProtocolException, IOException {

					// get response entity
					HttpEntity entity = response.getEntity();

					// read the response as byte array
					StringBuffer out = new StringBuffer();
					// The body is read whole and decoded with the platform default charset.
					byte[] b = EntityUtils.toByteArray(entity);

					// write the response byte array to a string buffer
					out.append(new String(b, 0, b.length));

					return out.toString();
				}
			};

			// Any exception, including timeouts, is logged and leaves the result empty.
			responseString = httpClient.execute(httppost, rh).toString();
		} catch (Exception e1) {
			Log.v("exception", e1.toString());
		}

		// close the connection
		httpClient.getConnectionManager().shutdown();
		// The connection manager is shut down just above, so each client instance serves one call.
		return responseString;
	}

	/**
	 * True while the over-50 dialog is open, so only one is shown at a time.
	 */
	boolean isExtraAmountAlertShown = false;
	/**
	 * Shows the 50 limit dialog. Pressing OK removes the last digit while the amount exceeds 50,
	 * one digit per dialog: "512" becomes "51", the dialog shows again, then "5".
	 */
	private void showExtraAmountAlert() {
		isExtraAmountAlertShown = true;
		CommonUtil.showAlertDialog("", getResources().getString(R.string.you_can_transfer_max_50_dkk), getResources().getString(R.string.ok), -1, "", -1, false, getActivity(), new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cleared before trimming so the re-check below can open a new dialog.
				isExtraAmountAlertShown = false;
				String amount = edtAmount.getText().toString();
				if (isAmountIsGreater50OrNot()) {
					edtAmount.setText(amount.substring(0, amount.length() - 1));
					// The flag check avoids a second dialog if a text watcher already opened one
					// during setText.
					if (isAmountIsGreater50OrNot() && !isExtraAmountAlertShown)
						showExtraAmountAlert();
				}
			}
		});
	}

	/**
	 * Parses the field as a whole number; an empty field counts as not over 50.
	 */
	private boolean isAmountIsGreater50OrNot() {
		String sAmount = edtAmount.getText().toString();
		if (!TextUtils.isEmpty(sAmount)) {
			Long lAmount = Long.parseLong(sAmount);
			if (lAmount > 50) {
				return true;
			}
		}
		return false;
	}

}
