/*
 * Phone-number login screen: the user enters a number, requests a verification code, ticks the
 * agreement box and logs in. Input checks happen here, and requests go to LoginPresenter. Message
 * codes in handleMessage show a blocking error dialog, start a 60-second resend countdown or close
 * the page. Two clickable ranges in the protocol text open the user agreement and the privacy
 * policy in FeedbackActivity.
 */
package com.mivivel.business.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.base.Message;
import com.mivivel.business.mine.FeedbackActivity;
import com.mivivel.voice.R;

import com.blankj.utilcode.util.ColorUtils;
import com.mivivel.base.BaseView;
import app.core.base.LoadingHelper;
import app.service.ToastHelper;

public class LoginActivity extends BaseActivity implements BaseView, View.OnClickListener {
    private LoginPresenter mPresenter;
    /**
     * Starts false and is toggled on each tap of the check button; login refuses to proceed while
     * it is false.
     */
    private boolean isAgree = false;
    public TextView tvLogin;
    public EditText etPhone;
    public EditText etValidate;
    public ImageButton ibClearPhone;
    public TextView tvGetValidate;
    public TextView tvProtocol;
    public ImageButton ibAgreementCheck;
    /**
     * Holds the protocol text with the two clickable spans set in initData.
     */
    private SpannableStringBuilder spannable;

