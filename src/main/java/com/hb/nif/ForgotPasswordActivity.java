/*
 * Lets the user ask for a password reset email. A send click hides the keyboard and checks the
 * trimmed address; a valid one shows the loading overlay while the request runs on a background
 * thread. The result is stored in success and reported in an alert on the UI thread, and
 * confirming that alert closes the screen only after a successful request.
 */
package com.hb.nif;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseActivity;
import com.hb.lib.coffee.Coffee;
import com.splunk.mint.Mint;

public class ForgotPasswordActivity extends BaseActivity{

	private EditText edtEmail;
	private Coffee coffee;
	private View loadingLayout;
	private boolean success = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The crash-reporting session is started only in non-debug builds.
		if (!com.hb.coffee.utils.BuildConfig.DEBUG) {
			Mint.disableNetworkMonitoring();
			Mint.initAndStartSession(ForgotPasswordActivity.this,"YOUR_MINT_API_KEY");
		}
		setContentView(R.layout.activity_forgot_password);
		try {
			initComponent();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private void initComponent() {
		initialSetUp();
		setReferences();
		setClickEvents();
	}

	private void initialSetUp() {
		coffee = ((Coffee) getApplication());
	}

	private void setReferences() {
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtEmail.setTextColor(Color.rgb(109, 111, 111));	
		loadingLayout = findViewById(R.id.loadingLayout);	
	}
	
	private void setClickEvents() {
		findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonUtil.hideKeyboard(edtEmail,ForgotPasswordActivity.this);
				final String email = edtEmail.getText().toString().trim();
				// An invalid address only shows an alert; no request is made and success is left
				// unchanged.
				if (!CommonUtil.isValidEmail(email)) {
					showAlert(null, getString(R.string.please_enter_valid_email),true);
				} else {
					loadingLayout.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						@Override
						public void run() {							
							// The email captured and validated on the click is sent, not the
							// field's text at the moment the request runs.
							success = NIFServer.forgotPassword(email,coffee);
							runOnUiThread(new Runnable() {									
								@Override
								public void run() {									
									loadingLayout.setVisibility(View.GONE);
									if(success){
										// The message quotes the field's current text, which can
										// differ from the address sent if it was edited meanwhile.
										showAlert(null,getResources().getString(R.string.forgot_email_found)+ " \""+ edtEmail.getText().toString() + "\"", true);
									}else{
										showAlert(null,getResources().getString(R.string.forgot_email_not_found), true);
									}									
								}
							});														
						}
					}).start();
				}
			}
		});
	}

	@Override
	public void onAlertCancel() {
		
	}

	@Override
	public void onAlertOK() {
		// After a failed request, or after a validation alert with success still false, OK leaves
		// the user on the form to try again.
		if(success){
			finish();
		}		
	}
}
