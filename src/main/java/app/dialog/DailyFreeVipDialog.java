/*
 * Offers VIP access either through a purchase page or by watching an ad, with the buttons' roles
 * set by a static step shared across dialog instances. onCreate reads the app mode and the
 * distribution channel to decide which controls appear, then styles the buttons for step 1, 2 or
 * 3. Taps go to openPurchase, to watchAd (which needs network and then calls the listener), or to
 * a free-experience screen. A listener must be set first; without one every tap returns early, and
 * the non-cancelable dialog cannot be closed.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.veldeLin.FreeExperienceActivity;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.data.ConfigInfo;
import app.service.DeviceInfo;
import app.service.EventReporter;
import app.service.ToastHelper;

public class DailyFreeVipDialog extends BaseDialog implements View.OnClickListener {
    public Activity activity;
    public TextView button1;
    public TextView button2;
    public TextView freeExitText;
    /**
     * Static, so its value carries over from one dialog to the next. Closing resets it to 1, as
     * does onCreate outside free mode. Only values 1 to 3 get their own button styling.
     */
    public static int step = 1;
    public ImageView closeImage;
    public FreeVipListener listener;

    public String featureKey;
    public String featureValue;

    public boolean isFreeMode = true;

    public DailyFreeVipDialog(@NonNull Activity activity, String featureKey, String featureValue) {
        super(activity);
        this.activity = activity;
        this.featureKey = featureKey;
        this.featureValue = featureValue;
    }

    public interface FreeVipListener {
        void onFreeTrial(Activity activity);
    }

    /**
     * Reports the given event before showing; the constructor's key and value are reported again
     * when the close image is tapped.
     */
    public void showWithLog(String featureKey, String featureValue) {
        EventReporter.reportEventWithUmeng(featureKey, featureValue);
        show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if(listener == null) {
            return;
        }

        switch (id){
            case R.id.iv_close:
                step = 1;
                EventReporter.reportEventWithUmeng(featureKey, featureValue);
                dismiss();
                break;
            case R.id.tv_dialog_button1:
                // At step 1 the first button opens purchase, and at steps 2 and 3 it plays the ad;
                // button2 takes the opposite role. At step 2, for example, button1 calls watchAd
                // and button2 calls openPurchase.
                if (step <= 3) {
                    if(step == 1) {
                        openPurchase();
                    } else {
                        watchAd();
                    }
                }
                break;
            case R.id.tv_dialog_button2:
                if(step == 1) {
                    watchAd();
                } else {
                    openPurchase();
                }
                break;
            case R.id.tv_free_exit:
                getContext().startActivity(new Intent(BaseDialog.getActivity(), FreeExperienceActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 观看广告领取会员，无网络时提示
     */
    public final void watchAd() {
        // An APN type of 0 is handled as no network: a toast is shown and the dialog stays open;
        // otherwise the current step is sent with the ad event.
        if(NetWork.getAPNType() != 0) {
            EventReporter.reportAdEvent("1001005", "用户观看领会员广告", String.valueOf(step));
            listener.onFreeTrial(activity);
            dismiss();
        } else {
            ToastHelper.showToastRes(R.string.voice_effects_toast_net_error);
        }
    }

    /**
     * 打开支付页
     */
    public final void openPurchase() {
        // Dismisses before starting the purchase page; the feature key "2002005" also sends an
        // extra report for the half-price button.
        dismiss();
        if(featureKey.equals("2002005")) {
            EventReporter.reportEventWithUmeng("2002007", "点击半价开会员按钮");
        }
        Intent intent = new Intent(BaseDialog.getActivity(), PurchaseVipActivity.class);
        getContext().startActivity(intent);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);
        // Free mode covers both free app modes; any other mode disables the ad path.
        isFreeMode = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE || ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD;
        setCancelable(false);

        closeImage = findViewById(R.id.iv_close);
        button1 = findViewById(R.id.tv_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);
        freeExitText = findViewById(R.id.tv_free_exit);
        freeExitText.setOnClickListener(this);

        closeImage.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        // Outside free mode, button2 is hidden but still takes its layout space, and step is
        // forced to 1 so button1 opens purchase.
        if (!isFreeMode) {
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }
        String channel = DeviceInfo.getChannel();
        // Only one specific distribution channel shows the free-experience link; elsewhere it
        // keeps its layout visibility.
        if (channel.equals("huawei")) {
            freeExitText.setVisibility(View.VISIBLE);
        }
        // At step 1 button1 carries the purchase artwork and button2 is a plain text link; steps 2
        // and 3 give button1 step artwork and button2 the purchase artwork.
        if (step == 1) {
            button1.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
            button2.setBackground(null);
            button2.setText(getContext().getResources().getString(R.string.dialog_daily_button2_text));
        } else if (step == 2) {
            button1.setBackgroundResource(R.drawable.ic_dialog_free_step1);
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        } else if (step == 3) {
            button1.setBackgroundResource(R.drawable.ic_dialog_free_step2);
            button2.setText("");
            button2.setBackgroundResource(R.drawable.ic_dialog_to_vip_button);
        }
    }

    public void setListener(FreeVipListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
    }
}
