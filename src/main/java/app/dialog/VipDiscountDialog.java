package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.blankj.utilcode.util.StringUtils;
import com.mivivel.base.BaseDialog;
import com.mivivel.data.ConfigInfo;
import app.service.CacheUtil;
import com.mivivel.utils.TimeUtil;

/**
 * Non-cancelable discount offer with buy and free-VIP buttons and a live countdown to a stored
 * deadline. onCreate reads the deadline from CacheUtil, creating and saving it from the configured
 * duration when none exists. It then starts a one-second CountDownTimer that redraws the remaining
 * time and dismisses the dialog at zero. dismiss is overridden to cancel the timer.
 */
public class VipDiscountDialog extends BaseDialog implements View.OnClickListener {

    public ImageButton buyNowButton;
    public ImageButton freeVipButton;
    public ImageView closeImage;

    public VipDiscountListener listener;

    public CountDownTimer countDownTimer;

    public TextView countdownText;

    /**
     * Set to the current time on every onCreate, so each showing counts from its own opening
     * moment.
     */
    public String expireStart;

    /**
     * "0" is the default when nothing is stored and means no deadline has been set yet.
     */
    public String expireTime;

    public VipDiscountDialog(@NonNull Activity activity) {
        super(activity);
    }

    public interface VipDiscountListener {
        void onBuyNow();
        void onFreeVip();
    }

    @Override
    public void onClick(View view) {
        if(view == null || listener == null) {
            return;
        }

        int id = view.getId();

        switch (id) {
            case R.id.ib_buy_now:
                listener.onBuyNow();
                break;
            case R.id.ib_free_vip:
                listener.onFreeVip();
                break;
            case R.id.iv_dialog_close:
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vip_discount);
        setCancelable(false);

        buyNowButton = findViewById(R.id.ib_buy_now);
        freeVipButton = findViewById(R.id.ib_free_vip);
        closeImage = findViewById(R.id.iv_dialog_close);

        buyNowButton.setOnClickListener(this::onClick);
        freeVipButton.setOnClickListener(this::onClick);
        closeImage.setOnClickListener(this::onClick);

        // The free-VIP button is removed entirely when the config flag hides it.
        if (!ConfigInfo.getInstance().getVipDisFreeVisible()){
            freeVipButton.setVisibility(View.GONE);
        }

        countdownText = findViewById(R.id.tv_vip_discount_countdown);

        expireStart = TimeUtil.getNowTimeString();
        // The deadline is stored, so later dialogs count down toward the same moment instead of
        // restarting the full duration.
        expireTime = CacheUtil.getStringPref("expireTime", "expireTimeKey", "0");
        if (expireTime.equals("0")) {
            // Expiry is now plus the configured discount duration in hours; TimeUtil does not
            // read the last argument, 11.
            expireTime = TimeUtil.getExpireTimeString(expireStart, ConfigInfo.getInstance().getVipDisShowTime(),11);
            CacheUtil.putStringPref("expireTime", "expireTimeKey", expireTime);
        }

        startCountdown();
    }

    public void setListener(VipDiscountListener listener) {
        this.listener = listener;
    }

    /**
     * Splits milliseconds into zero-padded hours, minutes and seconds. For example, 3725000 ms
     * gives hour 1, min 2, sec 5, shown as "01", "02", "05"; hours of 100 or more print all their
     * digits.
     */
    public final void showRemaining(long millisUntilFinished) {
        long hour = millisUntilFinished / (60 * 60 * 1000);
        long min = (millisUntilFinished - hour * 60 * 60 * 1000) / (60 * 1000);
        long sec = (millisUntilFinished - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;

        countdownText.setText(Html.fromHtml(String.format(StringUtils.getString(R.string.dialog_limit_time_discount,
                                hour >= 10 ? String.valueOf(hour) : "0" + hour, min >= 10 ? String.valueOf(min) : "0" + min, sec >= 10 ? String.valueOf(sec) : "0" + sec))));
    }

    public final void startCountdown() {
        // The timer runs for the gap between expireStart and expireTime and ticks every 1000 ms.
        countDownTimer = new CountDownTimer(TimeUtil.calculateTimeDif(expireStart, expireTime), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // Reaching zero closes the dialog through the overridden dismiss.
                dismiss();
            }
        };

        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        // Cancelling stops further ticks from writing to the text after closing; the null check
        // covers a dismiss that comes before onCreate has created the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
