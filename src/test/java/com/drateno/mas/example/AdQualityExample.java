/*
 * Runnable walkthrough that prints each step of the quality gate under Robolectric. It initializes
 * with an empty key and then with a key, then makes one interstitial load for each verdict
 * outcome. ExampleAdapter's reload hook calls load again, so a blocked-with-reload verdict leads
 * straight into a second gated load, whose verdict the walkthrough then delivers. Log output is
 * streamed to stdout, so tracked events appear between the printed lines.
 */
package com.drateno.mas.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.ad.Yodo1MasFullScreenAdAdapterBase;
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The host's part: an Activity under Robolectric and one fullscreen adapter with quality on, loading
 * one ad for each outcome. The verdicts come from the AppHarbr stand-in in stubs/. Run it with
 * {@code mvn -B -q test -Dtest=AdQualityExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AdQualityExample {

    /** An interstitial adapter whose network hands back a new ad object on each load. */
    static class ExampleAdapter extends Yodo1MasFullScreenAdAdapterBase {
        /**
         * The ad from the latest load; a reload replaces it, so callers reread it after each
         * verdict.
         */
        Object ad;

        ExampleAdapter() {
            adType = Yodo1Mas.AdType.Interstitial;
            adSourceUnitId = "example-source-unit";
            // Prints the price too, which a terminal block sets to zero.
            loadListener = (error, errorType, reason, adRequestResult) -> System.out.println(
                    "  load failed: code " + error.getCode() + ", \"" + error.getMessage() + "\", price " + price);
        }

        /**
         * Order matters: the gate is reset before the ad exists, and the ad is monitored before
         * the network reports it loaded. onNetworkAdLoaded then holds the print until a verdict
         * arrives or the timeout runs.
         */
        void load(Activity activity) {
            prepareAdQualityForNewLoad(activity);
            ad = new Object();
            Yodo1MasAdQualityHelper.monitorAd(adSourceUnitId, adType, ad, ad, buildAdQualityCallback());
            onNetworkAdLoaded(() -> System.out.println("  loaded-callback ran"));
        }

        @Override
        public boolean isAdQualityEnabled() {
            return true;
        }

        @Override
        public void triggerQualityGatedReload(Activity activity) {
            // adQualityResult already reads blocked here; load then starts a fresh gate on the
            // same activity and replaces ad.
            System.out.println("  reload on " + activity.getClass().getSimpleName()
                    + ", adQualityResult \"" + adQualityResult + "\"");
            load(activity);
        }
    }

    @Test
    public void run() {
        // Sends Log output, tracked events included, to stdout so it interleaves with the prints.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== initialize with an empty key");
        // An empty key starts nothing, so both flags print false.
        Yodo1MasAdQualityHelper.initialize(activity.getApplicationContext(), "", false, "example-unit");
        System.out.println("  isInitialized " + Yodo1MasAdQualityHelper.isInitialized()
                + ", isAdQualityAvailable " + Yodo1MasAdQualityHelper.isAdQualityAvailable());

        System.out.println("== initialize with a key");
        Yodo1MasAdQualityHelper.initialize(activity.getApplicationContext(), "example-key", false, "example-unit");
        System.out.println("  isInitialized " + Yodo1MasAdQualityHelper.isInitialized()
                + ", isAdQualityAvailable " + Yodo1MasAdQualityHelper.isAdQualityAvailable());

        ExampleAdapter adapter = new ExampleAdapter();

        System.out.println("== clean ad");
        adapter.load(activity);
        Object ad = adapter.ad;
        // A clean verdict releases the held callback at once.
        AppHarbr.deliverVerdict(ad, new AdAnalyzedInfo(AdSdk.ADMOB, "mediation-unit", "creative-1",
                AHAdAnalyzedResult.CLEAN));
        report(adapter, ad);

        System.out.println("== blocked, a new ad to load");
        adapter.load(activity);
        ad = adapter.ad;
        // shouldLoadNewAd true calls the reload hook, which loads a new ad, so the old ad reports
        // as blocked.
        AppHarbr.deliverVerdict(ad, new AdIncidentInfo(AdSdk.ADMOB, "mediation-unit", "creative-2",
                new String[]{"malicious"}, new String[]{"auto-redirect"}, true));
        report(adapter, ad);
        System.out.println("  the reloaded ad is clean:");
        // adapter.ad now names the reloaded ad, so this verdict reaches the second gate.
        AppHarbr.deliverVerdict(adapter.ad, new AdAnalyzedInfo(AdSdk.ADMOB, "mediation-unit", "creative-3",
                AHAdAnalyzedResult.CLEAN));
        report(adapter, adapter.ad);

        System.out.println("== blocked for good");
        adapter.load(activity);
        ad = adapter.ad;
        // With shouldLoadNewAd false, the load fails through the listener instead of reloading.
        AppHarbr.deliverVerdict(ad, new AdIncidentInfo(AdSdk.ADMOB, "mediation-unit", "creative-4",
                new String[]{"offensive"}, new String[0], false));
        report(adapter, ad);

        System.out.println("== no verdict");
        adapter.load(activity);
        // With no verdict, idling the full timeout opens the gate and runs the callback with the
        // result timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS));
        report(adapter, adapter.ad);

        // Cancels any gate still pending before the test ends.
        adapter.destroyAdQualityResources();
    }

    private static void report(ExampleAdapter adapter, Object ad) {
        System.out.println("  adQualityResult \"" + adapter.adQualityResult + "\", isAdBlocked "
                + Yodo1MasAdQualityHelper.isAdBlocked(adapter.adType, ad));
    }
}
