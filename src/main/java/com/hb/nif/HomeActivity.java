/*
 * Hosts every screen of the signed-in app in one fragment container inside a SlidingMenu, and
 * builds that menu from the areas, documents and fixed entries held by the Coffee application
 * object. handleIntent picks the first screen from the launch intent's extras, openScreen swaps
 * screens after emptying the back stack, and openCart stacks the order screen on top. Cart
 * contents live in Coffee; this activity shows them in the cart bar and in per-area menu counts. A
 * 15-minute timer, restarted through startTheSession, empties every cart when it runs out.
 * Receivers registered only while resumed turn beacon and meeting pushes into dialogs, and refresh
 * resyncs on a worker thread before rebuilding the menu.
 */
package com.hb.nif;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.coffee.db.LocalStorage;
import com.hb.coffee.model.Area;
import com.hb.coffee.model.Document;
import com.hb.coffee.model.Product;
import com.hb.coffee.model.Profile;
import com.hb.coffee.server.NIFServer;
import com.hb.coffee.utils.CommonUtil;
import com.hb.lib.coffee.BaseActivity;
import com.hb.lib.coffee.BaseFragment;
import com.hb.lib.coffee.Coffee;
import com.hb.nif.ble.BLEService;
import com.hb.nif.carcharging.ChargingStationFragment;
import com.hb.nif.meetingroom.MeetingRoomBookingHistoryFragment;
import com.hb.nif.meetingroom.MeetingRoomFragment;
import com.hb.nif.utils.Constants;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen: the screens live in R.id.container, the menu behind them lists the areas
 * of the selected location and the other screens; a menu row replaces the screen in front with its
 * own.
 */
public class HomeActivity extends BaseActivity {

    /** True while the app was opened from a notification; BluetoothReceiver passes it to BLEService. */
    public static boolean isUserFromNotification = false;
    /** True once the menu and the first screen are set up (and again after each refresh). */
    public static boolean isLoadingComplete = false;

    /** Products put in a cart stay reserved for this long after the last change of a cart. */
    private static final long SESSION_TIME = 15 * 60 * 1000;

    private Coffee coffee;
    private SharedPreferences sharedPreferences;
    private SlidingMenu slidingMenu;
    private LinearLayout lnrMenu;
    private View relCart;
    private TextView txtCartTotal;
    private View loadingLayout;
    private TextView txtNotificationCount;
    /**
     * Keyed by area number, and filled only for ordinary area rows. Meeting room, Automater and
     * charging rows get no entry, so count updates for those numbers do nothing.
     */
    private final SparseArray<TextView> areaCountViews = new SparseArray<TextView>();
    /**
     * Read once in onCreate; buildMenu uses it to leave out the meeting rows for local accounts.
     */
    private boolean isLoginLocal;

    /**
     * Created on the main thread, so sessionExpired also runs there and may touch views.
     */
    private final Handler sessionHandler = new Handler();
    /**
     * The carts are emptied first, then the back stack is cleared so an OrderFragment stacked by
     * openCart is gone. Only then does the screen underneath redraw itself without the carts, and
     * the user is told.
     */
    private final Runnable sessionExpired = new Runnable() {
        @Override
        public void run() {
            releaseAllCarts();
            CommonUtil.clearBackstack(getSupportFragmentManager());
            updateCurrentFragment();
            showAlert(null, getString(R.string.home_cart_session_expired), true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is static and outlives earlier instances, so it is reset until this one has
        // built its menu.
        isLoadingComplete = false;
        coffee = (Coffee) getApplication();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        isLoginLocal = sharedPreferences.getBoolean("isLoginLocal", false);
        // Set before any screen is created, so the fragments started below already see the width.
        Constants.SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;

        LayoutInflater inflater = getLayoutInflater();
        View content = inflater.inflate(R.layout.activity_home, null);
        View menu = inflater.inflate(R.layout.layout_menu, null);
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(menu);
        slidingMenu.setContent(content);
        // The content keeps a 60 dp strip visible while the menu is open, and tapping that strip
        // closes the menu.
        slidingMenu.setBehindOffset(CommonUtil.dpToPx(this, 60));
        setContentView(slidingMenu);

        lnrMenu = (LinearLayout) menu.findViewById(R.id.lnrMenu);
        relCart = content.findViewById(R.id.relCart);
        txtCartTotal = (TextView) content.findViewById(R.id.txtCartTotal);
        loadingLayout = content.findViewById(R.id.loadingLayout);
        relCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCart();
            }
        });

