package com.drateno.mas.adprotection;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Turns the provider's ad network into the name sent as adNetworkName.
 */
final class Yodo1MasAdQualityNetworkNameUtils {

    private Yodo1MasAdQualityNetworkNameUtils() {
    }

    /** An unknown network, null, is sent as an empty string. */
    static String getNetworkDisplayName(AdSdk adSdk) {
        if (adSdk == null) return "";
        switch (adSdk) {
            case ADMOB:
                return "AdMob";
            case APPLOVIN:
                return "AppLovin";
            case IRONSOURCE:
                return "ironSource";
            case UNITY:
                return "Unity Ads";
            default:
                return adSdk.name();
        }
    }
}
