// Stand-in for the GDT ad SDK (not served by Maven Central): splash callbacks; the stand-in only ever calls onNoAD.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADZoomOutListener {
    void onZoomOut();

    void onADDismissed();

    boolean isSupportZoomOut();

    void onZoomOutPlayFinish();

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();

    void onADLoaded(long expireTimestamp);

    void onNoAD(AdError adError);
}
