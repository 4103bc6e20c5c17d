/*
 * Shows a VIP discount offer with a live countdown to a stored expiry time. On first display the
 * expiry is computed from the current time plus a configured number of hours and saved. Later
 * displays therefore count down to the same moment instead of restarting. A CountDownTimer updates
 * the text every second and dismisses the dialog when it runs out, and dismiss cancels the timer.
 * Buy and free taps go to the listener.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.data.ConfigInfo;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.TimeUtil;
import com.mivivel.voice.R;

import java.util.Calendar;

public class VipDiscountDialog extends BaseDialog implements View.OnClickListener {

    public ImageButton ibBuy;
    public ImageButton ibFree;
    public ImageView ivClose;
    public OnDialogVipDiscountListener listener;
    public TextView tvCountdown;
    public CountDownTimer timer;
    public String nowTime;
    public String expireTime;

    public VipDiscountDialog(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_discount);
        // The back key and outside touches cannot close it; only the close icon, a finished
        // countdown or the host can.
        setCancelable(false);
        ibBuy = findViewById(R.id.ib_buy_now);
        ibFree = findViewById(R.id.ib_free_vip);
        ivClose = findViewById(R.id.iv_dialog_close);
        ibBuy.setOnClickListener(this);
        ibFree.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        if (!ConfigInfo.getInstance().getVipDisFreeVisible()) {
            ibFree.setVisibility(View.GONE);
        }

        tvCountdown = findViewById(R.id.tv_vip_discount_countdown);
        nowTime = TimeUtil.getNowTimeString();
        expireTime = PreferencesUtil.getPreferences("expireTime", "expireTimeKey", "0");
        // "0" is the default returned when nothing has been stored, so the expiry is computed and
        // saved only once.
        if (expireTime.equals("0")) {
            expireTime = TimeUtil.getExpireTimeString(nowTime, ConfigInfo.getInstance().getVipDisShowTime(), Calendar.HOUR_OF_DAY);
            PreferencesUtil.setPreferences("expireTime", "expireTimeKey", expireTime);
        }
        initTimer();
    }

    public final void initTimer() {
        // The total duration is the gap between nowTime and the stored expiry, ticking once per
        // second.
        timer = new CountDownTimer(TimeUtil.calculateTimeDif(nowTime, expireTime), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                calculateTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                dismiss();
            }
        };
        timer.start();
    }

    public final void calculateTime(long millis) {
        long minusTime = millis;
        // Splits the remaining milliseconds; for example, 3723000 ms gives 1 hour, 2 minutes and 3
        // seconds, shown as 01, 02 and 03. Hours are not wrapped at 24.
        long hour = minusTime / (60 * 60 * 1000);
        minusTime = minusTime - hour * 60 * 60 * 1000;
        long minute = minusTime / (60 * 1000);
        minusTime = minusTime - minute * 60 * 1000;
        long second = minusTime / 1000;
        tvCountdown.setText(Html.fromHtml(String.format(StringUtils.getString(R.string.dialog_limit_time_discount
                , hour >= 10 ? String.valueOf(hour) : "0" + hour
                , minute >= 10 ? String.valueOf(minute) : "0" + minute
                , second >= 10 ? String.valueOf(second) : "0" + second))));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With no listener set, even the close icon does nothing.
        if (v == null || listener == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ib_buy_now:
                listener.clickBuy();
                break;
            case R.id.ib_free_vip:
                listener.clickFree();
                break;
            case R.id.iv_dialog_close:
                dismiss();
                break;
        }
    }

    public interface OnDialogVipDiscountListener {
        void clickBuy();
        void clickFree();
    }

    public void setListener(OnDialogVipDiscountListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Cancelling stops later onTick calls from writing to the text view after the dialog is
        // gone; the timer's own onFinish also arrives here.
        if (timer != null) {
            timer.cancel();
        }
        super.dismiss();
    }
}
