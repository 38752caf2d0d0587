/*
 * Shows the signed-in user's profile and, for local logins, lets the user edit and save it. On
 * creation the fragment reads the login mode from default preferences and loads the stored
 * profile, locations and firms. Local logins with a network fetch a field list from the server on
 * a worker thread, then build a dynamic form on the UI thread: fields are put in a fixed order and
 * mandatory placeholders are recorded. Otherwise a static read-only form is filled from
 * application state. The menu button, or a back-press broadcast while resumed, either opens the
 * menu or validates the dynamic form, posts it to the server and copies the saved values into
 * application state and preferences.
 */
package com.hb.nif;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.model.Company;
import com.hb.coffee.model.Field;
import com.hb.coffee.model.Location;
import com.hb.coffee.model.Profile;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.coffee.utils.Log;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private EditText edtUserName, edtName, edtPassword, edtFirma, edtSalary,
			edtDepartment, edtJobTitle, edtEmail, edtMobile, edtLocation;
	private View viewName, viewEmail, viewJobTitle, viewFirma, viewMobile,
			viewUsername, viewDepartment, viewPassword, viewSalary;
	private View loadingLayout;
	private LinearLayout lnrFormStatic;
	private LinearLayout lnrFormDynamic;
	/**
	 * Read from the "isLoginLocal" preference in initialSetUp; it picks the editable dynamic form
	 * over the read-only static one and decides what the menu button does.
	 */
	private boolean isLocalLogin = false;
	private Coffee coffee;
	private List<Field> fields;
	private List<Location> locations;
	private List<Company> companies;
	private Profile profile;
	/**
	 * Starts as the stored profile's location id and is overwritten when a location is picked in
	 * the dialog.
	 */
	private String selectedLocationId = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_profile, container, false);
		// Must run before the branch below, because it sets isLocalLogin, the view references and
		// the profile that setValues reads.
		initComponents(view);

		if (isLocalLogin) {
			if (CommonUtil.isNetworkConnected(getActivity())) {
				// The server call runs off the main thread; its result is stored in fields and
				// only used on the UI thread afterwards.
				new Thread(new Runnable() {
					@Override
					public void run() {
						fields = NIFServer.getProfileFieldDetails(coffee);

						// The fragment may have been detached while the request was running, so
						// the UI update is skipped when there is no activity.
						if (getActivity() != null) {
							getActivity().runOnUiThread(new Runnable() {
								public void run() {

									// A null result leaves the layout's default form showing
									// instead of building an empty dynamic form.
									if (fields != null) {
										createLayout();
									}
								}
							});
						}
					}
				}).start();
			} else {
				// Without a network the form is only filled and locked; the static/dynamic
				// container visibility is left as the layout defines it.
				setValues();
				setAllEditTextDisabled();
			}
		} else {
			setAllEditTextDisabled();
			lnrFormStatic.setVisibility(View.VISIBLE);
			lnrFormDynamic.setVisibility(View.GONE);
			edtSalary.setVisibility(View.GONE);
			viewSalary.setVisibility(View.GONE);
			setValues();
		}

		return view;
	}

	private void initComponents(View view) {
		// Sets coffee and the login flag, which the lines below and onCreateView depend on, so it
		// must come first.
		initialSetUp();
		setReferences(view);
		setClickEvents(view);

		profile = LocalStorage.getInstance(getActivity()).getUserInfo();
		selectedLocationId = profile.getLocationId();
		locations = coffee.getMySQLiteHelper(getActivity()).fetchAllLocations();
		companies = coffee.getMySQLiteHelper(getActivity()).fetchAllFirms();
	}

	private void initialSetUp() {
		coffee = (Coffee) getActivity().getApplication();
		((HomeActivity) getActivity()).hideCart();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = sharedPreferences.edit();
		isLocalLogin = sharedPreferences
				.getBoolean("isLoginLocal", false);
	}

	/*
	 * Find references to views
	 */
	private void setReferences(View view) {
		lnrFormStatic = (LinearLayout) view.findViewById(R.id.lnrFormStatic);
		lnrFormDynamic = (LinearLayout) view.findViewById(R.id.lnrFormDynamic);
		loadingLayout = view.findViewById(R.id.loadingLayout);

		edtUserName = (EditText) view.findViewById(R.id.edtUserName);
		edtName = (EditText) view.findViewById(R.id.edtName);
		edtPassword = (EditText) view.findViewById(R.id.edtPassword);
		edtFirma = (EditText) view.findViewById(R.id.edtFirma);
		edtSalary = (EditText) view.findViewById(R.id.edtSalary);
		edtDepartment = (EditText) view.findViewById(R.id.edtDepartment);
		edtJobTitle = (EditText) view.findViewById(R.id.edtJobTitle);
		edtEmail = (EditText) view.findViewById(R.id.edtEmail);
		edtMobile = (EditText) view.findViewById(R.id.edtMobileNumber);
		edtLocation = (EditText) view.findViewById(R.id.edtLocation);

		viewName = (View) view.findViewById(R.id.viewName);
		viewEmail = (View) view.findViewById(R.id.viewEmail);
		viewJobTitle = (View) view.findViewById(R.id.viewJobTitle);
		viewFirma = (View) view.findViewById(R.id.viewFirma);
		viewMobile = (View) view.findViewById(R.id.viewMobileNumber);
		viewUsername = (View) view.findViewById(R.id.viewUsername);
		viewDepartment = (View) view.findViewById(R.id.viewDepartment);
		viewPassword = (View) view.findViewById(R.id.viewPassword);
		viewSalary = (View) view.findViewById(R.id.viewSalary);

		// Salary and job title start hidden in the static form and nothing in this fragment shows
		// them again.
		edtSalary.setVisibility(View.GONE);
		viewSalary.setVisibility(View.GONE);
		edtJobTitle.setVisibility(View.GONE);
		viewJobTitle.setVisibility(View.GONE);

		initLayoutDefaults();
	}

	/*
	 * Set click events
	 */
	private void setClickEvents(View view) {
		view.findViewById(R.id.imgMenu).setOnClickListener(this);
	}

	private void initLayoutDefaults() {

	}

	@Override
	public void onResume() {
		super.onResume();
		coffee.setSelectedFragment("ProfileFragment");
		if (getActivity() != null) {
			getActivity()
					.registerReceiver(onbackclicked,
							new IntentFilter("OnProfileFragmentBackpressed"));
			// Records the registration so onPause only unregisters a receiver that was actually
			// registered.
			receiverRegistered = true;
		}

	}

	private boolean receiverRegistered = false;

	@Override
	public void onPause() {
		Log.e("Method", "onPause");
		super.onPause();

		if (getActivity() != null) {
			if (receiverRegistered)
				getActivity().unregisterReceiver(onbackclicked);

		}
	}

	@Override
	public void onStop() {
		Log.e("Method", "onStop");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		Log.e("Method", "onDestroy");
		coffee.setSelectedFragment("");
		super.onDestroy();
	}

	/*
	 * Set values to edittexts from the application state
	 */
	private void setValues() {
		// A field is only overwritten when the stored value is non-empty, so empty values keep the
		// layout's text.
		if (!TextUtils.isEmpty(coffee.getName())) {
			edtName.setText(coffee.getName());
		}

		if (!TextUtils.isEmpty(coffee.getUserName())) {
			edtUserName.setText(coffee.getUserName());
		}

		if (!TextUtils.isEmpty(coffee.getEmail())) {
			edtEmail.setText(coffee.getEmail());
		}

		if (!TextUtils.isEmpty(coffee.getJobtitle())) {
			edtJobTitle.setText(coffee.getJobtitle());
		}

		if (!TextUtils.isEmpty(coffee.getCompanyName())) {
			edtFirma.setText(coffee.getCompanyName());
		}

		if (!TextUtils.isEmpty(coffee.getPhoneNumber())) {
			edtMobile.setText(coffee.getPhoneNumber());
		}

		if (!TextUtils.isEmpty(coffee.getDepartment())) {
			edtDepartment.setText(coffee.getDepartment());
		}

		if (!TextUtils.isEmpty(coffee.getPassword())) {
			edtPassword.setText(coffee.getPassword());
		}

		if (!TextUtils.isEmpty(coffee.getSalaryNumber())) {
			edtSalary.setText(coffee.getSalaryNumber());
		}

		// getFullAddress returns the empty string when no location matches, so the location field
		// is left untouched in that case.
		if (!TextUtils.isEmpty(getFullAddress())) {
			edtLocation.setText(getFullAddress());
		}
	}

	/**
	 * Holds the ordered, null-free field list; its order must match the EditText children of the
	 * dynamic form, because onMenuClick indexes it by EditText position.
	 */
	List<Field> resetFieldList = null;
	Field[] resetFieldArray = null;
	/**
	 * Next free slot in resetFieldArray for field names without a fixed position; slots 0 to 9 are
	 * reserved for the known names.
	 */
	int extra = 10;

	private void createLayout() {
		lnrFormStatic.setVisibility(View.GONE);
		lnrFormDynamic.setVisibility(View.VISIBLE);
		// Cleared first so a repeated call replaces the form instead of appending a second copy.
		lnrFormDynamic.removeAllViews();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		resetFields();

		for (int i = 0; i < resetFieldList.size(); i++) {
			Field field = resetFieldList.get(i);

			// Each field becomes one EditText tagged with the field name; the tag is how
			// storeValues and isFormValid later tell the fields apart.
			EditText edt = (EditText) inflater.inflate(
					R.layout.layout_edittext, null);
			edt.setTag(field.getName());
			edt.setSingleLine();
			edt.setTextColor(Color.rgb(109, 111, 111));
			edt.setHintTextColor(Color.rgb(194, 201, 205));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(
							getActivity(), 50));
			edt.setBackgroundColor(Color.WHITE);
			edt.setLayoutParams(lp);
			setKeyboardOptions(edt, field.getName());
			setLeftDrawable(edt, field.getName());
			edt.setCompoundDrawablePadding(CommonUtil.dpToPx(getActivity(),
					10));

			edt.setText(field.getValue());
			// The placeholder doubles as the hint, and isFormValid matches hints against
			// mandetoryFieldList to find mandatory fields.
			edt.setHint(field.getPlaceHolder());
			lnrFormDynamic.addView(edt);

			View view = new View(getActivity());
			LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lpLine);
			view.setBackgroundResource(R.drawable.line);
			lnrFormDynamic.addView(view);

		}
		// Each field adds an input and then a divider, so dropping the last child leaves dividers
		// only between inputs; 3 fields give 6 children, and removing index 5 leaves 5.
		if (lnrFormDynamic.getChildCount() > 0) {
			lnrFormDynamic.removeViewAt(lnrFormDynamic.getChildCount() - 1);
		}
	}

	private void resetFields() {
		if (fields == null || fields.isEmpty()) {
			resetFieldList = new ArrayList<>();
			return;
		}
		// Ten reserved slots for the known names plus one slot per field for the others; for
		// example fields [vEmail, vCustom, vInitial] give a 13-slot array with vInitial at 0,
		// vEmail at 2 and vCustom at 10.
		resetFieldArray = new Field[fields.size() + 10];
		extra = 10;
		// setData removes the handled field, so the index stays at 0
		for (int i = 0; fields.size() > 0; i--, i++) {
			setData(fields.get(i).getName(), i);
		}

		// Unused reserved slots stay null here and are stripped below, so in the example above the
		// list becomes [vInitial, vEmail, vCustom].
		resetFieldList = new ArrayList<>(Arrays.asList(resetFieldArray));
		// Runs after setData has changed mandatory flags and placeholders, so it records the final
		// placeholder texts.
		mandetoryFields();
		if (resetFieldList != null && resetFieldList.size() > 0) {
			for (int j = 0; j < resetFieldList.size(); j++) {
				if (resetFieldList.get(j) == null) {
					resetFieldList.remove(j);
					// Steps back after a removal so the element that slid into this index is
					// checked too.
					j--;
				}
			}
		}
	}

	private List<String> mandetoryFieldList;

	/**
	 * Collects the placeholder of every mandatory field; isFormValid compares these strings with
	 * each input's hint.
	 */
	private void mandetoryFields() {
		mandetoryFieldList = new ArrayList<>();
		if (resetFieldList != null && resetFieldList.size() > 0) {
			for (int i = 0; i < resetFieldList.size(); i++) {
				if (resetFieldList.get(i) != null) {
					if (resetFieldList.get(i).isMandatory()) {
						mandetoryFieldList.add(resetFieldList.get(i)
								.getPlaceHolder());
					}
				}
			}
		}

	}

	/**
	 * Puts the field at index i into its fixed slot, overriding placeholder and mandatory flag for
	 * some names, then removes it from fields; resetFields relies on that removal to end its loop.
	 */
	private void setData(String fieldName, int i) {
		Field field = fields.get(i);

		switch (fieldName) {

		case "vInitial":

			resetFieldArray[0] = field;
			break;
		case "vUserName":
			resetFieldArray[1] = field;
			break;
		case "vEmail":
			field.setPlaceHolder("E-post");
			resetFieldArray[2] = field;
			break;
		case "vJobTitle":
			field.setMandatory(false);
			field.setPlaceHolder("Jobbtittel");
			// Job title and salary number are set to null, so they are never shown in the dynamic
			// form, although job title's settings are still changed.
			resetFieldArray[3] = null;
			break;
		case "vCompany":
			field.setPlaceHolder("Organisasjon");
			resetFieldArray[4] = field;
			break;
		case "vMobile":
			field.setPlaceHolder("Mobil");
			resetFieldArray[5] = field;
			break;
		case "vDepartment":
			field.setMandatory(false);
			field.setPlaceHolder("Avdeling");
			resetFieldArray[6] = field;
			break;
		case "vPassword":
			field.setPlaceHolder("Passord");
			resetFieldArray[7] = field;
			break;
		case "vSalaryNumber":
			resetFieldArray[8] = null;
			break;
		case "vLocation":
			field.setPlaceHolder("lokasjon");
			resetFieldArray[9] = field;
			break;

		default:
			// Unknown names are appended from slot 10 upward in server order; the array has
			// exactly enough extra slots for every field.
			resetFieldArray[extra++] = field;
			break;
		}
		fields.remove(i);
	}

	/*
	 * Setting left side drawable icon to edittext
	 */
	private void setLeftDrawable(EditText edt, String editTextType) {
		switch (editTextType) {
		case "vInitial":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_email_user, 0, 0, 0);
			break;
		case "vDepartment":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_department, 0, 0, 0);
			break;

		case "vUserName":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_email_user, 0, 0, 0);
			break;

		case "vCompany":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_company, 0, 0, 0);
			break;

		case "vEmail":
			edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_email,
					0, 0, 0);
			break;

		case "vPassword":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_password, 0, 0, 0);
			break;

		case "vMobile":
			edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_mobile,
					0, 0, 0);
			break;

		case "vSalaryNumber":
			edt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_number,
					0, 0, 0);
			break;

		case "vLocation":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_location, 0, 0, 0);
			break;

		case "vJobTitle":
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_email_user, 0, 0, 0);
			break;

		// Unknown field names get the same user icon as the name field.
		default:
			edt.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_email_user, 0, 0, 0);
			break;
		}
	}

	/*
	 * Setting Keyboard types inputTypes to EditText
	 */
	private void setKeyboardOptions(EditText edt, String editTextType) {
		// Set before the switch so every field, including unmatched names, starts as single-line
		// text without suggestions.
		edt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		switch (editTextType) {
		case "vInitial":
			// Removing the key listener and disabling makes name, user name, email and location
			// read-only in the dynamic form.
			edt.setKeyListener(null);
			edt.setEnabled(false);
			break;
		case "vUserName":
			edt.setKeyListener(null);
			edt.setEnabled(false);
			break;
		case "vEmail":
			edt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

			edt.setKeyListener(null);
			edt.setEnabled(false);
			break;
		case "vMobile":
			edt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_CLASS_NUMBER);
			break;
		case "vPassword":
			edt.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
					| InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			break;
		case "vLocation":
			edt.setKeyListener(null);
			edt.setEnabled(false);
			break;
		}

	}

	/*
	 * Setting placeholder to EditText
	 */
	private void setPlaceHolder(EditText edt, String editTextType) {
		switch (editTextType) {
		case "vInitial":
			edt.setHint("Navn");
			break;
		case "vUserName":
			edt.setHint("Brugernavn");
			break;
		case "vEmail":
			edt.setHint("E-post");
			break;
		case "vJobTitle":
			edt.setHint("Jobbtittel");
			break;
		case "vCompany":
			edt.setHint("Organisasjon");
			break;
		case "vMobile":
			edt.setHint("Mobile");
			break;
		case "vDepartment":
			edt.setHint("Avdeling");
			break;
		case "vPassword":
			edt.setHint("Passord");
			break;
		case "vSalaryNumber":
			edt.setHint("Løn nummer");
			break;
		case "vLocation":
			edt.setHint("Lokation");
			break;
		default:
			// Drops the leading character of the name, so "vNickname" becomes the hint "Nickname".
			edt.setHint(editTextType.trim().substring(1,
					editTextType.length()));
			break;
		}
	}

	private void showLocationsDialog(View v) {
		// setup the alert builder
		String[] list = CommonUtil.convertLocationToStringArray(locations);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Pick a location");
		builder.setItems(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				((EditText) v).setText(locations.get(item).getFullAddress());
				selectedLocationId = locations.get(item).getId();
			}
		});
		// create and show the alert dialog
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Looks up the profile's location id case-insensitively in the cached locations and returns
	 * that location's text; when nothing matches, the null dereference is caught and the empty
	 * string is returned.
	 */
	private String getFullAddress() {
		String fullAddress = "";
		try {
			Location userLocation = null;
			for (int i = 0; i < locations.size(); i++) {
				if (locations.get(i).getId()
						.equalsIgnoreCase(profile.getLocationId())) {
					userLocation = locations.get(i);
					break;
				}
			}

			fullAddress = userLocation.getLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fullAddress;
	}

	private void saveProfile(final String params) {
		try {
			// Nothing is sent and nothing is shown when there is no network.
			if (CommonUtil.isNetworkConnected(getActivity())) {
				loadingLayout.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							final boolean success = NIFServer.saveProfile(
									params, coffee);
							// The result is handed to the UI thread because the views and dialogs
							// below must be touched there.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {

									loadingLayout.setVisibility(View.GONE);
									if (success) {
										// Local state is only updated after the server reports
										// success, so a failed save leaves application state as it
										// was.
										storeSaveProfileValues();
										((HomeActivity) getActivity()).refresh(false);
									} else {
										CommonUtil.showDialog(coffee.getMessage(), null, getActivity());
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the dynamic form and skips the divider views, since only EditText children carry a
	 * field tag.
	 */
	private void storeSaveProfileValues() {
		EditText editText;
		View view;
		int count = lnrFormDynamic.getChildCount();
		for (int i = 0; i < count; i++) {
			view = lnrFormDynamic.getChildAt(i);
			if (view instanceof EditText) {
				editText = (EditText) view;
				storeValues(editText);
			}
		}

	}

	private void storeValues(EditText editText) {
		// The tag is the field name set in createLayout; tags matching no case are ignored.
		switch (editText.getTag().toString()) {

		case "vInitial":
			coffee.setName(editText.getText().toString());
			break;
		case "vDepartment":
			coffee.setDepartment(editText.getText().toString());
			break;
		case "vUserName":
			// User name and password are committed to preferences trimmed, but application state
			// gets the untrimmed text.
			editor.putString("userName", editText.getText()
					.toString().trim());
			editor.commit();
			coffee.setUserName(editText.getText().toString());
			break;
		case "vCompany":
			coffee.setCompanyName(editText.getText().toString());
			break;
		case "vEmail":
			coffee.setEmail(editText.getText().toString());
			break;
		case "vPassword":
			editor.putString("password", editText.getText()
					.toString().trim());
			editor.commit();
			coffee.setPassword(editText.getText().toString());
			break;
		case "vMobile":
			coffee.setPhoneNumber(editText.getText().toString());
			break;
		case "vSalaryNumber":
			coffee.setSalaryNumber(editText.getText().toString());
			break;
		case "vLocation":
			// The location always comes from the profile id, not from the text field or the dialog
			// choice; its text is taken from the last cached location with a matching id.
			coffee.setLocationId(profile.getLocationId());

			for (int i = 0; i < locations.size(); i++) {
				if (locations.get(i).getId()
						.equalsIgnoreCase(coffee.getLocationId())) {
					coffee.setLocation(locations.get(i).getLocation());
				}
			}
			break;
		case "vJobTitle":
			coffee.setJobtitle(editText.getText().toString());
			break;
		}

	}

	/**
	 * Stops at the first failing input and shows a dialog that focuses it; blank inputs are only
	 * rejected when their hint is in mandetoryFieldList, and format checks only apply to non-empty
	 * text.
	 */
	private boolean isFormValid() {
		boolean isValid = true;
		EditText editText;
		View view;
		int count = lnrFormDynamic.getChildCount();
		for (int i = 0; i < count; i++) {
			view = lnrFormDynamic.getChildAt(i);
			if (view instanceof EditText) {
				editText = (EditText) view;

				if (editText.getText().toString().trim()
						.equalsIgnoreCase("")&& mandetoryFieldList.contains(editText.getHint().toString()) ) {
					CommonUtil.showDialog2("Fyll inn " + (String) editText.getHint(),
							editText, getActivity());
					return false;

				} else if (!editText.getText().toString().trim()
						.equalsIgnoreCase("")) {

					if ("vEmail".equals(editText.getTag())) {
						if (!CommonUtil.isValidEmail(editText.getText()
								.toString().trim())) {
							CommonUtil.showDialog2(
									getString(R.string.please_enter_valid)
											+ " " + (String) editText.getHint(),
									editText, getActivity());
							return false;
						}
					} else if ("vPassword".equals(editText.getTag()) && editText.getText().toString().length() < 6) {
						CommonUtil
								.showDialog2(
										getString(R.string.password_should_contain_minimum_6character),
										editText, getActivity());
						return false;
					} else if ("vMobile".equals(editText.getTag())) {
						if (!CommonUtil.isValidPhone(editText.getText()
								.toString().trim())) {
							CommonUtil.showDialog2(
									getString(R.string.please_enter_valid)
											+ " " + (String) editText.getHint(), editText, getActivity());
							return false;
						}
					}
				}

			}
		}
		// Reached only when every input passed, so the result is always true here.
		return isValid;
	}

	/*
	 * Click events will be perform here
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgMenu:
			onMenuClick();
			break;
		}

	}
	
	/**
	 * Called by the menu button and by the back-press broadcast; for non-local logins it only
	 * opens the menu.
	 */
	private void onMenuClick() {
		if (getActivity() != null) {
			CommonUtil.hideKeyboard(edtEmail, getActivity());
		}
		if (isLocalLogin) {
			if (isFormValid()) {
				try {
					if (CommonUtil.isNetworkConnected(getActivity())) {

						String params = "";
						EditText editText;
						View view;
						Field field;
						int count = lnrFormDynamic.getChildCount();
						// j counts EditText children only, so it skips dividers and stays aligned
						// with resetFieldList, which createLayout used to add inputs in the same
						// order.
						int j = 0;
						for (int i = 0; i < count; i++) {
							view = lnrFormDynamic.getChildAt(i);
							if (view instanceof EditText) {
								field = resetFieldList.get(j);
								// vInitial is sent as vName and vLocation as iLocationId; other
								// fields are sent under their own names.
								if (field.getName().equalsIgnoreCase("vInitial")) {
									params += "vName=";
								} else if (field.getName().equalsIgnoreCase(
										"vLocation")) {
									params += "iLocationId=";
								} else {
									params += "" + field.getName() + "=";
								}

								if (field.getName().equalsIgnoreCase(
										"vPassword")) {
									editText = (EditText) lnrFormDynamic
											.getChildAt(i);
									String pass = editText.getText().toString()
											.trim();
									// The password is sent as an MD5 hash of the trimmed text, not
									// as plain text.
									params += CommonUtil.getMD5(pass);
								} else if (field.getName().equalsIgnoreCase(
										"vLocation")) {
									params += profile.getLocationId();
								} else {
									editText = (EditText) lnrFormDynamic
											.getChildAt(i);
									// Other values are URL-encoded in UTF-8, so "Ola Nordmann" is
									// sent as Ola+Nordmann, and each pair ends in "&".
									params += URLEncoder.encode(editText
											.getText().toString().trim(),
											"UTF-8");
								}
								params += "&";
								j++;
							}
						}

						// User id and token are appended after the field pairs.
						params += "&iUserId=" + coffee.getUserId_2()
								+ "&token="
								+ URLEncoder.encode(coffee.getToken(), "UTF-8");

						saveProfile(params);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			((HomeActivity) getActivity()).showMenu();
		}
	}

	// makes every static field read-only
	private void setAllEditTextDisabled() {
		// ===================removing keylisteners===================//
		edtName.setKeyListener(null);
		// Removing key listeners stops typing, and disabling below also blocks focus and taps on
		// the static fields.
		edtUserName.setKeyListener(null);
		edtEmail.setKeyListener(null);
		edtJobTitle.setKeyListener(null);
		edtFirma.setKeyListener(null);
		edtMobile.setKeyListener(null);
		edtDepartment.setKeyListener(null);
		edtPassword.setKeyListener(null);
		edtSalary.setKeyListener(null);
		edtLocation.setKeyListener(null);
		// ===================removing keylisteners===================//
		// ===================disabling edittextfields===================//
		edtName.setEnabled(false);
		edtUserName.setEnabled(false);
		edtEmail.setEnabled(false);
		edtJobTitle.setEnabled(false);
		edtFirma.setEnabled(false);
		edtMobile.setEnabled(false);
		edtDepartment.setEnabled(false);
		edtPassword.setEnabled(false);
		edtSalary.setEnabled(false);
		edtLocation.setEnabled(false);
		// ===================disabling edittextfields===================//
	}

	/**
	 * Runs while the fragment is resumed and registered, and treats a back press like a tap on the
	 * menu button.
	 */
	private BroadcastReceiver onbackclicked = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Posts the work so onMenuClick runs after onReceive returns, on the looper of the
			// thread that created the fragment.
			mhHandler.post(new Runnable() {
				@Override
				public void run() {
					onMenuClick();
				}
			});
		}
	};
	
    /**
     * Created with the fragment, so it is bound to the looper of the thread that built this
     * instance.
     */
    private Handler mhHandler = new Handler();
  
	@Override
	public void update() {
		
	}
	
}
