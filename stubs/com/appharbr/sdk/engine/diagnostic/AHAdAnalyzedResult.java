// Stand-in for the AppHarbr SDK (an ad-quality service that no reachable registry serves):
// the outcome of an analysis that did not block the ad.
package com.appharbr.sdk.engine.diagnostic;

public enum AHAdAnalyzedResult {
    CLEAN, NOT_ANALYZED
}
