// Stand-in for the AppHarbr SDK (an ad-quality service that no reachable registry serves):
// a verdict that lets the ad through.
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

public class AdAnalyzedInfo {

    private final AdSdk adNetwork;
    private final String unitId;
    private final String creativeId;
    private final AHAdAnalyzedResult analyzedResult;

    public AdAnalyzedInfo(AdSdk adNetwork, String unitId, String creativeId, AHAdAnalyzedResult analyzedResult) {
        this.adNetwork = adNetwork;
        this.unitId = unitId;
        this.creativeId = creativeId;
        this.analyzedResult = analyzedResult;
    }

    public AdSdk getAdNetwork() {
        return adNetwork;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public AHAdAnalyzedResult getAnalyzedResult() {
        return analyzedResult;
    }
}
