/*
 * A compound LinearLayout for fine-tuning a voice effect. It inflates three ShowValueSeekBars for
 * tempo, pitch and volume, a save button, and an icon and name for the selected effect. When the
 * user finishes moving a bar, its value goes to the one VoiceEffectsProgressListener, matched by
 * view id; a save click goes to the same listener. setItem fills the header and the tempo and
 * pitch bars from a VoiceEffectItem, and the set*SeekBar methods move single bars from code. The
 * listener is used without a null check, so it must be set through setVoiceEffectsProgessListener
 * before any bar is released or save is tapped.
 */
package com.mivivel.business.effects;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivivel.voice.R;
import com.mivivel.widget.seekbar.ShowValueSeekBar;

import com.blankj.utilcode.util.ResourceUtils;

public class VoiceEffectsAdvancedView extends LinearLayout implements ShowValueSeekBar.ProgressListener, View.OnClickListener {
    public VoiceEffectItem effect;
    public ImageView effectIcon;
    public TextView effectName;
    public VoiceEffectsProgressListener progressListener;
    public ShowValueSeekBar pitchSeekBar;
    public ShowValueSeekBar tempoSeekBar;
    public TextView saveButton;
    public ShowValueSeekBar volumeSeekBar;

    /**
     * Gets each bar's value once a drag ends, not while it moves, plus the save click.
     */
    public interface VoiceEffectsProgressListener {
        void onPitchChange(int i);

        void onSaveButtonClick(View view);

        void onTempoChange(int i);

        void onVolumeChange(int i);
    }


    /**
     * The bar's id picks the callback. Ids other than the three bars are ignored.
     */
    public void onSeekFinished(ShowValueSeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.sb_voice_effects_advanced_pitch:
                this.progressListener.onPitchChange(seekBar.getSeekBarValue());
                return;
            case R.id.sb_voice_effects_advanced_tempo:
                this.progressListener.onTempoChange(seekBar.getSeekBarValue());
                return;
            case R.id.sb_voice_effects_advanced_volume:
                this.progressListener.onVolumeChange(seekBar.getSeekBarValue());
                return;
            default:
                return;
        }
    }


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

    /**
     * Because inflate is given this as root, the layout's children are attached to this view and
     * the returned view is this view. So lookups through view or through this find the same
     * children.
     */
    public final void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_voice_effects_advanced, this);
        this.saveButton = findViewById(R.id.tv_voice_effects_save);
        this.saveButton.setOnClickListener(this);
        this.tempoSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_tempo);
        this.tempoSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_tempo);
        this.tempoSeekBar.setProgressListener(this);
        this.pitchSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_pitch);
        this.pitchSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_pitch);
        this.pitchSeekBar.setProgressListener(this);
        this.volumeSeekBar = view.findViewById(R.id.sb_voice_effects_advanced_volume);
        this.volumeSeekBar.setSeekBarTitle(R.string.voice_effects_advanced_volume);
        this.volumeSeekBar.setProgressListener(this);
        this.effectIcon = findViewById(R.id.iv_selected_effects_icon);
        this.effectName = findViewById(R.id.tv_selected_effect_name);
    }

    /**
     * Calls postWidthMeasure on each bar, then invalidate schedules a redraw of this view.
     */
    public void resetSeekBars() {
        this.tempoSeekBar.postWidthMeasure();
        this.pitchSeekBar.postWidthMeasure();
        this.volumeSeekBar.postWidthMeasure();
        invalidate();
    }

    /**
     * Reads the pitch bar's current value directly, so it matches what the user sees even if no
     * seek-finished callback has fired.
     */
    public int getPitchVale() {
        return this.pitchSeekBar.getSeekBarValue();
    }

    public int getTempoValue() {
        return this.tempoSeekBar.getSeekBarValue();
    }

    public int getVolumeValue() {
        return this.volumeSeekBar.getSeekBarValue();
    }

    public void onClick(View v) {
        if (v.getId() == R.id.tv_voice_effects_save) {
            this.progressListener.onSaveButtonClick(v);
        }
    }

    /**
     * The item must be non-null. Tempo and pitch are set with the flag false, whereas the
     * single-bar setters below pass true. The volume bar keeps its previous value.
     */
    public void setItem(VoiceEffectItem item) {
        this.effect = item;
        this.effectIcon.setImageDrawable(ResourceUtils.getDrawable(item.getEffectsIconId()));
        this.effectName.setText(this.effect.getTitle());
        this.tempoSeekBar.setProgressValue(this.effect.getEffectsTempo(), false);
        this.pitchSeekBar.setProgressValue(this.effect.getEffectsPitch(), false);
    }

    public void setPitchSeekBar(int value) {
        this.pitchSeekBar.setProgressValue(value, true);
    }

    public void setTempoSeekBar(int value) {
        this.tempoSeekBar.setProgressValue(value, true);
    }

    public void setVoiceEffectsProgessListener(VoiceEffectsProgressListener listener) {
        this.progressListener = listener;
    }

    public void setVolumeSeekBar(int value) {
        this.volumeSeekBar.setProgressValue(value, true);
    }

    /**
     * 0 is View.VISIBLE and 4 is View.INVISIBLE. Invisible keeps the bar's space in the layout, so
     * hiding it does not shift the views around it.
     */
    public void setVolumeSeekBarVisibility(boolean isVisibility) {
        if (isVisibility) {
            this.volumeSeekBar.setVisibility(0);
        } else {
            this.volumeSeekBar.setVisibility(4);
        }
    }
}