        // The menu must exist before handleIntent, because a screen may call setMenuCount or
        // updateNotificationBadge, which need the views collected here.
        buildMenu();
        handleIntent(getIntent());
        isLoadingComplete = true;

        // The canteen scan, started as BluetoothReceiver starts it.
        Intent beaconScan = new Intent(this, BLEService.class);
        // handleIntent has just set the flag from this launch intent, so the scan gets this
        // launch's value.
        beaconScan.putExtra("IsUserFromNotification", isUserFromNotification);
        startService(beaconScan);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest launch; handleIntent then picks the screen
        // again, as on a fresh start.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only between onResume and onPause, and committed synchronously so other components
        // reading it see the change at once.
        sharedPreferences.edit().putBoolean("IsAppInForeground", true).commit();
        // notificationReceiver is unregistered while paused, so pushes that arrived in the
        // meantime are counted here on return.
        updateNotificationBadge(sharedPreferences.getString("unread_count", "0"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("NotificationDialog");
        filter.addAction("MeetingBookingNotificationDialog");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach the dialogs.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(dialogReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(dialogReceiver, filter);
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(notificationReceiver, new IntentFilter("received_notification"));
        localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter("update_data"));
    }

    @Override
    protected void onPause() {
        sharedPreferences.edit().putBoolean("IsAppInForeground", false).commit();
        // Every registration made in onResume is undone here, so the receivers are never
        // registered twice across a pause and resume.
        unregisterReceiver(dialogReceiver);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(notificationReceiver);
        localBroadcastManager.unregisterReceiver(updateReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops a pending expiry so it cannot run after the activity is gone.
        sessionHandler.removeCallbacks(sessionExpired);
        super.onDestroy();
    }

    /**
     * A screen that opened a panel marks itself with setSelectedFragment, and back closes that
     * panel (or, on the profile, saves it) through the screen's own broadcast.
     */
    @Override
    public void onBackPressed() {
        // With the menu open, back only closes it and does nothing else.
        if (slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return;
        }
        String selected = coffee.getSelectedFragment();
        // These names are set by the screens through setSelectedFragment. Each broadcast lets that
        // screen close its panel, and any other value falls through to normal back handling.
        if ("ProfileFragment".equals(selected)) {
            sendBroadcast(new Intent("OnProfileFragmentBackpressed"));
        } else if ("OrderFragment".equals(selected)) {
            sendBroadcast(new Intent("OnOrderFragmentBackpressed"));
        } else if ("VoucherFragment".equals(selected)) {
            sendBroadcast(new Intent("OnVoucherFragmentBackpressed"));
        } else if ("MeetingFixFragment".equals(selected)) {
            sendBroadcast(new Intent("OnMeetingFixBackPressed"));
        } else {
            super.onBackPressed();
        }
    }

    // ---- Where the app was opened from ----

    private void handleIntent(Intent intent) {
        // GcmIntentService puts IS_FROM "Notification" on its tap intent; any other launch clears
        // the flag.
        isUserFromNotification = "Notification".equalsIgnoreCase(intent.getStringExtra("IS_FROM"));
        String fromNotification = intent.getStringExtra("FROM_NOTIFICATION");

        // Checked in order: beacon, meeting booking, any other notification, no location or first
        // login, then the first area. For example, a tap on a plain push has IS_FROM
        // "Notification" and no FROM_NOTIFICATION, so it opens NotificationFragment. A normal
        // start with a location and two areas opens area 0.
        if ("Beacon".equalsIgnoreCase(fromNotification)) {
            openCanteen();
        } else if ("Meeting Booking".equalsIgnoreCase(fromNotification)) {
            openScreen(MeetingRoomBookingHistoryFragment.class, null);
        } else if (isUserFromNotification) {
            openScreen(NotificationFragment.class, null);
        } else if (!coffee.isLocationSelected() || coffee.isFirstTimeLogin()) {
            openScreen(LocationFragment.class, null);
        } else if (!openArea(0)) {
            showMenu();
        }
    }

    /** The beacon is the canteen's: its area is the location's first. */
    private void openCanteen() {
        if (!openArea(0)) {
            showMenu();
        }
    }

    // ---- Menu ----

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    /**
     * The selected location's areas (meeting rooms only for company accounts), then the other
     * screens, the documents and log out.
     */
    private void buildMenu() {
        // Called again by refresh; the old rows and their count views are dropped so nothing is
        // listed twice or updated on a removed view.
        lnrMenu.removeAllViews();
        areaCountViews.clear();

        List<Area> areas = coffee.getAreas();
        if (areas != null) {
            for (int i = 0; i < areas.size(); i++) {
                // A final copy of the loop index, so each row's listener opens its own area
                // number.
                final int areaNumber = i;
                String name = areas.get(i).getName();
                if (isMeetingRoom(name)) {
                    // For local accounts the meeting area gets no row at all, and its number has
                    // no count view.
                    if (!isLoginLocal) {
                        addMenuRow(getString(R.string.meeting_rooms_title), MeetingRoomFragment.class, null);
                    }
                } else if ("Automater".equalsIgnoreCase(name)) {
                    addMenuRow(getString(R.string.automater), QRCodeScannerFragment.class, null);
                } else if ("Ladestander".equalsIgnoreCase(name) || "Car Charging".equalsIgnoreCase(name)) {
                    // The charging row keeps the area's own name, whichever of the two names
                    // matched.
                    addMenuRow(name, ChargingStationFragment.class, null);
                } else {
                    View row = addMenuRow(name, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openArea(areaNumber);
                        }
                    });
                    // The count view is stored under the area's index in getAreas, the same number
                    // openArea and the carts use.
                    areaCountViews.put(i, (TextView) row.findViewById(R.id.txtMenuCount));
                    // Carts survive a rebuild in Coffee, so their item counts are shown again on
                    // the new rows.
                    List<Product> cart = coffee.getAreaOrderListByNumber(i);
                    if (cart != null && cart.size() > 0) {
                        setMenuCount(cart.size(), i);
                    }
                }
            }
        }

        addMenuRow(getString(R.string.favorites_title), FavoriteFragment.class, null);
        addMenuRow(getString(R.string.order_history_title), OrderHistoryFragment.class, null);
        addMenuRow(getString(R.string.subscriptions_title), SubscriptionFragment.class, null);
        if (!isLoginLocal) {
            addMenuRow(getString(R.string.my_meetings_title), MeetingRoomBookingHistoryFragment.class, null);
        }
        View notificationRow = addMenuRow(getString(R.string.notifications_title), NotificationFragment.class, null);
        // The badge view is kept so updateNotificationBadge can reach it; before the first build
        // it is null.
        txtNotificationCount = (TextView) notificationRow.findViewById(R.id.txtMenuCount);
        addMenuRow(getString(R.string.profile_title), ProfileFragment.class, null);
        addMenuRow(getString(R.string.location_title), LocationFragment.class, null);

        // Each stored document becomes its own row and passes the document object to
        // DocumentFragment under "doc".
        List<Document> docs = coffee.getMySQLiteHelper(this).fetchAllDocs();
        for (int i = 0; i < docs.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("doc", docs.get(i));
            addMenuRow(docs.get(i).getTitle(), DocumentFragment.class, bundle);
        }

        addMenuRow(getString(R.string.home_log_out), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

        // The new badge view starts in its layout state, so the stored unread count is applied at
        // once.
        updateNotificationBadge(sharedPreferences.getString("unread_count", "0"));
    }

    private boolean isMeetingRoom(String areaName) {
        // Either name counts as the meeting area; case is ignored.
        return "Meeting Room".equalsIgnoreCase(areaName) || "M\u00f8derumsbooking".equalsIgnoreCase(areaName);
    }

    private View addMenuRow(String name, final Class<? extends Fragment> screen, final Bundle args) {
        // Every screen row works the same way: a tap replaces the front screen through openScreen
        // with the given arguments.
        return addMenuRow(name, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScreen(screen, args);
            }
        });
    }

    private View addMenuRow(String name, View.OnClickListener listener) {
        // Inflated against lnrMenu without attaching, so the row gets the list's layout parameters
        // before addView places it.
        View row = getLayoutInflater().inflate(R.layout.row_menu, lnrMenu, false);
        ((TextView) row.findViewById(R.id.txtMenuName)).setText(name);
        row.setOnClickListener(listener);
        lnrMenu.addView(row);
        return row;
    }

    /** The area's number is its index in coffee.getAreas(); it picks the area's cart. */
    private boolean openArea(int areaNumber) {
        List<Area> areas = coffee.getAreas();
        // Numbers past the end fail: with areas A and B, openArea(2) returns false and nothing
        // changes. A null list fails the same way.
        if (areas == null || areaNumber >= areas.size()) {
            return false;
        }
        Area area = areas.get(areaNumber);
        // Recorded before the screen is created, so getCurrentAreaOrderList and the cart bar refer
        // to this area.
        coffee.setCurrentAreaNumber(areaNumber);
        Bundle bundle = new Bundle();
        bundle.putString("areaId", area.getId());
        bundle.putString("area", area.getName());
        openScreen(CategoryFragment.class, bundle);
        return true;
    }

    /** Replaces the screen in the container (dropping the back stack) and shows it. */
    private void openScreen(Class<? extends Fragment> screen, Bundle args) {
        // Emptying the back stack first means back from the new screen never returns to panels of
        // the old one. The fragment is tagged with its class name.
        CommonUtil.clearBackstack(getSupportFragmentManager());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, Fragment.instantiate(this, screen.getName(), args), screen.getName())
                .commit();
        // Closes the menu so the new screen is visible after a menu tap.
        slidingMenu.showContent();
    }

    // ---- Cart badge, menu counts, notification badge ----

    public void showCart() {
        relCart.setVisibility(View.VISIBLE);
    }

    public void hideCart() {
        relCart.setVisibility(View.GONE);
    }

    public void setCartTotal(String total) {
        txtCartTotal.setText(total);
    }

    /** The cart of the area opens on top of the screen in front. */
    private void openCart() {
        List<Product> cart = coffee.getCurrentAreaOrderList();
        // An empty or missing cart opens nothing.
        if (cart == null || cart.isEmpty()) {
            return;
        }
        // Added on top rather than replacing, and put on the back stack, so back removes the order
        // screen and shows the area again. The four animations are enter, exit, pop-enter and
        // pop-exit.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_from_right_1, R.anim.exit_to_left_2,
                        R.anim.enter_from_left_1, R.anim.exit_to_right_2)
                .addToBackStack(OrderFragment.class.getName())
                .add(R.id.container, new OrderFragment())
                .commit();
    }

    /** Shows how many items the cart of the area holds, on the area's row of the menu; 0 hides it. */
    public void setMenuCount(int count, int areaNumber) {
        // Null for numbers without an ordinary area row, in which case the call does nothing.
        TextView txtCount = areaCountViews.get(areaNumber);
        if (txtCount != null) {
            txtCount.setText(String.valueOf(count));
            // A count of 3 shows "3"; a count of 0 hides the view instead of showing "0".
            txtCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public void hideMenuCount(int areaNumber) {
        TextView txtCount = areaCountViews.get(areaNumber);
        if (txtCount != null) {
            txtCount.setVisibility(View.GONE);
        }
    }

    /** The number of unread notifications on the notifications row; "0" hides it. */
    public void updateNotificationBadge(String count) {
        // Calls that arrive before buildMenu has created the row are ignored.
        if (txtNotificationCount == null) {
            return;
        }
        // Only an empty value or exactly "0" hides the badge; any other text is shown as it is.
        if (TextUtils.isEmpty(count) || "0".equals(count)) {
            txtNotificationCount.setVisibility(View.GONE);
        } else {
            txtNotificationCount.setText(count);
            txtNotificationCount.setVisibility(View.VISIBLE);
        }
    }

    // ---- Cart session: reserved stock is given back when the carts sit unchanged too long ----

    public void startTheSession() {
        // The pending expiry is removed before posting, so each call restarts the full 15 minutes.
        // Calls at minute 0 and minute 10 make it run at minute 25.
        sessionHandler.removeCallbacks(sessionExpired);
        sessionHandler.postDelayed(sessionExpired, SESSION_TIME);
    }

    public void clearTheSession() {
        sessionHandler.removeCallbacks(sessionExpired);
    }

    /** Gives the stock of every cart back to the backend and empties the carts. */
    private void releaseAllCarts() {
        // Stops the timer first so no expiry runs on carts that are already empty.
        clearTheSession();
        final List<List<Product>> carts = new ArrayList<List<Product>>();
        // Only the carts of area numbers 0, 1 and 2 are looked at.
        for (int i = 0; i < 3; i++) {
            List<Product> cart = coffee.getAreaOrderListByNumber(i);
            if (cart.size() > 0) {
                // Copies are taken because clearAllCarts empties the carts on this thread while
                // the worker is still sending them.
                carts.add(new ArrayList<Product>(cart));
            }
        }
        // Offline, the stock is not sent back, but the carts below are still emptied.
        if (!carts.isEmpty() && CommonUtil.isNetworkConnected(this)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (List<Product> cart : carts) {
                        NIFServer.releaseStockList(coffee, cart);
                    }
                }
            }).start();
        }
        coffee.clearAllCarts();
        hideCart();
        // All area counts are hidden, matching the carts just emptied.
        for (int i = 0; i < areaCountViews.size(); i++) {
            areaCountViews.valueAt(i).setVisibility(View.GONE);
        }
    }

    // ---- Refresh ----

    /**
     * Syncs again and rebuilds the menu, then shows it. After a new location was chosen the
     * backend is told first, the carts of the old location are given back and the first-login
     * step is over.
     */
    public void refresh(final boolean isLocationChanged) {
        // Marks loading until the rebuilt menu is in place, and shows the loading layer meanwhile.
        isLoadingComplete = false;
        loadingLayout.setVisibility(View.VISIBLE);
        if (isLocationChanged) {
            // The carts of the old location are emptied before the sync, while Coffee still holds
            // them.
            releaseAllCarts();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a network nothing is sent or fetched, but the menu is still rebuilt from
                // the data already held.
                if (CommonUtil.isNetworkConnected(HomeActivity.this)) {
                    if (isLocationChanged) {
                        // The backend hears of the new location before syncData fetches that
                        // location's data.
                        NIFServer.updateLocation(coffee);
                    }
                    NIFServer.syncData(coffee, HomeActivity.this, true);
                }
                // View changes and preference writes go back to the main thread once the network
                // work is done.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingLayout.setVisibility(View.GONE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Stores whatever location Coffee now holds, so the next session starts
                        // there.
                        editor.putString("location_id", coffee.getLocationId());
                        if (isLocationChanged) {
                            // Choosing a location ends the first-login step, both in memory and in
                            // the stored flag that handleIntent checks through isFirstTimeLogin.
                            coffee.setFirstTimeLogin(false);
                            editor.putBoolean("IsFirstTimeLogin", false);
                        }
                        editor.commit();
                        // The menu is rebuilt from the synced areas before the flag is set and the
                        // menu is shown for a new choice.
                        buildMenu();
                        isLoadingComplete = true;
                        showMenu();
                    }
                });
            }
        }).start();
    }

    private void updateCurrentFragment() {
        // The fragment in front of the container; screens that are not BaseFragment, or are not
        // attached, are left alone.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof BaseFragment && fragment.isAdded()) {
            ((BaseFragment) fragment).update();
        }
    }

    /** MeetingRoomFragment reloads its rooms after a booking. */
    public void callBroadcastForMeetingRoomList() {
        // Sent as an app-wide broadcast, which MeetingRoomFragment listens for.
        sendBroadcast(new Intent("OnSuccessFullyMeetingFix"));
    }

    // ---- Log out ----

    private void logOut() {
        // Carts are emptied and their stock sent back, as on session expiry, before the
        // credentials are cleared.
        releaseAllCarts();
        // All login kinds are turned off and the stored credentials and location are removed, so
        // the next start begins at login.
        sharedPreferences.edit()
                .putBoolean("isLoggedIn", false)
                .putBoolean("isLoginLocal", false)
                .putBoolean("isLoginOffice365", false)
                .putBoolean("isLoginOtherCompany", false)
                .remove("password")
                .remove("user_id")
                .remove("location_id")
                .commit();
        coffee.setPassword(null);
        coffee.setUserId(null);
        // The next user's login gets their own location, not this user's.
        coffee.setLocationId(null);
        // Overwrites the stored profile with an empty one.
        LocalStorage.getInstance(this).insertUserInfo(new Profile());

        Intent intent = new Intent(this, LoginActivity.class);
        // Clearing the task means back from the login screen cannot return to this activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    // ---- Broadcasts ----

    private final BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // These actions come only from this app's own broadcasts, as registered in onResume.
            if ("NotificationDialog".equals(intent.getAction())) {
                showBeaconDialog();
            } else if ("MeetingBookingNotificationDialog".equals(intent.getAction())) {
                showMeetingInvitationDialog(intent.getExtras());
            }
        }
    };

    /** GcmIntentService stored a new notification: the badge shows the unread count. */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The notifications screen reads them itself and keeps the badge at 0.
            if (!"Notification".equals(coffee.getSelectedFragment())) {
                // The count is read from the preference GcmIntentService has just committed.
                updateNotificationBadge(sharedPreferences.getString("unread_count", "0"));
            }
        }
    };

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Another component announced new data; the screen in front redraws itself.
            updateCurrentFragment();
        }
    };

    /**
     * BLEService saw the canteen beacon while the app is in front: the same question as its
     * notification, and the answer goes to the backend the same way.
     */
    private void showBeaconDialog() {
        // Records when the question was asked, in milliseconds.
        sharedPreferences.edit()
                .putLong("BeaconNotificationTimePeriod", System.currentTimeMillis())
                .commit();
        // Not cancelable, so the dialog closes only through Yes or No and an answer is always
        // sent.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.lunch_question))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes also opens the canteen, which is area number 0.
                        sendBeaconAnswer("Yes");
                        openCanteen();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendBeaconAnswer("No");
                    }
                })
                .create().show();
    }

    private void sendBeaconAnswer(final String answer) {
        // The answer is stored before the request starts, so it is kept even when the request
        // fails.
        sharedPreferences.edit().putString("LastBeaconNotificationResponse", answer).commit();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs off the main thread; a missing preference is sent as an empty
                // string.
                NIFServer.requestForBeaconScanTrack(sharedPreferences.getString("user_id", ""),
                        sharedPreferences.getString("location_id", ""),
                        sharedPreferences.getString("area_id", ""),
                        sharedPreferences.getString("app_from", ""),
                        sharedPreferences.getString("base_company_id", ""), answer);
            }
        }).start();
    }

    /** A meeting invitation pushed while the app is in front; the answer goes to the backend. */
    private void showMeetingInvitationDialog(final Bundle extras) {
        // With no extras or no text, the dialog shows the standard invitation text.
        String message = extras != null ? extras.getString(SplashActivity.EXTRA_MESSAGE) : null;
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.meeting_invitation_message);
        }
        // May be null when the push carried no appointment id; it is passed on as it is.
        final String appointmentId = extras != null ? extras.getString("appointment_id") : null;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.meeting_invitation))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerInvitation(appointmentId, "Accept");
                    }
                })
                .setNegativeButton(getString(R.string.reject), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answerInvitation(appointmentId, "Reject");
                    }
                })
                .create().show();
    }

    private void answerInvitation(final String appointmentId, final String answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NIFServer.confirmMeetingInvitation(sharedPreferences.getString("user_id", ""),
                        sharedPreferences.getString("userName", ""),
                        sharedPreferences.getString("password", ""),
                        sharedPreferences.getString("app_from", ""),
                        sharedPreferences.getString("base_company_id", ""),
                        appointmentId, "", answer);
                // Back on the main thread, the room list is told to reload whatever the backend
                // answered.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callBroadcastForMeetingRoomList();
                    }
                });
            }
        }).start();
    }

    /**
     * Pressing OK on alerts shown through showAlert, such as the session-expired one, has no
     * further effect here.
     */
    @Override
    public void onAlertOK() {
    }

    @Override
    public void onAlertCancel() {
    }
}
