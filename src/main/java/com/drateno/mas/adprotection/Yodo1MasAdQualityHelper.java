package com.drateno.mas.adprotection;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.mas.Yodo1Mas;

/**
 * Calls into the AppHarbr-backed implementation only when that SDK is on the classpath. When it is
 * missing or a call throws, each method falls back to false, rawAd or a no-op, so callers need no
 * guard.
 */
public final class Yodo1MasAdQualityHelper {

    /**
     * 1000 ms = 1 s. Also sent in every gate event as adQualityGateTimeoutMs.
     */
    public static final long AD_QUALITY_GATE_TIMEOUT_MS = 1000L;

    /**
     * Cached availability check result.
     *
     * <p>Resolved once via {@link Class#forName(String)} and reused for the
     * lifetime of the process.
     */
    private static volatile Boolean sAvailable;

    private Yodo1MasAdQualityHelper() {
    }

    /**
     * Initialize AdQuality protection.
     *
     * <p>Safe to call unconditionally. No-ops if the SDK is not bundled.
     *
     * @param context  Application context
     * @param apiKey   SDK API key. No-ops if null or empty.
     * @param isDebug  Whether debug mode is enabled
     * @param unitId   Passed through to the implementation
     */
    public static void initialize(Context context, String apiKey, boolean isDebug, String unitId) {
        // The empty key is checked first, so a missing key never triggers the class lookup.
        if (TextUtils.isEmpty(apiKey)) return;
        if (!isAvailable()) return;
        try {
            Yodo1MasAdQualityHelperImpl.getInstance().initialize(context, apiKey, isDebug, unitId);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Check if an ad object has been blocked by ad quality detection.
     *
     * @param adType    Yodo1Mas.AdType
     * @param adObject  Native ad object
     * @return true if the ad has been blocked
     */
    public static boolean isAdBlocked(Yodo1Mas.AdType adType, Object adObject) {
        if (!isAvailable()) return false;
        try {
            // Catching Throwable also covers Errors such as linkage failures, which a catch of
            // Exception would miss.
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdBlocked(adType, adObject);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Whether AdQuality is available for use.
     */
    public static boolean isAdQualityAvailable() {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isAdQualityAvailable();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns true if the AppHarbr SDK is present on the classpath.
     * Resolved once and cached. After the first call, uses a volatile read
     * with zero contention.
     */
    private static boolean isAvailable() {
        // Double-checked locking. The volatile field publishes the cached Boolean, and the second
        // null check stops two threads from both running the lookup. Only ClassNotFoundException
        // is caught; any other failure leaves sAvailable null, so the next call retries.
        if (sAvailable == null) {
            synchronized (Yodo1MasAdQualityHelper.class) {
                if (sAvailable == null) {
                    try {
                        Class.forName("com.appharbr.sdk.engine.AppHarbr");
                        sAvailable = Boolean.TRUE;
                    } catch (ClassNotFoundException ignored) {
                        sAvailable = Boolean.FALSE;
                    }
                }
            }
        }
        // Unboxing is safe here because both branches above assign a non-null value.
        return sAvailable;
    }

    /**
     * Whether the SDK has been initialized.
     */
    public static boolean isInitialized() {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isInitialized();
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Returns {@code true} if the native ad is marked as blocked.
     *
     * @param adType       Ad type name
     * @param nativeAdView Native ad view
     * @param blockReason  Block reason from native ad
     */
    public static boolean isNativeAdBlocked(String adType, Object nativeAdView, String blockReason) {
        if (!isAvailable()) return false;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().isNativeAdBlocked(adType, nativeAdView, blockReason);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Begin monitoring an ad object for quality violations.
     *
     * <p>When the SDK is not available or monitoring fails, returns {@code rawAd} unchanged.
     *
     * <p>The SDK is expected to have been initialized via
     * {@link #initialize(Context, String, boolean, String)} before
     * this method is called.
     *
     * @param unitId       Ad source unit ID
     * @param adType       Yodo1Mas.AdType
     * @param adObject     The ad object to monitor
     * @param rawAd        The ad object returned unchanged when monitoring is unavailable
     * @param callback     Callback for quality result
     * @return The ad object to use for show
     */
    public static Object monitorAd(String unitId, Yodo1Mas.AdType adType,
                                    Object adObject, Object rawAd,
                                    AdQualityCallback callback) {
        // Returns rawAd, not adObject, when the SDK is absent or monitoring throws.
        if (!isAvailable()) return rawAd;
        try {
            return Yodo1MasAdQualityHelperImpl.getInstance().monitorAd(unitId, adType, adObject, rawAd, callback);
        } catch (Throwable ignored) {
        }
        return rawAd;
    }

    /**
     * Reports an ad quality gate timeout to analytics.
     */
    public static void trackAdQualityTimeout(Yodo1Mas.AdType adType, String advertCode,
                                             String mediationUnitId, String adNetworkUnitId,
                                             long gateWaitMs) {
        // Analytics already swallows Exceptions; this also stops Errors from reaching the caller.
        try {
            Yodo1MasAdQualityAnalytics.trackTimeout(adType, advertCode, mediationUnitId, adNetworkUnitId, gateWaitMs);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Callback for ad quality detection results.
     */
    public interface AdQualityCallback {
        /** Called when ad completes quality analysis. */
        default void onAdAnalyzed() {
        }

        /**
         * @param shouldLoadNewAd whether a new ad should be loaded
         */
        void onAdBlocked(boolean shouldLoadNewAd);

        /**
         * Gate wait duration in ms; defaults to -1.
         */
        default long getGateWaitMs() {
            // -1 means no measured wait; analytics then omits adQualityGateWaitDurationMs.
            return -1L;
        }

        /**
         * Defaults to {@link #getGateWaitMs()}.
         */
        default long getGateWaitMs(boolean blockedReloadPath) {
            // The flag is ignored by default; an implementation can report a different wait for
            // the blocked-reload path.
            return getGateWaitMs();
        }

        /**
         * Ad source unit ID for AdQuality analytics (nullable).
         */
        default String getAdNetworkUnitId() {
            return null;
        }
    }
}
