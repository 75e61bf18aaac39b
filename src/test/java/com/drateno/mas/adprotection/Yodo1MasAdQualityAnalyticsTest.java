/*
 * Calls the helper's timeout tracker directly and reads the logged adQualityTimeout event back. It
 * checks how each argument becomes an event property, and what null, unlisted and negative inputs
 * turn into.
 */
package com.drateno.mas.adprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drateno.mas.TestSupport;
import com.drateno.mas.Yodo1Mas;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasAdQualityAnalyticsTest {

    @Test
    public void timeoutReachesDataAnalyticsWithGateTelemetry() throws Exception {
        // No provider network reaches a timeout tracked directly, so adNetworkName stays empty
        // while the "ADMOB" mediation code passes through unchanged.
        Yodo1MasAdQualityHelper.trackAdQualityTimeout(Yodo1Mas.AdType.Interstitial, "ADMOB",
                "mediation-unit", "network-unit", 1000L);

        JSONObject event = TestSupport.lastEvent("adQualityTimeout");
        assertEquals("interstitial", event.getString("adType"));
        assertEquals("ADMOB", event.getString("adMediation"));
        assertEquals("mediation-unit", event.getString("adMediationUnitId"));
        assertEquals("", event.getString("adNetworkName"));
        assertEquals("network-unit", event.getString("adNetworkUnitId"));
        assertEquals("appharbr", event.getString("adQualityProvider"));
        assertEquals(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS, event.getLong("adQualityGateTimeoutMs"));
        assertEquals(1000L, event.getLong("adQualityGateWaitDurationMs"));
    }

    @Test
    public void unlistedCodeNullTypeAndNegativeWaitFollowTheRules() throws Exception {
        // An unlisted mediation code becomes DRATENO, a null type drops adType, a negative wait
        // drops the wait property, and a null mediation unit becomes an empty string.
        Yodo1MasAdQualityHelper.trackAdQualityTimeout(null, "PANGLE", null, null, -1L);

        JSONObject event = TestSupport.lastEvent("adQualityTimeout");
        assertEquals("DRATENO", event.getString("adMediation"));
        assertFalse(event.has("adType"));
        assertFalse(event.has("adQualityGateWaitDurationMs"));
        assertEquals("", event.getString("adMediationUnitId"));
        // The configured timeout is reported whatever the wait was.
        assertEquals(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS, event.getLong("adQualityGateTimeoutMs"));
    }
}
