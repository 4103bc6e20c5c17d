/*
 * A compound slider that inflates a layout of a title, a value label, a SeekBar and a popup bubble
 * into itself and acts as the SeekBar's own listener. Each progress change rewrites both labels
 * and slides the bubble along the track using the width measured after layout. The bubble shows
 * only while a touch drag is under way, and a registered ProgressListener hears about it when that
 * drag ends.
 */
package com.mivivel.widget.seekbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.common.UiUtils;

import com.mivivel.voice.R;

public class ShowValueSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public TextView valueText;
    public TextView popText;
    public TextView titleText;
    public View rootView;
    public SeekBar seekBar;
    public RelativeLayout popLayout;
    public int max = 100;
    /**
     * SeekBar width in pixels, 0 until the posted measurement runs after the first layout.
     */
    public int trackWidth;
    public ProgressListener listener = null;


    public ShowValueSeekBar(Context context) {
        super(context);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Inflating with this as the root attaches the layout's views to this widget, and the call
        // then returns this widget itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.widget_seekbar_layout, this);
        seekBar = rootView.findViewById(R.id.sb_seekbar);
        seekBar.setMax(max);
        seekBar.setProgress(50);
        popLayout = rootView.findViewById(R.id.rl_seekbar_pop);

        titleText = rootView.findViewById(R.id.tv_seekbar_title);
        valueText = rootView.findViewById(R.id.tv_seekbar_value);
        popText = rootView.findViewById(R.id.tv_seekbar_value_pop_text);

        seekBar.setOnSeekBarChangeListener(this);

        valueText.setText(String.valueOf(seekBar.getProgress()));

        postWidthMeasure();
    }


    public void postWidthMeasure() {
        // getWidth is 0 before layout, so the read is posted to run once the SeekBar has been laid
        // out.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                trackWidth = seekBar.getWidth();
                invalidate();
            }
        });
    }

    public ShowValueSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }


    public ShowValueSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * If you want to change the progress, you can use this method;
     *
     * @param progressValue the progress value you will set.
     * @param isAnim        determine whether you need animation
     */

    public void setProgressValue(int progressValue, boolean isAnim) {
        // The animated setProgress overload exists only from API 24. Older devices jump to the
        // value, and isAnim is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar.setProgress(progressValue, isAnim);
        } else {
            seekBar.setProgress(progressValue);
        }
    }

    public String getSeekBarTitle() {
        return titleText.getText().toString();
    }

    public int getSeekBarValue() {
        return seekBar.getProgress();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        valueText.setText(String.valueOf(seekBar.getProgress()));
        popText.setText(String.valueOf(seekBar.getProgress()));
        int seekBarWidth = trackWidth;
        // Divides by 100, which matches max. For example, with trackWidth 330 and 30dp equal to
        // 90px, progress 50 puts the bubble at 50 * 240 / 100 = 120.
        float posX = i * (seekBarWidth - UiUtils.dpToPx(30.0F)) / 100;
        popLayout.setX(posX);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        popLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // INVISIBLE hides the bubble but keeps its space in the layout.
        popLayout.setVisibility(View.INVISIBLE);
        if (listener != null) {
            // Fires only when a touch drag ends, not on setProgressValue.
            listener.onSeekFinished(this);
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setSeekBarTitle(String title) {
        this.titleText.setText(title);
    }

    public void setSeekBarTitle(int stringId) {
        this.titleText.setText(UiUtils.getStringById(stringId));
    }


    /**
     * Callback for the end of a user drag, given this widget to read its value and title.
     */
    public interface ProgressListener {
        void onSeekFinished(ShowValueSeekBar seekBar);
    }
}
