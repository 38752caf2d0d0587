package com.hb.lib.coffee;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;


/**
 * Base of the app's activities: a support FragmentActivity with the app's own alert. The alert's OK
 * and Cancel buttons close it and then call onAlertOK or onAlertCancel of the activity.
 */
public abstract class BaseActivity extends FragmentActivity {

    public abstract void onAlertOK();

    public abstract void onAlertCancel();

    /**
     * Shows title (none when null) and message in the app's alert layout; the Cancel button is
     * left out when hideCancel is true.
     */
    public void showAlert(String title, String message, boolean hideCancel) {
        final Dialog alertDialog = new Dialog(this, R.style.AlertDialogCustom);
        alertDialog.setCancelable(false);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.layout_alert);

        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        TextView txtTitle = (TextView) alertDialog.findViewById(R.id.txtTitle);
        TextView txtMessage = (TextView) alertDialog.findViewById(R.id.txtMessage);
        if (title != null) {
            txtTitle.setText(title);
        } else {
            txtTitle.setVisibility(View.GONE);
        }
        txtMessage.setText(message);

        alertDialog.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onAlertOK();
            }
        });
        View btnCancel = alertDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                onAlertCancel();
            }
        });
        if (hideCancel) {
            btnCancel.setVisibility(View.GONE);
        }
        alertDialog.show();
    }
}
