/*
 * Exercises the helper against AppHarbr directly, with no adapter involved. It covers
 * initialization with and without a key, analyzed and incident verdicts on monitored ads, and
 * block checks on native views. A recording callback captures which verdict reached it, while the
 * logged events and isAdBlocked show what the helper kept. Each test starts from a dropped
 * singleton.
 */
package com.drateno.mas.adprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.TestSupport;
import com.drateno.mas.Yodo1Mas;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasAdQualityHelperTest {

    /**
     * Implements only the two verdict methods; the events below show that the other methods, left
     * at their defaults, give no gate wait and no network unit id.
     */
    private static class RecordingCallback implements Yodo1MasAdQualityHelper.AdQualityCallback {
        boolean analyzed;
        Boolean blockedShouldLoadNewAd;

        @Override
        public void onAdAnalyzed() {
            analyzed = true;
        }

        @Override
        public void onAdBlocked(boolean shouldLoadNewAd) {
            blockedShouldLoadNewAd = shouldLoadNewAd;
        }
    }

    private final RecordingCallback callback = new RecordingCallback();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetAdQuality();
    }

    private void start() {
        // Debug is true here, which the init event reports.
        Yodo1MasAdQualityHelper.initialize(RuntimeEnvironment.getApplication(), "api-key", true, "unit-1");
    }

    @Test
    public void initializeWithKeyStartsProtection() throws Exception {
        start();

        assertTrue(Yodo1MasAdQualityHelper.isInitialized());
        assertTrue(Yodo1MasAdQualityHelper.isAdQualityAvailable());
        JSONObject event = TestSupport.lastEvent("adQualityInit");
        assertEquals("success", event.getString("result"));
        // Duration is the elapsed time from initialize to the init callback, so only that it is
        // non-negative is checked.
        assertTrue(event.getLong("duration") >= 0L);
        assertTrue(event.getBoolean("debug"));
        assertEquals(0, event.getInt("errorCode"));
        assertEquals("", event.getString("errorMessage"));
        // The unit id passed to initialize is reported as apiKeySource.
        assertEquals("unit-1", event.getString("apiKeySource"));
    }

    @Test
    public void emptyKeyStartsNothing() throws Exception {
        // An empty key leaves the provider unstarted and logs no init event.
        Yodo1MasAdQualityHelper.initialize(RuntimeEnvironment.getApplication(), "", true, "unit-1");

        assertFalse(Yodo1MasAdQualityHelper.isInitialized());
        assertFalse(Yodo1MasAdQualityHelper.isAdQualityAvailable());
        assertNull(TestSupport.lastEvent("adQualityInit"));
    }

    @Test
    public void cleanAdIsAnalyzedAndNotBlocked() throws Exception {
        start();
        Object ad = new Object();

        // monitorAd returns what the provider monitored, here the ad itself rather than the raw
        // ad.
        assertSame(ad, Yodo1MasAdQualityHelper.monitorAd("unit-1", Yodo1Mas.AdType.Interstitial, ad, "raw", callback));
        AppHarbr.deliverVerdict(ad, new AdAnalyzedInfo(AdSdk.ADMOB, "mediation-unit", "creative-1",
                AHAdAnalyzedResult.CLEAN));

        assertTrue(callback.analyzed);
        JSONObject event = TestSupport.lastEvent("adQualityAnalyzed");
        assertEquals("CLEAN", event.getString("analyzedResult"));
        assertEquals("AdMob", event.getString("adNetworkName"));
        assertEquals("mediation-unit", event.getString("adMediationUnitId"));
        assertEquals("creative-1", event.getString("adCreativeId"));
        // The callback gives no network unit id, so the unit passed to monitorAd is reported.
        assertEquals("unit-1", event.getString("adNetworkUnitId"));
        // No advert code reaches the helper, so the mediation is named DRATENO.
        assertEquals("DRATENO", event.getString("adMediation"));
        // The callback reports no gate wait, so the property is left out.
        assertFalse(event.has("adQualityGateWaitDurationMs"));
        // An analyzed verdict adds nothing to the blocked map.
        assertFalse(Yodo1MasAdQualityHelper.isAdBlocked(Yodo1Mas.AdType.Interstitial, ad));
    }

    @Test
    public void blockedAdIsReportedWithItsReasons() throws Exception {
        start();
        Object ad = new Object();
        Yodo1MasAdQualityHelper.monitorAd("unit-1", Yodo1Mas.AdType.Interstitial, ad, ad, callback);

        AppHarbr.deliverVerdict(ad, new AdIncidentInfo(AdSdk.APPLOVIN, "mediation-unit", "creative-2",
                new String[]{"malicious", null}, new String[]{"auto-redirect"}, true));

        assertEquals(Boolean.TRUE, callback.blockedShouldLoadNewAd);
        assertFalse(callback.analyzed);
        JSONObject event = TestSupport.lastEvent("adQualityBlocked");
        // The null block reason is reported as an empty string.
        assertEquals("[\"malicious\",\"\"]", event.getJSONArray("blockReasons").toString());
        assertEquals("[\"auto-redirect\"]", event.getJSONArray("reportReasons").toString());
        assertTrue(event.getBoolean("shouldLoadNewAd"));
        assertEquals("AppLovin", event.getString("adNetworkName"));
        // The block is stored under the type name the ad was monitored as, so asking as Reward
        // finds no match.
        assertTrue(Yodo1MasAdQualityHelper.isAdBlocked(Yodo1Mas.AdType.Interstitial, ad));
        assertFalse(Yodo1MasAdQualityHelper.isAdBlocked(Yodo1Mas.AdType.Reward, ad));
    }

    @Test
    public void nativeAdViewAnswersFromWhatTheProviderReported() {
        start();
        Object blockedView = new Object();
        Object otherView = new Object();
        Yodo1MasAdQualityHelper.monitorAd("unit-1", Yodo1Mas.AdType.Native, blockedView, blockedView, callback);
        // Null reasons and shouldLoadNewAd false still record the view as blocked.
        AppHarbr.deliverVerdict(blockedView, new AdIncidentInfo(AdSdk.UNITY, null, null, null, null, false));

        assertTrue(Yodo1MasAdQualityHelper.isNativeAdBlocked("native", blockedView, null));
        // A view the provider never blocked counts as blocked only when a block reason is passed
        // in.
        assertFalse(Yodo1MasAdQualityHelper.isNativeAdBlocked("native", otherView, null));
        assertTrue(Yodo1MasAdQualityHelper.isNativeAdBlocked("native", otherView, "malicious"));
    }
}
