// Stand-in for the AppHarbr SDK, an ad-quality service that no reachable registry serves. It starts
// without a server, keeps the ads it monitors and never judges one by itself: a verdict reaches an
// ad's listener only through deliverVerdict, called by a test or the example.
package com.appharbr.sdk.engine;

import android.content.Context;
import android.text.TextUtils;

import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;

import java.util.Map;
import java.util.WeakHashMap;

public final class AppHarbr {

    public interface InitCallback {
        void onResult(boolean success, int errorCode, String errorMessage);
    }

    public interface AdListener {
        void onAdAnalyzed(AdAnalyzedInfo info);

        void onAdIncident(AdIncidentInfo info);
    }

    private static final Map<Object, AdListener> sMonitoredAds = new WeakHashMap<>();
    private static boolean sInitialized;

    private AppHarbr() {
    }

    /** Starts at once when given a context and a key; answers through the callback. */
    public static void initialize(Context context, String apiKey, boolean debug, InitCallback callback) {
        boolean success = context != null && !TextUtils.isEmpty(apiKey);
        synchronized (AppHarbr.class) {
            sInitialized = success;
        }
        callback.onResult(success, success ? 0 : 1, success ? null : "context and API key are required");
    }

    /** Monitors the ad once started; returns the ad to show. */
    public static synchronized Object monitor(Object ad, AdListener listener) {
        if (sInitialized && ad != null) {
            sMonitoredAds.put(ad, listener);
        }
        return ad;
    }

    /**
     * Delivers a verdict, an AdAnalyzedInfo or an AdIncidentInfo, to the listener of a monitored ad.
     * Each ad gets one verdict; returns false when the ad is not monitored.
     */
    public static boolean deliverVerdict(Object ad, Object verdict) {
        AdListener listener;
        synchronized (AppHarbr.class) {
            listener = sMonitoredAds.remove(ad);
        }
        if (listener == null) return false;
        if (verdict instanceof AdIncidentInfo) {
            listener.onAdIncident((AdIncidentInfo) verdict);
        } else {
            listener.onAdAnalyzed((AdAnalyzedInfo) verdict);
        }
        return true;
    }
}
