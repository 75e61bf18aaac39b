/*
 * Drives a fullscreen adapter's quality gate from end to end under Robolectric. Each test resets
 * the gate, registers a fresh ad with the helper and hands a loaded-callback to onNetworkAdLoaded.
 * It then delivers a verdict through AppHarbr.deliverVerdict or advances the main looper's clock.
 * Assertions cover whether the held callback ran, the adapter's adQualityResult, the activity
 * passed to reload, the load error and the events logged. setUp drops the helper's singleton
 * first, so each test initializes a fresh provider.
 */
package com.drateno.mas.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.TestSupport;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Yodo1MasFullScreenAdAdapterBaseTest {

    /**
     * Stubs the adapter hooks the tests need: a switch for whether gating applies, a reload that
     * only records its activity, and an empty terminal request result.
     */
    static class TestAdapter extends Yodo1MasFullScreenAdAdapterBase {
        boolean qualityEnabled = true;
        Activity reloadActivity;

        @Override
        public boolean isAdQualityEnabled() {
            return qualityEnabled;
        }

        @Override
        public void triggerQualityGatedReload(Activity activity) {
            reloadActivity = activity;
        }

        @Override
        public Yodo1MasAdRequestResultInfo buildAdQualityTerminalAdRequestResult(String reason) {
            return new Yodo1MasAdRequestResultInfo();
        }
    }

    /**
     * A new adapter for each test, since JUnit builds a fresh test instance for each test method.
     */
    private final TestAdapter adapter = new TestAdapter();
    private Activity activity;
    private Object ad;
    private boolean loaded;
    private Yodo1MasError error;
    private Yodo1MasAdRequestResultInfo errorResult;

    @Before
    public void setUp() throws Exception {
        // Without this reset, the singleton from an earlier test would keep its initialized flag
        // and its blocked-ad map.
        TestSupport.resetAdQuality();
        Yodo1MasAdQualityHelper.initialize(RuntimeEnvironment.getApplication(), "api-key", false, "unit-1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter.adType = Yodo1Mas.AdType.Interstitial;
        adapter.unitId = new Yodo1MasAdAdapterBase.AdUnit("mas-unit");
        adapter.adSourceUnitId = "source-unit";
        adapter.price = 1.5;
        // Keeps only the error and the request result, which the blocked-for-good test checks.
        adapter.loadListener = (e, errorType, reason, result) -> {
            error = e;
            errorResult = result;
        };
    }

    /**
     * Resets the gate for this activity before the ad exists, then monitors a fresh object as both
     * ad and raw ad. The loaded-callback is not handed over yet, so a test can deliver a verdict
     * before the gate starts.
     */
    private void startLoad() {
        adapter.prepareAdQualityForNewLoad(activity);
        ad = new Object();
        Yodo1MasAdQualityHelper.monitorAd("unit-1", adapter.adType, ad, ad, adapter.buildAdQualityCallback());
    }

    private void load() {
        startLoad();
        adapter.onNetworkAdLoaded(() -> loaded = true);
    }

    /**
     * Advances the main looper's clock, so the gate timeout runs once the total idled reaches it.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * An incident verdict on the current ad; shouldLoadNewAd chooses between a reload and a
     * terminal failure.
     */
    private void block(boolean shouldLoadNewAd) {
        AppHarbr.deliverVerdict(ad, new AdIncidentInfo(AdSdk.ADMOB, null, null,
                new String[]{"malicious"}, null, shouldLoadNewAd));
    }

    private void analyze() {
        AppHarbr.deliverVerdict(ad, new AdAnalyzedInfo(AdSdk.ADMOB, null, null, AHAdAnalyzedResult.CLEAN));
    }

    @Test
    public void analyzedVerdictReleasesTheCallback() throws Exception {
        load();
        // 300 ms with no verdict leaves the callback held.
        idle(300);
        assertFalse(loaded);

        analyze();

        assertTrue(loaded);
        assertEquals("analyzed", adapter.adQualityResult);
        JSONObject event = TestSupport.lastEvent("adQualityAnalyzed");
        // The wait runs from the gate's start to the verdict, so the 300 ms idled shows up
        // exactly.
        assertEquals(300L, event.getLong("adQualityGateWaitDurationMs"));
        // The callback's network unit id wins over the "unit-1" passed to monitorAd, so
        // adSourceUnitId is reported.
        assertEquals("source-unit", event.getString("adNetworkUnitId"));
    }

    @Test
    public void noVerdictTimesOutThenRunsTheCallback() throws Exception {
        load();
        // One millisecond short of the timeout still holds the callback; the next millisecond
        // fires it.
        idle(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS - 1);
        assertFalse(loaded);

        idle(1);

        assertTrue(loaded);
        assertEquals("timeout", adapter.adQualityResult);
        JSONObject event = TestSupport.lastEvent("adQualityTimeout");
        // The gate ended on the timeout run, so the reported wait equals the timeout exactly.
        assertEquals(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS, event.getLong("adQualityGateWaitDurationMs"));
        assertEquals("mas-unit", event.getString("adMediationUnitId"));
        assertEquals("source-unit", event.getString("adNetworkUnitId"));
    }

    @Test
    public void blockedWithNewAdReloadsOnTheLoadsActivity() {
        load();

        block(true);
        // Idling twice the timeout shows that the block already opened the gate, so the timeout
        // never runs the held callback.
        idle(2 * Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);

        assertSame(activity, adapter.reloadActivity);
        assertEquals("blocked", adapter.adQualityResult);
        // A reload neither runs the callback nor reports an error.
        assertFalse(loaded);
        assertNull(error);
    }

    @Test
    public void blockedForGoodFailsTheLoad() {
        load();

        block(false);

        assertFalse(loaded);
        assertNull(adapter.reloadActivity);
        // The message wraps the adapter's simple class name and the reason the gate gives for a
        // terminal block.
        assertEquals(-600202, error.getCode());
        assertEquals("[TestAdapter]:{AdQuality blocked, no new ad to load}", error.getMessage());
        // The 1.5 set in setUp is cleared to zero by the terminal block.
        assertEquals(0.0, adapter.price, 0.0);
        assertEquals("blocked", errorResult.adQualityResult);
        // The same result object is both passed to the listener and stored on the adapter.
        assertSame(errorResult, adapter.adRequestResult);
    }

    @Test
    public void ungatedLoadsRunTheCallbackAtOnce() throws Exception {
        adapter.qualityEnabled = false;
        load();
        assertTrue(loaded);

        // A fresh helper that was never initialized; the test expects the callback to run at once
        // even with gating on.
        TestSupport.resetAdQuality();
        adapter.qualityEnabled = true;
        loaded = false;
        adapter.onNetworkAdLoaded(() -> loaded = true);
        assertTrue(loaded);
    }

    @Test
    public void destroyStopsAWaitingGate() throws Exception {
        load();

        // After destroy, neither the elapsed timeout nor a later verdict may run the callback or
        // log a timeout.
        adapter.destroyAdQualityResources();
        idle(2 * Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
        analyze();

        assertFalse(loaded);
        assertNull(TestSupport.lastEvent("adQualityTimeout"));
    }

    @Test
    public void verdictBeforeTheGateIsKeptAndOneAfterItOpensChangesNothing() {
        startLoad();
        // The verdict arrives before onNetworkAdLoaded, so it is kept as early and applied the
        // moment the gate starts.
        analyze();
        assertFalse(loaded);
        adapter.onNetworkAdLoaded(() -> loaded = true);
        assertTrue(loaded);
        assertEquals("analyzed", adapter.adQualityResult);

        loaded = false;
        // The second load's reset clears the earlier verdict; the timeout opens the gate, and the
        // block that follows is ignored, so no reload happens.
        load();
        idle(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
        block(true);
        assertTrue(loaded);
        assertEquals("timeout", adapter.adQualityResult);
        assertNull(adapter.reloadActivity);
    }
}
