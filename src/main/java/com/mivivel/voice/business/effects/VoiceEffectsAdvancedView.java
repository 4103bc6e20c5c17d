/*
 * A LinearLayout panel that shows the selected sound effect, three value seek bars for tempo,
 * pitch and volume, and a save button. initViews inflates the layout into this view and wires
 * every bar and the button back to this object. This object forwards changes to a single
 * EffectsProgressListener, matching each bar by its view id. setItem loads an effect's icon, name,
 * tempo and pitch. The public setters and getters let the owner push and read bar values directly.
 * The listener must be set through setVoiceEffectsProgessListener before any bar moves or the
 * button is tapped, because every forward calls it directly.
 */
package com.mivivel.voice.business.effects;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import c.d.a.a.u;
import core.voice.app.business.effects.DefaultSoundEffect;

import com.mivivel.voice.R;
import com.mivivel.voice.widget.seekbar.ShowValueSeekBar;

/**
 * 高级调节界面
 */
public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.ProgressChangeListener, View.OnClickListener {

    public ShowValueSeekBar tempoSeekBar;
    public ShowValueSeekBar pitchSeekBar;
    public ShowValueSeekBar volumeSeekBar;

    public ImageView effectIcon;
    public TextView effectName;
    public TextView saveButton;
    public DefaultSoundEffect effectItem;

    /**
     * There is only one slot, so a second set call replaces the earlier listener.
     */
    public EffectsProgressListener progressListener;

    /**
     * Every constructor ends in initViews, so the child views exist whichever constructor the
     * inflater or a caller uses.
     */
    public VoiceEffectsAdvancedView(Context context) {
        super(context);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VoiceEffectsAdvancedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VoiceEffectsAdvancedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    /**
     * 初始化视图
     */
    public final void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as the root attaches the layout's children to this view. That is why
        // lookups through this and through view reach the same children.
        View view = inflater.inflate(R.layout.view_voice_effects_advanced, this);

        saveButton = findViewById(R.id.tv_voice_effects_save);
        // Clicks come back to onClick, which handles only this id.
        saveButton.setOnClickListener(this);

        tempoSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_tempo);
        tempoSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_tempo);
        tempoSeekBar.setProgressListener(this);

        pitchSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_pitch);
        pitchSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_pitch);
        pitchSeekBar.setProgressListener(this);

        volumeSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_volume);
        volumeSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_volume);
        volumeSeekBar.setProgressListener(this);

        effectIcon = findViewById(R.id.iv_selected_effects_icon);
        effectName = findViewById(R.id.tv_selected_effect_name);
    }

    /**
     * 设置当前选中的音效项目
     */
    public void setItem(DefaultSoundEffect item) {
        // The item must be non-null. Volume is not taken from it, and these calls pass false where
        // the public setters pass true.
        effectItem = item;
        effectIcon.setImageDrawable(u.a(effectItem.getIconResId()));
        effectName.setText(effectItem.getName());
        tempoSeekBar.setSeekBarValue(effectItem.getTempo(), false);
        pitchSeekBar.setSeekBarValue(effectItem.getPitch(), false);
    }

    /**
     * 重置滚动条
     */
    public void resetSeekBars() {
        // All three bars are reset, then the panel is invalidated so it redraws with the reset
        // values.
        tempoSeekBar.reset();
        pitchSeekBar.reset();
        volumeSeekBar.reset();

        invalidate();
    }

    /**
     * 设置音效发生变化时的监听器
     */
    public void setVoiceEffectsProgessListener(EffectsProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 设置节奏滚动条的值
     */
    public void setTempoSeekBar(int progress) {
        tempoSeekBar.setSeekBarValue(progress, true);
    }

    /**
     * 设置音调滚动条的值
     */
    public void setPitchSeekBar(int progress) {
        pitchSeekBar.setSeekBarValue(progress, true);
    }

    /**
     * 设置音量滚动条的值
     */
    public void setVolumeSeekBar(int progress) {
        volumeSeekBar.setSeekBarValue(progress, true);
    }

    /**
     * 获取节奏滚动条的值
     */
    public int getTempoValue() {
        return tempoSeekBar.getSeekBarValue();
    }

    /**
     * 获取音调滚动条的值
     */
    public int getPitchVale() {
        return pitchSeekBar.getSeekBarValue();
    }

    /**
     * 获取音量滚动条的值
     */
    public int getVolumeValue() {
        return volumeSeekBar.getSeekBarValue();
    }

    /**
     * 滚动条的进度发生变化
     */
    @Override
    public void onSeekBarProgressChanged(ShowValueSeekBar bar) {
        // Dispatch goes by view id, so each bar must keep its layout id. A bar with any other id
        // is ignored.
        int id = bar.getId();
        switch (id) {
            case R.id.sb_voice_effects_advanced_tempo:
                progressListener.onTempoChanged(bar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_pitch:
                progressListener.onPitchChanged(bar.getSeekBarValue());
                break;
            case R.id.sb_voice_effects_advanced_volume:
                progressListener.onVolumeChanged(bar.getSeekBarValue());
                break;
            default:
                break;
        }
    }

    /**
     * 设置音量调节滚动条的可见性
     * @param isVisible 是否可见
     */
    public void setVolumeSeekBarVisibility(boolean isVisible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so hiding it does not
        // shift the views around it.
        if (isVisible) {
            volumeSeekBar.setVisibility(VISIBLE);
        } else {
            volumeSeekBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        c.f.a.p.a.a(v);
        // Only the save button is routed to the listener; other clicks fall through.
        switch (v.getId()) {
            case R.id.tv_voice_effects_save:
                progressListener.onSaveButtonClick(v);
                break;
            default:
                break;
        }
    }

    /**
     * Every value callback receives the bar's value as read when the change was reported.
     */
    public interface EffectsProgressListener {

        /**
         * 节奏发生变化
         */
        void onTempoChanged(int progress);

        /**
         * 音调发生变化
         */
        void onPitchChanged(int progress);

        /**
         * 音量发生变化
         */
        void onVolumeChanged(int progress);

        /**
         * 完成按钮被点击
         */
        void onSaveButtonClick(View v);
    }
}
