package com.hb.coffee.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Counts the minutes of a running car charge for ChargingStopFragment. While it runs it sends the
 * "UpdateTimer" broadcast once a second; the count itself lives in the default preferences under
 * "runningTimerMinutes", where the fragment reads it. -1 there means no minute has been counted
 * since the fragment seeded the key; the first tick turns it into 0 and every full minute after
 * adds one. A restarted service goes on from the stored count.
 */
public class TimerServiceUpdater extends Service {

    private static final long TICK_MILLIS = 1000;

    private Handler handler;
    private SharedPreferences preferences;
    private int seconds = 0;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            seconds++;
            int minutes = preferences.getInt("runningTimerMinutes", -1);
            if (minutes < 0) {
                minutes = 0;
            } else if (seconds % 60 == 0) {
                minutes++;
            }
            preferences.edit().putInt("runningTimerMinutes", minutes).commit();
            sendBroadcast(new Intent("UpdateTimer"));
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();
        handler.postDelayed(tick, TICK_MILLIS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(tick);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
