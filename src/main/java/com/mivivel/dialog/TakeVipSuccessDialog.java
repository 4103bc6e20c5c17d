/*
 * Shows a dialog with a close button and an interstitial express ad loaded through the ad SDK. The
 * constructor already requests the ad, using a container from a separately inflated copy of the
 * layout. onCreate swaps in the shown layout's container and either renders an ad that has already
 * loaded or requests again. When a load arrives, bindAdListener attaches callbacks, and
 * onRenderSuccess adds the rendered view to whichever container ttadAdContainer points to at that
 * moment; a load error hides that container.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.mivivel.voice.R;

import java.util.List;

public class TakeVipSuccessDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Latest loaded ad, set from the load callback and rendered either in onCreate or, when the
     * dialog was already showing without one, in the callback.
     */
    public TTNativeExpressAd mTTAd;
    public ImageView ivClose;
    public FrameLayout ttadAdContainer;
    public TTAdNative mTTAdNative;

    public TakeVipSuccessDialog(@NonNull Activity context) {
        super(context);
        initAdView(context);
    }

    public final void initAdView(Activity activity){
        // This inflated copy is never set as content; it only gives ttadAdContainer a target until
        // onCreate replaces it.
        View ttadAdContainer = View.inflate(activity, R.layout.dialog_take_vip_success, null);
        this.ttadAdContainer = ttadAdContainer.findViewById(R.id.fl_insert_ttad);

        //请求广告
        fetchTTADInsertScreenAD();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the layout by id inflates a fresh copy, so the container has to be looked up
        // again below.
        setContentView(R.layout.dialog_take_vip_success);

        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        // Replaces the container from the constructor's copy, so render results from now on land
        // in the visible layout.
        ttadAdContainer = findViewById(R.id.fl_insert_ttad);


        // An ad that has already loaded is rendered here; a later one is rendered when it loads.
        if (mTTAd != null) {
            mTTAd.render();
        } else {
            //重新请求一次
            fetchTTADInsertScreenAD();
            // the request is asynchronous, so the ad may still be missing here; it is then
            // rendered as it loads
            if (mTTAd != null) {
                mTTAd.render();
            }
        }


    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    /**
     * 拉取并展示插屏广告
     */
    public final void fetchTTADInsertScreenAD() {
        // Each call creates a new ad loader and request; the constructor and onCreate can both
        // call it, so more than one load callback may arrive.
        mTTAdNative = AdManager.get().createAdNative(getContext());

        // The slot code id comes from a string resource, and 640 by 320 is the accepted image
        // size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.ttad_insert_screen_anchor))
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(290f,140f)//期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        Log.d("TakeVipSuccessDialog","adSlot=="+adSlot);
        //加载广告
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("TakeVipSuccessDialog", "加载广告出错!" + code + "    " + message);
                // On failure the container is emptied and hidden, so the dialog shows without ad
                // space.
                ttadAdContainer.removeAllViews();
                ttadAdContainer.setVisibility(View.GONE);
            }

            @MainThread
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("TakeVipSuccessDialog", "加载广告");
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The first ad that arrives after the dialog is shown is rendered here.
                boolean waiting = isShowing() && mTTAd == null;
                // Later loads overwrite mTTAd, but only the first one after the dialog is shown
                // renders here, because waiting was computed before this assignment.
                mTTAd = ads.get(0);
                //广告监听
                bindAdListener(mTTAd);
                if (waiting) {
                    mTTAd.render();
                }
            }
        });
    }

    /**
     * Only onRenderSuccess changes the view; the other callbacks only log.
     */
    public final void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                Log.e("TakeVipSuccessDialog", "广告关闭");
            }

            @Override
            public void onAdClicked(View view, int type) {
                Log.i("TakeVipSuccessDialog", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.e("TakeVipSuccessDialog", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("TakeVipSuccessDialog", "渲染失败");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("TakeVipSuccessDialog", "渲染成功");
                // The rendered view goes into the current container field, which is the visible
                // one once onCreate has run.
                ttadAdContainer.addView(view);
            }
        });
    }
}
