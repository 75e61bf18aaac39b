package com.drateno.mas.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper;

/**
 * The quality gate of one fullscreen adapter. It holds the loaded-callback until the provider's
 * verdict or {@link Yodo1MasAdQualityHelper#AD_QUALITY_GATE_TIMEOUT_MS}, then turns the outcome
 * into a gate action. Its state is only touched on the main thread.
 */
final class Yodo1MasAdQualityCoordinator {

    /** What the adapter does with each gate outcome. */
    interface AdQualityGateActions {
        void onGateAnalyzed();

        void onGateTimedOut(long gateWaitDurationMs);

        void onReload(Activity activity);

        void onBlockedTerminal(String reason);
    }

    private static final int VERDICT_NONE = 0;
    private static final int VERDICT_ANALYZED = 1;
    private static final int VERDICT_BLOCKED_RELOAD = 2;
    private static final int VERDICT_BLOCKED_TERMINAL = 3;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = this::onTimeout;

    private AdQualityGateActions mActions;
    private Activity mActivity;
    private Runnable mPendingCallback;
    /** A verdict that came before the gate started. */
    private int mEarlyVerdict = VERDICT_NONE;
    private boolean mGateOpened;
    private volatile long mGateStartMs = -1L;
    private volatile long mGateEndMs = -1L;

    /** Runs at once on the main thread; posts to the main looper from any other. */
    static void dispatchToMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    Yodo1MasAdQualityHelper.AdQualityCallback buildCallback(AdQualityGateActions actions) {
        mActions = actions;
        return new Yodo1MasAdQualityHelper.AdQualityCallback() {
            @Override
            public void onAdAnalyzed() {
                dispatchToMain(() -> onVerdict(VERDICT_ANALYZED));
            }

            @Override
            public void onAdBlocked(boolean shouldLoadNewAd) {
                dispatchToMain(() -> onVerdict(shouldLoadNewAd ? VERDICT_BLOCKED_RELOAD : VERDICT_BLOCKED_TERMINAL));
            }

            /** The gate's wait so far, or in all once it opened; -1 before it starts. */
            @Override
            public long getGateWaitMs() {
                long start = mGateStartMs;
                if (start < 0L) return -1L;
                long end = mGateEndMs;
                return (end >= 0L ? end : SystemClock.uptimeMillis()) - start;
            }
        };
    }

    void prepareForNewLoad(Activity activity) {
        mMainHandler.removeCallbacks(mTimeout);
        mActivity = activity;
        mPendingCallback = null;
        mEarlyVerdict = VERDICT_NONE;
        mGateOpened = false;
        mGateStartMs = -1L;
        mGateEndMs = -1L;
    }

    void awaitQualityResult(Runnable callback) {
        mPendingCallback = callback;
        mGateStartMs = SystemClock.uptimeMillis();
        if (mEarlyVerdict != VERDICT_NONE) {
            onVerdict(mEarlyVerdict);
        } else {
            mMainHandler.postDelayed(mTimeout, Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
        }
    }

    void destroy() {
        mMainHandler.removeCallbacks(mTimeout);
        mPendingCallback = null;
        mActivity = null;
        mGateOpened = true;
    }

    private void onVerdict(int verdict) {
        if (mGateOpened) return;
        if (mPendingCallback == null) {
            mEarlyVerdict = verdict;
            return;
        }
        Runnable callback = openGate();
        switch (verdict) {
            case VERDICT_ANALYZED:
                mActions.onGateAnalyzed();
                callback.run();
                break;
            case VERDICT_BLOCKED_RELOAD:
                mActions.onReload(mActivity);
                break;
            default:
                mActions.onBlockedTerminal("no new ad to load");
                break;
        }
    }

    private void onTimeout() {
        Runnable callback = openGate();
        mActions.onGateTimedOut(mGateEndMs - mGateStartMs);
        callback.run();
    }

    /** Ends the wait: later verdicts change nothing. Returns the held callback. */
    private Runnable openGate() {
        mMainHandler.removeCallbacks(mTimeout);
        mGateOpened = true;
        mGateEndMs = SystemClock.uptimeMillis();
        Runnable callback = mPendingCallback;
        mPendingCallback = null;
        return callback;
    }
}
