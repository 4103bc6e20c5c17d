/*
 * Shows a dialog that cannot be cancelled, asking the user to accept the app's agreements. Its
 * message text carries three tappable links, and each opens MineProtocalActivity with a URL and a
 * title read from string resources. Accepting stores the consent in preferences, dismisses the
 * dialog and then notifies the listener. Declining kills the app's own process. The listener must
 * be set through setListener before the accept button is tapped, because it is called without a
 * null check.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SizeUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.voice.R;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {
    /**
     * The Activity is kept so showAgreement can start the protocol screen from it.
     */
    public Activity context;

    public TextView cancelTextView;
    public TextView doneTextView;
    public OnAgreementListener listener;
    /**
     * The span text is built only while this is null, so a later onCreate reuses the spans already
     * built and their first-chosen offsets.
     */
    public SpannableStringBuilder spannable;
    public boolean isEnglish = false;

    public AgreementDialog(@NonNull Activity context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        // The language is read before the spans are built, because every link offset below depends
        // on it.
        isEnglish = ConfigInfo.isEnglishLanguage();
        // 超链接的设置和控件设置
        if (spannable == null) {
            spannable = new SpannableStringBuilder();
            spannable.append(ResourceHelper.getString(R.string.dialog_agreement_content));

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showAgreement(R.string.service_agreement_url, R.string.service_agreement);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Draws links in a fixed blue with no underline and no shadow.
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // Offsets are character indices into dialog_agreement_content, with the end exclusive.
            // For example, the non-English range 26 to 32 links six characters. Each range must
            // match where the link words sit in that language's string, and an index past the
            // text's length makes setSpan throw.
            spannable.setSpan(clickableSpan, isEnglish ? 403 : 26, isEnglish ? 422 : 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showAgreement(R.string.privacy_protocol_url, R.string.privacy_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // The privacy link uses 427 to 443 in English and 12 to 18 otherwise.
            spannable.setSpan(clickableSpan, isEnglish ? 427 : 12, isEnglish ? 443 : 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    showAgreement(R.string.user_protocol_url, R.string.user_protocol);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // The user protocol link uses 385 to 401 in English and 19 to 25 otherwise.
            spannable.setSpan(clickableSpan, isEnglish ? 385 : 19, isEnglish ? 401 : 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        doneTextView = findViewById(R.id.tv_agreement_done);
        doneTextView.setOnClickListener(this);
        cancelTextView = findViewById(R.id.tv_agreement_cancel);
        cancelTextView.setOnClickListener(this);
        TextView messageTextView = findViewById(R.id.tv_agreement_message);
        // Without LinkMovementMethod, taps on the text never reach the ClickableSpan onClick
        // handlers.
        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the background that would otherwise flash over a pressed
        // link.
        messageTextView.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        messageTextView.setText(spannable);
        // The height is fixed at 130dp, converted to pixels for the current screen density.
        messageTextView.setHeight(SizeUtils.dp2px(130));
        // The dialog cannot be closed with the back key or an outside tap, so one of the two
        // buttons must be chosen.
        setCancelable(false);
    }

    /**
     * Both arguments are string resource ids. They are resolved to text and passed as the "url"
     * and "title" extras.
     */
    public final void showAgreement(int uri, int title) {
        Intent intent = new Intent(context, MineProtocalActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", ResourceHelper.getString(uri));
        bundle.putString("title", ResourceHelper.getString(title));
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public interface OnAgreementListener {
        void OnAgreenClick();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.tv_agreement_done:
                // Consent is stored first, then the dialog closes, and only then is the listener
                // told.
                PreferencesUtil.setAgreementSetting(true);
                dismiss();
                listener.OnAgreenClick();
                break;
            case R.id.tv_agreement_cancel:
                // The process ends at once and nothing is stored, so the dialog is likely to
                // appear again on the next launch.
                Process.killProcess(Process.myPid());
                break;
        }
    }

    public void setListener(OnAgreementListener listener) {
        this.listener = listener;
    }
}
