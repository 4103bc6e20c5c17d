/*
 * Shows a dialog that cannot be cancelled, offering either a VIP purchase or free VIP earned step
 * by step by watching ads. Progress is kept in the static step, which every instance shares, so a
 * newly created dialog picks up where the last one stopped. onCreate styles the two buttons from
 * step, and onClick sends each tap either to the purchase screen or to the ad path. The ad path
 * checks the network, reports an event, dismisses and hands the Activity to the listener. No code
 * in this class increments step.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;
import com.mivivel.business.veldeLin.FreeExperienceActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.AppParametersUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

public class DailyFreeVipDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Step 1 is the start and is reset to 1 on close or when the ad button is hidden. Steps 1 to 3
     * each have their own layout, and any step above 3 makes button1 do nothing.
     */
    public static int step = 1;

    public TextView button1;
    public TextView button2;
    public TextView tvFree;
    public ImageView closeButton;
    public OnDailyFreeVipListener listener;

    /**
     * This is true only in the free and free-VIP-and-ad app modes, and is recomputed on each
     * onCreate.
     */
    public boolean showADButton = true;
    public Activity activity;

    public String eventId;
    public String description;

    public DailyFreeVipDialog(@NonNull Activity activity, String eventId, String description) {
        super(activity);
        this.activity = activity;
        this.eventId = eventId;
        this.description = description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_free_vip);

        showADButton = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE || ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD;
        setCancelable(false);

        closeButton = findViewById(R.id.iv_close);
        button1 = findViewById(R.id.tv_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);
        tvFree = findViewById(R.id.tv_free_exit);

        tvFree.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        // Without ads, button2 is hidden and step is forced back to 1, so button1 is the purchase
        // button.
        if (!showADButton) {
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }

        // The free-experience entry is shown only for one specific channel value.
        if (AppParametersUtil.getChannel().equals("huawei")) {
            tvFree.setVisibility(View.VISIBLE);
        }

        // In step 1, button1 is the purchase button and button2 shows text for the ad path. In
        // steps 2 and 3, button1 shows the step image and button2 becomes the purchase button.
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

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // With a null listener every tap is ignored, including the close icon, so the dialog
        // cannot be closed.
        if (listener == null) {
            return;
        }
        switch (id) {
            case R.id.iv_close:
                step = 1;
                AnalysisReportUtil.postEvent(eventId, description);
                dismiss();
                break;
            case R.id.tv_dialog_button1:
                if (step > 3) {
                    break;
                }
                // In step 1, button1 buys and button2 watches an ad. In steps 2 and 3 this flips.
                // For example, at step 2, button1 calls addStep and button2 calls toVip.
                if (step == 1) {
                    toVip();
                } else {
                    addStep();
                }
                break;
            case R.id.tv_dialog_button2:
                if (step == 1) {
                    addStep();
                } else {
                    toVip();
                }
                break;
            case R.id.tv_free_exit:
                // The dialog stays open while the free-experience screen starts.
                getContext().startActivity(new Intent(getActivity(), FreeExperienceActivity.class));
                break;
        }
    }

    public final void addStep() {
        // An APN type of 0 is treated as offline. A toast is shown and the dialog stays open.
        if (NetWork.getAPNType() == 0) {
            ToastUtil.show(R.string.voice_effects_toast_net_error);
            return;
        }

        // Reports the ad-watch event with the current step as its extra value.
        AnalysisReportUtil.postUserEvent("1001005", "\u7528\u6237\u89c2\u770b\u9886\u4f1a\u5458\u5e7f\u544a",
                String.valueOf(step));
        // step is left unchanged here, and the dialog closes after handing off to the listener.
        listener.onClickReceive(activity);
        dismiss();
    }

    public final void toVip() {
        dismiss();
        // The extra event is reported only when this dialog was opened with eventId "2002005".
        if (eventId.equals("2002005")) {
            AnalysisReportUtil.postEvent("2002007", "\u70b9\u51fb\u534a\u4ef7\u5f00\u4f1a\u5458\u6309\u94ae");
        }
        Intent intent = new Intent(getActivity(), PurchaseVipActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Posts the given event first and then shows the dialog.
     */
    public void recordPointShow(String eventId, String eventContent) {
        AnalysisReportUtil.postEvent(eventId, eventContent);
        show();
    }

    public void setListener(OnDailyFreeVipListener listener) {
        this.listener = listener;
    }

    public interface OnDailyFreeVipListener {
        void onClickReceive(Activity activity);
    }
}
