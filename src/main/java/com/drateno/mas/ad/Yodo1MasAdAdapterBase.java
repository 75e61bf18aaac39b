package com.drateno.mas.ad;

import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;

/**
 * Base class for ad adapters: the state of the current load, and the listener that whoever loads
 * through the adapter sets.
 */
public abstract class Yodo1MasAdAdapterBase {

    /** Receives a failed load. */
    public interface LoadListener {
        void onAdLoadFailed(Yodo1MasError error, int errorType, String reason,
                            Yodo1MasAdRequestResultInfo adRequestResult);
    }

    /** The mediation's ad unit. */
    public static final class AdUnit {
        public final String adId;

        public AdUnit(String adId) {
            this.adId = adId;
        }
    }

    public Yodo1Mas.AdType adType;
    public String advertCode;
    public AdUnit unitId;
    public String adSourceUnitId;
    public String adNetworkUnitId;
    public double price;
    public String adQualityResult = "";
    public Yodo1MasAdRequestResultInfo adRequestResult;
    public LoadListener loadListener;

    /** Hands a failed load on to the load listener. */
    public void callbackError(Yodo1MasError error, int errorType, String reason,
                              Yodo1MasAdRequestResultInfo adRequestResult) {
        if (loadListener != null) {
            loadListener.onAdLoadFailed(error, errorType, reason, adRequestResult);
        }
    }
}
