/*
 * Shows a usage tutorial with a confirm button and an optional "no longer notice" toggle row. The
 * constructor flags decide whether the row is shown and whether confirming starts
 * ShareVoiceDialog's auto-send with the stored key and value. The toggle state lives only in
 * memory until confirm writes it through CacheUtil, then the dialog dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

import com.mivivel.base.BaseDialog;
import app.service.CacheUtil;

// 使用教程弹窗

public class TutorialDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Controls both the visibility of the toggle row and whether confirming may start the
     * auto-send.
     */
    public boolean showNotice;

    public TutorialListener listener;
    public RoundCornerButton confirmButton;
    public RelativeLayout noticeLayout;
    public ImageView checkImage;
    public String keyName;
    public String keyValue;

    /**
     * When true, confirming skips the auto-send even if the notice row is shown.
     */
    public boolean hasPromo;

    public TutorialDialog(@NonNull Activity activity) {
        super(activity);
    }

    /**
     * The only constructor that sets keyName and keyValue; the others leave them null, and those
     * nulls are what reach startAutoSend.
     */
    public TutorialDialog(@NonNull Activity activity, boolean showNotice, String keyName, String keyValue) {
        super(activity);
        this.showNotice = showNotice;
        this.keyName = keyName;
        this.keyValue = keyValue;
    }

    public TutorialDialog(@NonNull Activity activity, boolean showNotice, boolean hasPromo) {
        super(activity);
        this.showNotice = showNotice;
        this.hasPromo = hasPromo;
    }

    /**
     * Flipped by each tap on the toggle row and saved only when the confirm button is tapped.
     */
    public boolean noLongerNotice = false;

    public interface TutorialListener {
        void onConfirm();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rcb_dialog_down) {
            if (listener != null){
                listener.onConfirm();
            }
            // Saved whether or not a listener is set, and after the listener has run.
            CacheUtil.setNoLongerNotice(noLongerNotice);
            // Auto-send runs only when the notice row was shown and there is no promo; with the
            // three-argument constructor it receives null key and value.
            if (showNotice && !hasPromo)
                ShareVoiceDialog.startAutoSend(keyName, keyValue);
            dismiss();
        } else if (view.getId() == R.id.rl_no_longer_notice) {
            // Each tap flips the flag and swaps the checkbox image to match it.
            if (noLongerNotice) {
                noLongerNotice = false;
                checkImage.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            } else {
                noLongerNotice = true;
                checkImage.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);
        confirmButton = findViewById(R.id.rcb_dialog_down);
        confirmButton.setOnClickListener(this);
        noticeLayout = findViewById(R.id.rl_no_longer_notice);
        noticeLayout.setOnClickListener(this);

        checkImage = findViewById(R.id.iv_dialog_selected);
        if (this.showNotice) {
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    public void setOnClickListener(TutorialListener listener) {
        this.listener = listener;
    }
}
