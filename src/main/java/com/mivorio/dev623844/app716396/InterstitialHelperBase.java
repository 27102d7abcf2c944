/*
 * Base class for interstitial ad helpers that runs a caller's action around an ad, according to
 * the trigger type each subclass reports. showAd stores the action and runs it at once for
 * RUN_BEFORE_AD, for RUN_ON_SHOW, or when no ad is available; otherwise it waits for onAdClosed or
 * onAdFailed. Each of these paths notifies AdLoader that the interstitial has finished. Static
 * fields hold audio state shared across helpers, which the nested receiver updates.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

    static Context appContext;
    static boolean audioPaused;
    static AudioItem pendingAudio;

    static AudioServiceReceiver audioReceiver;
    boolean ready = true;
    private Runnable pendingAction;

    /**
     * Clears the action after running it, so a second call does nothing.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract int getTriggerType();

    protected abstract boolean canShowFrom(Activity activity);

    public final boolean showAd(Runnable action) {
        pendingAction = action;

        if (getTriggerType() == InterstitialMode.RUN_BEFORE_AD) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        // When no ad is available, no close or fail callback will follow, so the action runs now.
        boolean result = isAvailable();

        if (!result || getTriggerType() == InterstitialMode.RUN_ON_SHOW) {
            runPendingAction();
            AdLoader.onInterstitialFinished();
        }

        return result;
    }

    protected abstract boolean isAdLoaded();

    protected abstract boolean isAvailable();

    protected abstract void loadAd();

    protected void onAdShown() {
    }

    /**
     * Both after-close modes run the action here.
     */
    protected final void onAdClosed() {
        if (getTriggerType() == InterstitialMode.RUN_AFTER_CLOSE || getTriggerType() == InterstitialMode.RUN_AFTER_CLOSE_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    /**
     * Only RUN_AFTER_CLOSE_OR_FAIL runs the action when the ad fails.
     */
    protected final void onAdFailed() {
        if (getTriggerType() == InterstitialMode.RUN_AFTER_CLOSE_OR_FAIL) {
            runPendingAction();
        }
        AdLoader.onInterstitialFinished();
    }

    /**
     * On a matching action whose state extra names Paused, and only while audioPaused is set,
     * stores the parcelable audio item in pendingAudio and clears the flag, so a single pause is
     * captured.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String strAction = intent.getAction();
                if ("".equals(strAction)) {
                    String stateName = intent.getStringExtra("");
                    switch (AudioPlayer.State.valueOf(stateName)) {
                        case Paused:
                            if (audioPaused) {
                                pendingAudio = intent.getParcelableExtra("");
                                audioPaused = false;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
