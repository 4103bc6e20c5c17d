package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

public class UsingTutorialDialog extends BaseDialog implements View.OnClickListener {

    public RoundCornerButton rcbDown;
    public OnClickListener onClickListener;
    public RelativeLayout rlNotice;
    public ImageView ivSelectedStatus;
    public boolean isShare;
    public String packageName;
    public String filePath;
    public boolean isPackage;

    /**
     * Not stored until the button is tapped; closing the dialog any other way leaves the saved
     * preference unchanged.
     */
    public boolean isSelected = false;

    /**
     * Create a adaptive dialog
     * @param context
     */
    public UsingTutorialDialog(@NonNull Activity context) {
        super(context);
    }

    public UsingTutorialDialog(@NonNull Activity context, boolean isShare, String packageName, String filePath) {
        super(context);
        this.isShare = isShare;
        this.packageName = packageName;
        this.filePath = filePath;
    }
    public UsingTutorialDialog(@NonNull Activity context, boolean isShare, boolean isPackage) {
        super(context);
        this.isShare = isShare;
        this.isPackage = isPackage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_using_tutorial);
        rcbDown = findViewById(R.id.rcb_dialog_down);
        rcbDown.setOnClickListener(this);
        rlNotice = findViewById(R.id.rl_no_longer_notice);
        rlNotice.setOnClickListener(this);
        ivSelectedStatus = findViewById(R.id.iv_dialog_selected);
        // The toggle row is visible only in share mode; with the single-argument constructor
        // isShare stays false and the row is hidden.
        if (isShare) {
            rlNotice.setVisibility(View.VISIBLE);
        } else {
            rlNotice.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.rcb_dialog_down) {
            if (onClickListener != null) {
                onClickListener.onIKnowClick();
            }
            // The value is written even when the row was hidden, in which case it is the default
            // false.
            PreferencesUtil.setUsingDialogSelectedStatus(isSelected);
            // Sharing runs only in share mode without the package flag, using the packageName and
            // filePath from the four-argument constructor.
            if (isShare && !isPackage) {
                ShareAppVoiceDialog.goToShare(packageName, filePath);
            }
            dismiss();
        } else if (v.getId() == R.id.rl_no_longer_notice) {
            if (isSelected){
                isSelected = false;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_no_selected);
            } else {
                isSelected = true;
                ivSelectedStatus.setImageResource(R.drawable.dialog_using_tutorial_selected);
            }
        }
    }

    public interface OnClickListener {
        void onIKnowClick();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
