// Stand-in for the AppHarbr SDK (an ad-quality service that no reachable registry serves):
// a verdict that blocks the ad.
package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdSdk;

public class AdIncidentInfo {

    private final AdSdk adNetwork;
    private final String unitId;
    private final String creativeId;
    private final String[] blockReasons;
    private final String[] reportReasons;
    private final boolean shouldLoadNewAd;

    public AdIncidentInfo(AdSdk adNetwork, String unitId, String creativeId,
                          String[] blockReasons, String[] reportReasons, boolean shouldLoadNewAd) {
        this.adNetwork = adNetwork;
        this.unitId = unitId;
        this.creativeId = creativeId;
        this.blockReasons = blockReasons;
        this.reportReasons = reportReasons;
        this.shouldLoadNewAd = shouldLoadNewAd;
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

    public String[] getBlockReasons() {
        return blockReasons;
    }

    public String[] getReportReasons() {
        return reportReasons;
    }

    public boolean getShouldLoadNewAd() {
        return shouldLoadNewAd;
    }
}
