/*
 * Dialog with a close button and a slot for one interaction express ad loaded through AdManager.
 * Loading starts in the constructor against a container from a separately inflated copy of the
 * layout. onCreate then sets the real layout, points adContainer at its slot, and either renders
 * an ad already loaded or requests another. Rendering is asynchronous: the interaction listener
 * adds the rendered view to whatever adContainer holds at that moment, and a load error empties
 * and hides it.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.blankj.utilcode.util.StringUtils;

import java.util.List;

public class TakeVipAdDialog extends BaseDialog implements View.OnClickListener{

    public ImageView closeButton;
    public TTAdNative adNativeLoader;
    public FrameLayout adContainer;
    /**
     * Holds the first ad of the most recent non-empty load result.
     */
    public TTNativeExpressAd expressAd;

    public TakeVipAdDialog(@NonNull Activity ctx) {
        super(ctx);
        inflateAdContainer(ctx);
    }

    /**
     * Only onRenderSuccess acts, putting the rendered view into adContainer; the other callbacks
     * just log.
     */
    public final void bindInteractionListener(TTNativeExpressAd ad){
        ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                Log.i("TakeVipSuccessDialog", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int i) {
                Log.e("TakeVipSuccessDialog", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                Log.e("TakeVipSuccessDialog", "渲染失败");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                Log.e("TakeVipSuccessDialog", "渲染成功");
                adContainer.addView(view);
            }

            @Override
            public void onAdDismiss() {
                Log.e("TakeVipSuccessDialog", "广告关闭");
            }
        });
    }

    public final void loadAd(){
        adNativeLoader = AdManager.getInstance().createAdNative(getContext());
        // The slot id comes from a string resource; the express view size of 290 by 140 and the
        // image size of 640 by 320 are the sizes requested from the ad SDK.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(StringUtils.getString(R.string.ttad_insert_screen_anchor)) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(290,140)
                .setImageAcceptedSize(640,320)
                .build();
        Log.d("TakeVipSuccessDialog", "adSlot==" + adSlot);
        adNativeLoader.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("TakeVipSuccessDialog", "加载广告出错!" + code + "    " + message);
                // On failure the slot is cleared and collapsed, so the dialog shows no empty
                // space.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }

            @MainThread
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.e("TakeVipSuccessDialog", "加载广告");
                // A null or empty result leaves the current ad unchanged.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is used. onCreate renders one that is already here; the first
                // one that arrives after the dialog is shown is rendered here.
                boolean waiting = isShowing() && expressAd == null;
                expressAd = ads.get(0);
                bindInteractionListener(expressAd);
                if (waiting) {
                    expressAd.render();
                }
            }
        });
    }

    /**
     * Called from the constructor, before onCreate, so the container found here belongs to a copy
     * of the layout that is never set as content; onCreate replaces it.
     */
    public final void inflateAdContainer(Activity ctx){
        View adView = View.inflate(ctx, R.layout.dialog_take_vip_success, null);
        adContainer = adView.findViewById(R.id.fl_insert_ttad);
        loadAd();
    }


    @Override
    public void onClick(View v) {
        // Only the close button is wired to this handler.
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_take_vip_success);

        closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        // Reassigned after setContentView, so later render callbacks add the ad to the visible
        // slot.
        adContainer = findViewById(R.id.fl_insert_ttad);
        if (expressAd != null) {
            expressAd.render();
        } else {
            loadAd();
            // the ad loads asynchronously, so it may not be there yet; it is then rendered as it loads
            if (expressAd != null) {
                expressAd.render();
            }
        }
    }
}
