package com.drateno.mas.analytics;

import android.util.Log;

import org.json.JSONObject;

/**
 * Event sink: writes each event's name and properties to the log.
 */
public final class Yodo1MasDataAnalytics {

    private static final String TAG = "Yodo1MasDataAnalytics";

    private Yodo1MasDataAnalytics() {
    }

    public static void trackEvent(String eventName, JSONObject properties) {
        Log.d(TAG, eventName + " " + properties);
    }
}
