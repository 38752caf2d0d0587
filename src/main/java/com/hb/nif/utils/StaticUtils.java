package com.hb.nif.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.hb.coffee.utils.CommonUtil;
import com.hb.nif.R;

/**
 * Dialogs shared by the screens.
 */
public class StaticUtils {

    /**
     * Tells the user that the area in front is not open now. OK takes the user back to the first
     * screen of the area, dropping the screens opened on top of it.
     */
    public static void showAreaUnAvailableDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.sorry));
        builder.setMessage(activity.getString(R.string.home_area_unavailable));
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (activity instanceof FragmentActivity) {
                    CommonUtil.clearBackstack(((FragmentActivity) activity).getSupportFragmentManager());
                }
            }
        });
        builder.create().show();
    }
}
