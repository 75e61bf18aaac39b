package com.drateno.mas.adprotection;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.Yodo1Mas;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The AppHarbr-backed implementation behind {@link Yodo1MasAdQualityHelper}: starts the provider,
 * registers ads, keeps what it blocked, and forwards and tracks each verdict.
 */
final class Yodo1MasAdQualityHelperImpl {

    private static volatile Yodo1MasAdQualityHelperImpl sInstance;

    private volatile boolean mInitialized;

    /** Blocked ad objects, each with the name of the ad type it was monitored as. */
    private final Map<Object, String> mBlockedAds = new WeakHashMap<>();

    private Yodo1MasAdQualityHelperImpl() {
    }

    static Yodo1MasAdQualityHelperImpl getInstance() {
        if (sInstance == null) {
            synchronized (Yodo1MasAdQualityHelperImpl.class) {
                if (sInstance == null) {
                    sInstance = new Yodo1MasAdQualityHelperImpl();
                }
            }
        }
        return sInstance;
    }

    /** unitId is reported as the init event's apiKeySource. */
    void initialize(Context context, String apiKey, boolean isDebug, String unitId) {
        long start = SystemClock.elapsedRealtime();
        AppHarbr.initialize(context, apiKey, isDebug, (success, errorCode, errorMessage) -> {
            mInitialized = success;
            Yodo1MasAdQualityAnalytics.trackInit(success ? "success" : "fail",
                    SystemClock.elapsedRealtime() - start, isDebug, errorCode,
                    errorMessage == null ? "" : errorMessage, unitId);
        });
    }

    boolean isInitialized() {
        return mInitialized;
    }

    boolean isAdQualityAvailable() {
        return mInitialized;
    }

    boolean isAdBlocked(Yodo1Mas.AdType adType, Object adObject) {
        return isBlocked(adType.getName(), adObject);
    }

    /** True when the provider blocked this view, or put a block reason into the native ad. */
    boolean isNativeAdBlocked(String adType, Object nativeAdView, String blockReason) {
        return !TextUtils.isEmpty(blockReason) || isBlocked(adType, nativeAdView);
    }

    private synchronized boolean isBlocked(String adTypeName, Object adObject) {
        return adObject != null && adTypeName.equals(mBlockedAds.get(adObject));
    }

    /**
     * The callback's ad network unit id is reported when set, unitId otherwise. No advert code
     * reaches this class, so the events name the mediation "DRATENO".
     */
    Object monitorAd(String unitId, Yodo1Mas.AdType adType, Object adObject, Object rawAd,
                     Yodo1MasAdQualityHelper.AdQualityCallback callback) {
        return AppHarbr.monitor(adObject, new AppHarbr.AdListener() {
            @Override
            public void onAdAnalyzed(AdAnalyzedInfo info) {
                Yodo1MasAdQualityAnalytics.trackAnalyzed(info, adType, null,
                        callback.getGateWaitMs(), networkUnitId());
                callback.onAdAnalyzed();
            }

            @Override
            public void onAdIncident(AdIncidentInfo info) {
                synchronized (Yodo1MasAdQualityHelperImpl.this) {
                    mBlockedAds.put(adObject, adType.getName());
                }
                boolean shouldLoadNewAd = info.getShouldLoadNewAd();
                Yodo1MasAdQualityAnalytics.trackBlocked(info, adType, null,
                        callback.getGateWaitMs(shouldLoadNewAd), networkUnitId());
                callback.onAdBlocked(shouldLoadNewAd);
            }

            private String networkUnitId() {
                String adNetworkUnitId = callback.getAdNetworkUnitId();
                return adNetworkUnitId != null ? adNetworkUnitId : unitId;
            }
        });
    }
}
