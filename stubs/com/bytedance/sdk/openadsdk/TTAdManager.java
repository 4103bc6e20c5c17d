// Stand-in for the Pangle ad SDK (not served by Maven Central): every load answers no fill, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdManager {
    public static final int ERROR_NO_FILL = -1;

    /**
     * Unlike Pangle, no request is made: every load posts onError to the main thread, so the load
     * and cached callbacks never run.
     */
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                noFill(adSlot, () -> listener.onError(ERROR_NO_FILL, message(adSlot)));
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                noFill(adSlot, () -> listener.onError(ERROR_NO_FILL, message(adSlot)));
            }

            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noFill(adSlot, () -> listener.onError(ERROR_NO_FILL, message(adSlot)));
            }
        };
    }

    private static void noFill(AdSlot adSlot, Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    private static String message(AdSlot adSlot) {
        return "no ad for " + (adSlot == null ? null : adSlot.getCodeId());
    }
}
