/*
 * Prompts for membership, offering a purchase path and, in the free app modes, an ad path. The
 * static step, shared by every instance, sets the labels and decides which button does what. At
 * step 1, button1 opens PurchaseVipActivity and button2 asks the listener to show an ad. At steps
 * 2 or 3 the roles swap and a progress line appears. This class resets step to 1 on close, on
 * cancel and whenever the ad button is hidden, and never raises it. Clicks do nothing until
 * setListener is called.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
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

public class NeedVipDialog extends BaseDialog implements View.OnClickListener {
    public OnNeedVipDialogListener listener;

    public RelativeLayout button1;
    public TextView button1ShowText;
    public TextView button2;
    public TextView stepText;

    public TextView tvFree;

    public ImageView ivClose;

    /**
     * isEffects makes the dialog cancelable by back press and moves the close icon to the left. It
     * is also the only mode in which a cancel reports onClickCancel to the listener.
     */
    public boolean isEffects = false;

    public boolean showADButton = true;

    public String eventId;

    public String eventContent;

    public Activity activity;

    public NeedVipDialog(@NonNull Activity context,String eventId, String eventContent) {
        super(context);
        this.activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
    }

    public NeedVipDialog(@NonNull Activity context,String eventId, String eventContent, boolean isEffects) {
        super(context);
        this.activity = context;
        this.eventId = eventId;
        this.eventContent = eventContent;
        this.isEffects = isEffects;
    }


    /**
     * step is read once in onCreate, so it must be set before the dialog is shown. A value other
     * than 1, 2 or 3 leaves the layout's default texts and button styles untouched.
     */
    public static int step = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_need_vip);
        // Only MODE_FREE and MODE_FREE_VIP_AND_AD keep the ad button. The value is recomputed on
        // every onCreate, so the field's initial true never decides anything.
        showADButton = ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE || ConfigInfo.getInstance().getAppMode() == ConfigInfo.AppMode.MODE_FREE_VIP_AND_AD;
        if (!isEffects) {
            setCancelable(false);
        }

        // Any cancel resets step to 1, but the listener is told and the event is posted only in
        // isEffects mode with a listener set.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                step = 1;
                if (isEffects && listener != null) {
                    listener.onClickCancel(activity);
                    AnalysisReportUtil.postEvent("2004015", "\u9886\u4f1a\u5458\u5f39\u7a97\u70b9\u51fb\u5173\u95ed\u6309\u94ae");
                }
            }
        });
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);

        if (isEffects) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) ivClose.getLayoutParams());
            // Adding the left rule and clearing the right rule with 0 leaves only the left
            // alignment in effect.
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            ivClose.setLayoutParams(params);
            //关闭按钮左对齐
        }

        button1 = findViewById(R.id.rl_dialog_button1);
        button2 = findViewById(R.id.tv_dialog_button2);
        stepText = findViewById(R.id.tv_step_text);
        button1ShowText = findViewById(R.id.tv_button1_show_text);

        tvFree = findViewById(R.id.tv_free_exit);
        tvFree.setOnClickListener(this);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);

        if (!showADButton) {
            // step is reset to 1 because at step 2 or 3 button1 would take the ad path, which this
            // mode does not offer.
            button2.setVisibility(View.INVISIBLE);
            step = 1;
        }

        // The extra exit entry becomes visible only for this one channel string. For any other
        // channel it keeps its layout visibility.
        if (AppParametersUtil.getChannel().equals("huawei")){
            tvFree.setVisibility(View.VISIBLE);
        }

        if (step == 1) {
            stepText.setVisibility(View.GONE);
            stepText.setText("");
            button1ShowText.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));

            button2.setBackground(null);
            button2.setText(getContext().getString(R.string.dialog_need_vip_to_free));
        } else if (step == 2 || step == 3) {
            stepText.setVisibility(View.VISIBLE);
            // The format argument is step - 1, so step 2 shows 1 and step 3 shows 2.
            stepText.setText(String.format(StringUtils.getString(R.string.dialog_need_vip_to_get), step - 1));
            button1ShowText.setText(getContext().getString(R.string.dialog_need_vip_goon));

            button2.setBackgroundResource(R.drawable.bg_dialog_need_vip_button);
            button2.setTextColor(getContext().getResources().getColor(R.color.dialogBtnFont));
            button2.setText(getContext().getString(R.string.dialog_need_vip_to_unlock));
        }

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Without a listener every button does nothing, the close icon included, and the dialog
        // cannot be cancelled when isEffects is false.
        if (listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_dialog_button1:
                if (step == 1) {
                    toVip();
                } else {
                    toAD();
                }
                break;

            case R.id.tv_dialog_button2:
                if (step == 1) {
                    toAD();
                } else {
                    toVip();
                }

                break;
            case R.id.iv_close:
                listener.onClickClose();
                // step is reset to 1 so that the next dialog, from any caller, starts at the first
                // layout.
                step = 1;
                dismiss();
                break;
            case R.id.tv_free_exit:
                // This starts FreeExperienceActivity without dismissing the dialog, so the dialog
                // is still there when the user comes back.
                getContext().startActivity(new Intent(BaseDialog.getActivity(), FreeExperienceActivity.class));
                break;
        }
    }
    public final void toAD() {
        // The ad path proceeds for any network type other than 0, posting the event, calling
        // onClickAd and then dismissing. With 0 only the error toast shows and the dialog stays
        // open for another choice.
        if (NetWork.getAPNType() != 0) {
            // The current step is sent as a string, for example "2" for the second round.
            AnalysisReportUtil.postUserEvent("1001005", "\u7528\u6237\u89c2\u770b\u9886\u4f1a\u5458\u5e7f\u544a", String.valueOf(step));
            listener.onClickAd(activity);
            dismiss();
        } else {
            ToastUtil.show(R.string.voice_effects_toast_net_error);
        }
    }

    public final void toVip() {
        // The dialog closes first. The caller's event is posted only when both eventId and
        // eventContent are non-null, and then the purchase screen opens. step is left unchanged on
        // this path.
        dismiss();
        if (eventId != null && eventContent != null) {
            AnalysisReportUtil.postEvent(eventId, eventContent);
        }
        Intent intent = new Intent(BaseDialog.getActivity(), PurchaseVipActivity.class);
        getContext().startActivity(intent);
    }

    public void setListener(OnNeedVipDialogListener listener) {
        this.listener = listener;
    }

    public interface OnNeedVipDialogListener {
        void onClickClose();

        void onClickAd(Activity activity);

        void onClickCancel(Activity activity);
    }

}
