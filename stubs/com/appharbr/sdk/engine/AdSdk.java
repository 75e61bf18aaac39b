// Stand-in for the AppHarbr SDK (an ad-quality service that no reachable registry serves):
// the ad network an ad came from.
package com.appharbr.sdk.engine;

public enum AdSdk {
    ADMOB, APPLOVIN, IRONSOURCE, UNITY
}
