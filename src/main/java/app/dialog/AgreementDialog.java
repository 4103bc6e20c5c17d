/*
 * Shows a non-cancelable consent dialog whose message carries three tappable links. Each link
 * opens an in-app page with a URL and a title read from string resources. onCreate builds the
 * styled text once, picking one of two sets of span offsets by whether the app language is
 * English, then wires the two buttons. Accepting stores consent through CacheUtil, dismisses and
 * notifies the listener; declining kills the app process. setListener must be called before the
 * accept button can be tapped, because onClick calls the listener with no null check.
 */
package app.dialog;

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

import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.data.ConfigInfo;
import app.common.UiUtils;
import app.service.CacheUtil;

public class AgreementDialog extends BaseDialog implements View.OnClickListener {

    public TextView doneButton;
    public TextView cancelButton;
    /**
     * Built on the first onCreate and kept afterwards, so the three link spans are attached to it
     * only once per dialog instance.
     */
    public SpannableStringBuilder agreementText;
    public Activity activity;

    public AgreementListener listener;

    /**
     * True when ConfigInfo reports English; it selects the offset set used for the longer English
     * text.
     */
    public boolean longVersion = false;

    public AgreementDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public interface AgreementListener {
        void OnAgreenClick();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreement_done:
                // Consent is saved before dismissing and calling back, so the listener already
                // sees the agreement stored.
                CacheUtil.setAgreement(true);
                dismiss();
                listener.OnAgreenClick();
                break;
            case R.id.tv_agreement_cancel:
                // Declining ends the whole process rather than only closing the dialog;
                // setCancelable(false) leaves this as the only way to refuse.
                Process.killProcess(Process.myPid());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        longVersion = ConfigInfo.isEnglishLanguage();
        // Skipping this when the text already exists keeps a repeated onCreate from stacking a
        // second set of spans on the same text.
        if (agreementText == null) {
            agreementText = new SpannableStringBuilder();
            agreementText.append(UiUtils.getStringById(R.string.dialog_agreement_content));

            ClickableSpan userClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openProtocolPage(R.string.user_protocol_url, R.string.user_protocol);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // The link is drawn in a fixed blue with the underline and shadow removed, so
                    // it reads as coloured text only.
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            // Offsets are character positions in the content string, with the start inclusive and
            // the end exclusive; in the short text, 19 to 25 marks six characters. They must match
            // the resource text for each language. An end past the text length makes setSpan
            // throw, and a shifted text puts the link on the wrong words.
            agreementText.setSpan(userClickSpan, longVersion ? 385 : 19, longVersion ? 401 : 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan privacyClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openProtocolPage(R.string.privacy_protocol_url, R.string.privacy_protocol);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            agreementText.setSpan(privacyClickSpan, longVersion ? 427 : 12, longVersion ? 443 : 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan serviceClickSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    openProtocolPage(R.string.service_agreement_url, R.string.service_agreement);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(Color.parseColor("#0066FF"));
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            };
            agreementText.setSpan(serviceClickSpan, longVersion ? 403 : 26, longVersion ? 422 : 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        doneButton = findViewById(R.id.tv_agreement_done);
        doneButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.tv_agreement_cancel);
        cancelButton.setOnClickListener(this);
        TextView  agreenmentMessage = findViewById(R.id.tv_agreement_message);
        // LinkMovementMethod makes the ClickableSpans respond to taps; the transparent highlight
        // hides the press colour on the tapped link.
        agreenmentMessage.setMovementMethod(LinkMovementMethod.getInstance());
        agreenmentMessage.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
        agreenmentMessage.setText(agreementText);
        // Fixes the message height at 130dp, converted to pixels for the current screen.
        agreenmentMessage.setHeight(UiUtils.dpToPx(130f));

        setCancelable(false);
    }

    /**
     * Resolves both resource ids to strings and passes them as the "url" and "title" extras; the
     * activity stored by the constructor is used both to build the intent and to start the page.
     */
    public final void openProtocolPage(int urlResId, int titleResId) {
        Intent intent = new Intent(activity, MineProtocalActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("url", UiUtils.getStringById(urlResId));
        mBundle.putString("title", UiUtils.getStringById(titleResId));
        intent.putExtras(mBundle);
        activity.startActivity(intent);
    }

    public void setListener(AgreementListener listener) {
        this.listener = listener;
    }
}
