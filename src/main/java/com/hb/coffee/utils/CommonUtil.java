package com.hb.coffee.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hb.coffee.model.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the server classes and the screens: hashing, validation, network and
 * GPS state, date and amount formatting, keyboard handling and the common dialogs.
 */
public class CommonUtil {

    /** Internal file that holds the server's bluetooth_device_info array. */
    private static final String BLE_DEVICE_INFO_FILE = "bluetooth_device_info.txt";

    /** Text color value callers pass to keep the dialog's default color. */
    private static final int DEFAULT_COLOR = -1;

    /**
     * Lower-case hex MD5 of the UTF-8 bytes, 32 characters long.
     */
    public static String getMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getEncodedAppFor(String appFor) {
        try {
            return URLEncoder.encode(appFor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return appFor;
        }
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPhone(String phone) {
        return !TextUtils.isEmpty(phone) && Patterns.PHONE.matcher(phone).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Last known position as {latitude, longitude}, from the first enabled provider that has one.
     * Without any known position both values are 0.
     */
    public static double[] getGPS(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = lm.getProviders(true);
        android.location.Location l = null;
        for (int i = providers.size() - 1; i >= 0; i--) {
            l = lm.getLastKnownLocation(providers.get(i));
            if (l != null) {
                break;
            }
        }
        double[] gps = new double[2];
        if (l != null) {
            gps[0] = l.getLatitude();
            gps[1] = l.getLongitude();
        }
        return gps;
    }

    /**
     * Straight-line distance between two points, as kilometres with one decimal, e.g. "2.4 km".
     */
    public static String getDistance(float fromLat, float fromLong, Float toLat, Float toLong) {
        float[] results = new float[1];
        android.location.Location.distanceBetween(fromLat, fromLong, toLat, toLong, results);
        return String.format(Locale.US, "%.1f km", results[0] / 1000f);
    }

    /**
     * percentage % of amount with two decimals and a '.' separator, e.g. ("100", "25") gives
     * "25.00". Returns "" when either value is not a number.
     */
    public static String getAmountForPercentage(String amount, String percentage) {
        try {
            double value = Double.parseDouble(amount) * Double.parseDouble(percentage) / 100;
            return String.format(Locale.US, "%.2f", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * ePay payment type id to card name. An unknown id is returned as given.
     */
    public static String getCardName(String paymentType) {
        if ("1".equals(paymentType)) {
            return "Dankort";
        } else if ("3".equals(paymentType)) {
            return "Visa";
        } else if ("4".equals(paymentType)) {
            return "MasterCard";
        } else if ("6".equals(paymentType)) {
            return "JCB";
        } else if ("7".equals(paymentType)) {
            return "Maestro";
        } else if ("8".equals(paymentType)) {
            return "Diners Club";
        } else if ("9".equals(paymentType)) {
            return "American Express";
        } else if ("11".equals(paymentType)) {
            return "Forbrugsforeningen";
        }
        return paymentType;
    }

    /**
     * Parses a "dd-MM-yy" date. Returns null when the text can't be parsed.
     */
    public static Date getDateFromString(String dateString) {
        Date date = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy");
            date = sdf.parse(dateString.trim());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Meeting times arrive as "HH:mm | dd-MM-yy"; this returns the "HH:mm" part, the format
     * used for pickup slots.
     */
    public static String getBookedMeetingStartTimeString(String meetingTime) {
        return meetingTime.split("\\|")[0].trim();
    }

    /**
     * Turns a meeting time "HH:mm | dd-MM-yy" into the order date format "yyyy-MM-dd HH:mm:ss".
     * Returns "" when it can't be parsed.
     */
    public static String getFormatBookedMeetingDate(String meetingTime) {
        try {
            String[] parts = meetingTime.split("\\|");
            SimpleDateFormat in = new SimpleDateFormat("dd-MM-yy HH:mm");
            SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return out.format(in.parse(parts[1].trim() + " " + parts[0].trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Full addresses of the locations, in list order, for a pick list.
     */
    public static String[] convertLocationToStringArray(List<Location> locations) {
        String[] array = new String[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            array[i] = locations.get(i).getFullAddress();
        }
        return array;
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        StringBuilder result = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        inputStream.close();
        return result.toString();
    }

    /**
     * Replaces the app's private BLE device file with data.
     */
    public static void writeToFile(String data, Context context) {
        try {
            FileOutputStream out = context.openFileOutput(BLE_DEVICE_INFO_FILE, Context.MODE_PRIVATE);
            out.write(data.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the device list saved by writeToFile and tells whether this device is on it: one
     * entry must hold the manufacturer and the model among its values (case ignored).
     */
    public static boolean isSpecificDeviceForBLE_RSSI(Context context, String manufacturer, String model) {
        try {
            FileInputStream in = context.openFileInput(BLE_DEVICE_INFO_FILE);
            JSONArray devices = new JSONArray(convertInputStreamToString(in));
            for (int i = 0; i < devices.length(); i++) {
                JSONObject device = devices.optJSONObject(i);
                if (device == null) {
                    continue;
                }
                boolean manufacturerFound = false;
                boolean modelFound = false;
                Iterator<String> keys = device.keys();
                while (keys.hasNext()) {
                    String value = device.optString(keys.next());
                    if (value.equalsIgnoreCase(manufacturer)) {
                        manufacturerFound = true;
                    }
                    if (value.equalsIgnoreCase(model)) {
                        modelFound = true;
                    }
                }
                if (manufacturerFound && modelFound) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Pops the whole back stack at once with fragment animations switched off.
     */
    /** Registers a receiver of the app's own broadcasts, closed to other apps from Android 13 on. */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void clearBackstack(FragmentManager fm) {
        FragmentUtils.sDisableFragmentAnimations = true;
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentUtils.sDisableFragmentAnimations = false;
    }

    public static void showKeyboard(EditText editText, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard of whichever field has focus in the activity; view is used when none
     * has.
     */
    public static void hideEdtKeyboard(View view, Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            focused = view;
        }
        hideKeyboard(focused, activity);
    }

    /**
     * Two-button dialog. A color of -1 keeps the button's default color. The cancel button is
     * shown only when showCancel is true and only dismisses; OK dismisses and then passes its
     * button to listener, if any.
     */
    public static void showAlertDialog(final String title, final String message,
            final String okText, final int okColor, final String cancelText, final int cancelColor,
            final boolean showCancel, final Activity activity, final View.OnClickListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(okText, null);
                if (showCancel) {
                    builder.setNegativeButton(cancelText, null);
                }
                final AlertDialog dialog = builder.create();
                dialog.show();
                Button btnOK = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(v);
                        }
                    }
                });
                if (okColor != DEFAULT_COLOR) {
                    btnOK.setTextColor(okColor);
                }
                if (showCancel && cancelColor != DEFAULT_COLOR) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(cancelColor);
                }
            }
        });
    }

    /**
     * Message dialog with an OK button; the cancel button is added unless hideCancel is true.
     * A messageColor of -1 keeps the default text color.
     */
    public static void showAteaDialog(final String title, final String message,
            final int messageColor, final Activity activity, final boolean hideCancel) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                if (title != null) {
                    builder.setTitle(title);
                }
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                if (!hideCancel) {
                    builder.setNegativeButton(android.R.string.cancel, null);
                }
                AlertDialog dialog = builder.create();
                dialog.show();
                if (messageColor != DEFAULT_COLOR) {
                    TextView txtMessage = (TextView) dialog.findViewById(android.R.id.message);
                    txtMessage.setTextColor(messageColor);
                }
            }
        });
    }

    public static void showAteaDialog(String message, int messageColor, Activity activity,
            boolean hideCancel) {
        showAteaDialog(null, message, messageColor, activity, hideCancel);
    }

    /**
     * Title, message and one button; the button dismisses and then passes itself to listener,
     * if any.
     */
    public static void showDialog(final String title, final String message, final String buttonText,
            final View.OnClickListener listener, final Activity activity) {
        showAlertDialog(title, message, buttonText, DEFAULT_COLOR, null, DEFAULT_COLOR, false, activity, listener);
    }

    /**
     * Message with an OK button; after OK, focusView (if any) gets the focus.
     */
    public static void showDialog(final String message, final View focusView, final Activity activity) {
        showDialog(message, focusView, false, activity);
    }

    /**
     * Validation message for a form field: after OK the field (if any) gets the focus and the
     * keyboard.
     */
    public static void showDialog2(final String message, final EditText editText, final Activity activity) {
        showDialog(message, editText, true, activity);
    }

    private static void showDialog(final String message, final View focusView, final boolean showKeyboard,
            final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (focusView != null) {
                            focusView.requestFocus();
                            if (showKeyboard) {
                                showKeyboard((EditText) focusView, activity);
                            }
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    public static void showInfoDialog(final String headline, final String message, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(headline);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
        });
    }

    public static void showNoInternetAlert(final Activity activity) {
        showInfoDialog("No internet connection", "Please check your internet connection and try again.", activity);
    }

    /**
     * No-internet dialog whose retry button calls method on target again (it must be a public
     * method without parameters); cancel only closes the dialog.
     */
    public static void showNoInternetDialog(final Method method, final Object target, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("No internet connection");
                builder.setMessage("Please check your internet connection and try again.");
                builder.setCancelable(false);
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            method.invoke(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
        });
    }
}
