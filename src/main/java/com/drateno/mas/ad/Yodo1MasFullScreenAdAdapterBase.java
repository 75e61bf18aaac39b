package com.drateno.mas.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;
import com.drateno.mas.analytics.model.Yodo1MasAdRequestResultInfo;
import com.drateno.mas.error.Yodo1MasError;

/**
 * Base class for fullscreen ad adapters.
 *
 * <p>Subclasses implement:
 * <ul>
 *   <li>{@link #triggerQualityGatedReload(Activity)} — how to reload the ad on quality block</li>
 * </ul>
 */
public abstract class Yodo1MasFullScreenAdAdapterBase extends Yodo1MasAdAdapterBase {

    /** Ad quality gate coordinator. */
    private final Yodo1MasAdQualityCoordinator mAdQualityCoordinator = new Yodo1MasAdQualityCoordinator();

    /**
     * Builds the quality callback: gate outcomes update {@code adQualityResult} and are
     * routed to this adapter; the ad source unit id is reported for analytics.
     */
    public final Yodo1MasAdQualityHelper.AdQualityCallback buildAdQualityCallback() {
        // Each gate action records its outcome in adQualityResult before acting. A terminal block
        // then copies that value into its request result, and a reload starts with it already set.
        Yodo1MasAdQualityCoordinator.AdQualityGateActions qualityGateActions =
                new Yodo1MasAdQualityCoordinator.AdQualityGateActions() {
                    @Override
                    public void onGateAnalyzed() {
                        adQualityResult = "analyzed";
                    }

                    @Override
                    public void onGateTimedOut(long gateWaitDurationMs) {
                        adQualityResult = "timeout";
                        notifyAdQualityGateTimedOut(gateWaitDurationMs);
                    }

                    @Override
                    public void onReload(Activity activity) {
                        // A reload and a terminal block both record "blocked"; only the follow-up
                        // differs.
                        adQualityResult = "blocked";
                        triggerQualityGatedReload(activity);
                    }

                    @Override
                    public void onBlockedTerminal(String reason) {
                        adQualityResult = "blocked";
                        notifyAdQualityBlockedTerminal(reason);
                    }
                };
        Yodo1MasAdQualityHelper.AdQualityCallback qualityCallback = mAdQualityCoordinator.buildCallback(qualityGateActions);
        // Wraps the coordinator callback. getAdNetworkUnitId reads this adapter's adSourceUnitId
        // each time it is called; every other method delegates unchanged.
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public long getGateWaitMs() {
                return qualityCallback.getGateWaitMs();
            }

            @Override
            public long getGateWaitMs(boolean shouldReload) {
                return qualityCallback.getGateWaitMs(shouldReload);
            }

            @Override
            public String getAdNetworkUnitId() {
                return adSourceUnitId;
            }

            @Override
            public void onAdAnalyzed() {
                qualityCallback.onAdAnalyzed();
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                qualityCallback.onAdBlocked(shouldLoadNewAd);
            }
        };
    }

    /**
     * Builds the AdRequest result reported when the quality gate blocks the ad.
     * Base class returns null by default.
     *
     * @param reason quality gate blocked reason
     * @return formatted AdRequest result, or null
     */
    public Yodo1MasAdRequestResultInfo buildAdQualityTerminalAdRequestResult(String reason) {
        // With this default, a terminal block is reported with a null request result.
        return null;
    }

    /**
     * Releases the ad quality coordinator.
     */
    public void destroyAdQualityResources() {
        mAdQualityCoordinator.destroy();
    }

    /** Whether quality pipeline is approved for this ad shape. */
    public boolean isAdQualityEnabled() {
        // Defaults to false, so onNetworkAdLoaded skips gating unless a subclass overrides this.
        return false;
    }

    /**
     * Reports a terminal quality block as a load error.
     */
    public void notifyAdQualityBlockedTerminal(String reason) {
        // A blocked ad is reported with price 0.
        price = 0;

        Yodo1MasAdRequestResultInfo adRequestResultInfo = buildAdQualityTerminalAdRequestResult(reason);
        // A subclass may return null; adRequestResult is then cleared and the error carries no
        // request result.
        if (adRequestResultInfo != null) {
            adRequestResultInfo.adQualityResult = adQualityResult;
        }
        adRequestResult = adRequestResultInfo;
        // The message names the concrete adapter class and the reason, e.g.
        // "[MyAdapter]:{AdQuality blocked, reason}".
        Yodo1MasError error = new Yodo1MasError(-600202,
                "[" + getClass().getSimpleName() + "]:{AdQuality blocked, " + reason + "}");
        callbackError(error, 0, reason, adRequestResultInfo);
    }

    /**
     * The network unit id prefers adNetworkUnitId, then unitId.adId; the mediator id is
     * advertCode. Any missing value is sent as an empty string.
     */
    public void notifyAdQualityGateTimedOut(long gateWaitDurationMs) {
        String mediatorCode = "";
        String networkUnitId = "";

        if (!TextUtils.isEmpty(adNetworkUnitId)) {
            networkUnitId = adNetworkUnitId;
        } else if (unitId != null && unitId.adId != null) {
            networkUnitId = unitId.adId;
        }
        if (!TextUtils.isEmpty(advertCode)) {
            mediatorCode = advertCode;
        }

        Yodo1MasAdQualityHelper.trackAdQualityTimeout(adType, mediatorCode, networkUnitId, adSourceUnitId, gateWaitDurationMs);
    }

    /**
     * 广告加载成功后的回调入口。
     * AdQuality 启用且可用时，交由 {@link Yodo1MasAdQualityCoordinator} 等待质量结果后再回调；
     * 否则直接派发到主线程回调。
     */
    public final void onNetworkAdLoaded(Runnable callback) {
        // The callback waits for the quality result only when the adapter opts in and the SDK
        // reports itself usable. Both paths go through dispatchToMain.
        if (isAdQualityEnabled() && Yodo1MasAdQualityHelper.isAdQualityAvailable()) {
            Yodo1MasAdQualityCoordinator.dispatchToMain(() -> mAdQualityCoordinator.awaitQualityResult(callback));
        } else {
            Yodo1MasAdQualityCoordinator.dispatchToMain(callback);
        }
    }

    /**
     * New load shared prep: reset quality result and reset coordinator state.
     */
    public final void prepareAdQualityForNewLoad(Activity activity) {
        // Clearing adQualityResult on each new load keeps the previous load's outcome from being
        // reported for this one.
        Yodo1MasAdQualityCoordinator.dispatchToMain(() -> {
            adQualityResult = "";
            mAdQualityCoordinator.prepareForNewLoad(activity);
        });
    }

    /**
     * Trigger a quality-gated reload.
     * Called by the gate when {@link Yodo1MasAdQualityCoordinator.AdQualityGateActions#onReload(Activity)} fires.
     */
    public abstract void triggerQualityGatedReload(Activity activity);
}
