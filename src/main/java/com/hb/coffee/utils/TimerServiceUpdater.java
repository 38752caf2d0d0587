package com.hb.coffee.utils;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

/**
 * Counts the minutes of a running car charge for ChargingStopFragment. It ticks at once and then
 * once a minute, each tick sending the "UpdateTimer" broadcast (on which the fragment shows the
 * time and fetches the socket's kW); the count itself lives in the default preferences under
 * "runningTimerMinutes", where the fragment reads it. -1 there means no minute has been counted
 * since the fragment seeded the key; the first tick turns it into 0 and every minute after adds
 * one. A restarted service goes on from the stored count.
 */
public class TimerServiceUpdater extends Service {

    private static final long TICK_MILLIS = 60 * 1000;

    private Handler handler;
    private SharedPreferences preferences;
    private boolean counting = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int minutes = preferences.getInt("runningTimerMinutes", -1);
            if (minutes < 0) {
                minutes = 0;
            } else if (counting) {
                minutes++;
            }
            counting = true;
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
        handler.post(tick);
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