    /**
     * Counts down 60 seconds in one-second ticks while the code button stays disabled. It is
     * started only for message code 1, and onFinish re-enables the button and restores its label.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (tvGetValidate != null) {
                // Integer division drops the remainder, so 45300 ms left shows 45.
                int tickTime = (int) (millisUntilFinished / 1000);
                tvGetValidate.setTextColor(getResources().getColor(R.color.colorDarkTheme));
                tvGetValidate.setText(String.format(getString(R.string.button_validate_countdown), tickTime));
            }
        }

        @Override
        public void onFinish() {
            if (tvGetValidate != null) {
                tvGetValidate.setEnabled(true);
                tvGetValidate.setTextColor(getResources().getColor(R.color.colorTheme));
                tvGetValidate.setText(getString(R.string.button_validate_code));
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_login);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void handleMessage(@NonNull Message msg) {
        // What 0, 1 and 2 are handled, and any other value is ignored.
        switch (msg.what) {
            case 0:
                showErrorDialog();
                break;
            case 1:
                // Disabling the button before starting the timer blocks repeated requests until
                // onFinish re-enables it.
                tvGetValidate.setEnabled(false);
                countDownTimer.start();
                break;
            case 2:
                theEnd();
                break;
        }
    }

    private void initView() {
        etPhone = findViewById(R.id.et_login_phone);
        etValidate = findViewById(R.id.et_login_validate);
        ibClearPhone = findViewById(R.id.ib_clear_phone);
        ibClearPhone.setOnClickListener(this);
        tvGetValidate = findViewById(R.id.tv_get_validate);
        tvGetValidate.setOnClickListener(this);
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvProtocol = findViewById(R.id.tv_protocol);
        ibAgreementCheck = findViewById(R.id.ib_check_agreement);
        ibAgreementCheck.setOnClickListener(this);
    }

    /**
     * 初始化数据和设置协议点击响应事件
     */
    private void initData() {
        // Both getValidate and login call the presenter, so it must exist before the user can tap;
        // creating it in onCreate ensures that.
        mPresenter = new LoginPresenter();
        // 初始化带点击响应事件的协议内容
        spannable = new SpannableStringBuilder();
        spannable.append(getString(R.string.tv_agreement_for_normal_login));
        ClickableSpan agreementClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, FeedbackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.user_protocol_url));
                bundle.putString("title", getString(R.string.user_protocol));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.ixriLioTopBg));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // Offsets 6 to 12, end exclusive, must line up with the agreement words inside the
        // tv_agreement_for_normal_login string, so changing that text means moving these indices.
        spannable.setSpan(agreementClickableSpan, 6, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableSpan privacyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(LoginActivity.this, FeedbackActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.privacy_protocol_url));
                bundle.putString("title", getString(R.string.privacy_protocol));
                intent.putExtras(bundle);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ColorUtils.getColor(R.color.ixriLioTopBg));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        };
        // The same rule holds for the privacy span at 13 to 19, and the two ranges do not overlap.
        spannable.setSpan(privacyClickableSpan, 13, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod routes taps to the ClickableSpans, and the transparent highlight
        // hides the colour flash on tap.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        tvProtocol.setHighlightColor(ColorUtils.getColor(R.color.transparent_color));
        tvProtocol.setText(spannable);
        etPhone.addTextChangedListener(phoneWatcher);
    }

    @Override
    public void onClick(View v) {
        if (v == null) return;
        switch (v.getId()) {
            case R.id.ib_clear_phone:
                etPhone.setText("");
                break;
            case R.id.tv_get_validate:
                getValidate();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.ib_check_agreement:
                // The icon is switched to the opposite state before the flag flips, so the shown
                // icon always matches isAgree.
                if (isAgree) {
                    ibAgreementCheck.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
                } else {
                    ibAgreementCheck.setImageResource(R.drawable.dialog_using_tutorial_selected);
                }
                isAgree = !isAgree;
                break;
            default:
                break;
        }
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The clear button is visible only while the field holds text, which also hides it
            // after onClick empties the field.
            if(editable.length()>0) {
                ibClearPhone.setVisibility(View.VISIBLE);
            }else if(editable.length()==0) {
                ibClearPhone.setVisibility(View.GONE);
            }
        }
    };

    private void getValidate() {
        // Only the character count is checked: an empty field gets one toast and fewer than 11
        // characters gets another, while longer input passes unchanged.
        if (etPhone.getText().length() == 0) {
            ToastHelper.showToast(getString(R.string.toast_no_phone_get_validate));
            return;
        } else if (etPhone.getText().length() < 11) { // 输入位数不够判断
            ToastHelper.showToast(getString(R.string.toast_phone_format_wrong));
            return;
        }
        // The phone text and the device id from Message go to the presenter. The countdown is not
        // started here; only handleMessage code 1 starts it.
        mPresenter.requestSmsCode(etPhone.getText().toString(), Message.obtain(this));
    }

    private void login() {
        // Checks run in this order: phone empty, code empty, agreement unticked, phone shorter
        // than 11, code shorter than 6. The first failure shows its toast and stops, so an empty
        // code with the agreement unticked reports only the empty code.
        if (etPhone.getText().length() == 0) {
            ToastHelper.showToast(getString(R.string.toast_no_phone_get_validate));
            return;
        }
        if (etValidate.getText().length() == 0) {
            ToastHelper.showToast(getString(R.string.toast_no_validate_to_login));
            return;
        }
        if (!isAgree) {
            ToastHelper.showToast(getString(R.string.toast_no_choice_agreement));
            return;
        }
        if (etPhone.getText().length() < 11) { // 输入位数不够判断
            ToastHelper.showToast(getString(R.string.toast_phone_format_wrong));
            return;
        }
        if (etValidate.getText().length() < 6) { // 输入位数不够判断
            ToastHelper.showToast(getString(R.string.toast_validate_wrong));
            return;
        }
        mPresenter.requestNormalLogin(etPhone.getText().toString(), etValidate.getText().toString(), Message.obtain(this));
    }

    /**
     * 异常处理对话框
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so its only exit is the button, which kills the app's
        // own process.
        builder.setMessage(getString(R.string.login_error))
                .setPositiveButton(getString(R.string.i_know_the), (dialog, which) -> android.os.Process
                        .killProcess(android.os.Process.myPid())).setCancelable(false).create().show();
    }

    private void theEnd() {
        // Finishing the activity is the whole handling of code 2.
        finish();
    }

    /**
     * Left empty, so messages passed here are not shown.
     */
    public void showMessage(@NonNull String message) {
    }

    public void showLoading() {
        LoadingHelper.show(this);
    }

    public void hideLoading() {
        LoadingHelper.hide(this);
    }
}
