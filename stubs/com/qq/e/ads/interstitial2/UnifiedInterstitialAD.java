// Stand-in for the GDT ad SDK (not served by Maven Central): an interstitial whose load always answers no ad.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private final String posId;
    private final UnifiedInterstitialADListener listener;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void setVideoOption(VideoOption videoOption) {
    }

    public void setMinVideoDuration(int seconds) {
    }

    public void setMediaListener(UnifiedInterstitialMediaListener mediaListener) {
    }

    /**
     * Always posts onNoAD without requesting anything, unlike the GDT SDK, which fetches an ad and
     * calls onADReceive.
     */
    public void loadFullScreenAD() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(AdError.noAd(posId)));
    }

    public void showFullScreenAD(Activity activity) {
    }

    public int getAdPatternType() {
        return 0;
    }

    public boolean isValid() {
        return false;
    }
}
