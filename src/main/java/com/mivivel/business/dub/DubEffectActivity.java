/*
 * Records each take into a new folder under the app's external dub directory, the record button
 * toggling between start and stop. Confirm stops any recording, checks there is a line and, for a
 * self-made line, a title, then runs AudioProcesser with the chosen effect's pitch and tempo into
 * effect.wav beside the recording. The completion callback renames that file and finishes with
 * RESULT_OK. recordedPath carries the take from recording to confirm, and processing blocks a
 * second confirm while one runs.
 */
package com.mivivel.business.dub;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.business.effects.VoiceEffectsAdapter;
import com.mivivel.business.effects.VoiceEffectsPresenter;
import com.mivivel.voice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.media.record.AudioRecorder;
import app.service.ToastHelper;

/**
 * Records one line for a self-made package or an order, changes it with the voice effect chosen in
 * the grid (through AudioProcesser, as the effects screen does) and hands it back: "url" (a WAV
 * whose name is its size in bytes, which the callers read as the file size), "title" (self-made
 * lines), and the "index" and "voiceId" it was opened with. The grid offers the effects that need
 * no VIP.
 */
public class DubEffectActivity extends BaseActivity implements View.OnClickListener {

    private AudioRecorder recorder;
    private EditText etTitle;
    private TextView tvRecord;
    private boolean isSelfMade;
    private String recordedPath;
    private List<BaseVoiceEffectItem> effects;
    private VoiceEffectItem effect;
    /**
     * Set while a change runs; cleared only when the rename fails, since success finishes the
     * screen.
     */
    private boolean processing;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub_effect);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.dub_effect_title);
        Bundle bundle = getIntent().getExtras();
        isSelfMade = bundle != null && bundle.getBoolean("isSelfMade");
        etTitle = findViewById(R.id.et_dub_effect_title);
        etTitle.setVisibility(isSelfMade ? View.VISIBLE : View.GONE);
        tvRecord = findViewById(R.id.tv_dub_effect_record);
        tvRecord.setOnClickListener(this);
        findViewById(R.id.tv_dub_effect_confirm).setOnClickListener(this);
        recorder = new AudioRecorder();

        // The presenter is built only to read its voice lists; the first free effect is
        // preselected, so the list must not be empty.
        effects = freeEffects(new VoiceEffectsPresenter(this, null));
        effect = (VoiceEffectItem) effects.get(0);
        RecyclerView rvEffects = findViewById(R.id.rv_dub_effect_list);
        rvEffects.setLayoutManager(new GridLayoutManager(this, 4));
        rvEffects.setAdapter(new VoiceEffectsAdapter(this, effects, (parent, view, position, item) -> {
            // A tapped grid item becomes the effect applied at confirm.
            effect = (VoiceEffectItem) item;
            return true;
        }));
    }

    /** The plain pitch-and-tempo effects of both voice lists, once each, VIP ones left out. */
    private static List<BaseVoiceEffectItem> freeEffects(VoiceEffectsPresenter presenter) {
        List<BaseVoiceEffectItem> all = new ArrayList<>(presenter.femaleVoiceItems);
        all.addAll(presenter.maleVoiceItems);
        List<BaseVoiceEffectItem> free = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        for (BaseVoiceEffectItem item : all) {
            // Class equality keeps plain VoiceEffectItem only, not subclasses; titles.add is false
            // for a title already seen, so a title present in both lists is kept once, from the
            // female list.
            if (item.getClass() == VoiceEffectItem.class && !item.isNeedVipUnlocked() && titles.add(item.getTitle())) {
                free.add(item);
            }
        }
        return free;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dub_effect_record) {
            if (recorder.getStatus() == AudioRecorder.RecordStatus.STATUS_START) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                // Each take gets its own folder named by the current time, so effect.wav and the
                // renamed files of earlier takes are not overwritten.
                File dir = new File(getExternalFilesDir("dub"), String.valueOf(System.currentTimeMillis()));
                dir.mkdirs();
                recorder.prepare(new File(dir, "line").getPath());
                recorder.startRecording();
                tvRecord.setText(R.string.dub_effect_stop);
            }
        } else if (v.getId() == R.id.tv_dub_effect_confirm && !processing) {
            // Stopping first turns a running recording into recordedPath before the checks below.
            stopRecording();
            String title = etTitle.getText().toString().trim();
            if (recordedPath == null) {
                ToastHelper.showToastRes(R.string.dub_effect_no_record);
            } else if (isSelfMade && title.isEmpty()) {
                ToastHelper.showToastRes(R.string.dub_effect_no_title);
            } else {
                processing = true;
                ToastHelper.showToastRes(R.string.voice_effects_toast_compositing);
                AudioProcesser processer = new AudioProcesser(recordedPath, effect.getTitle());
                processer.setCompletedListener(path -> returnLine(new File(path), title));
                // The output goes to effect.wav in the recording's folder, and the completed
                // listener receives its path.
                processer.processVoice(effect.getEffectsPitch(), effect.getEffectsTempo(), recordedPath,
                        new File(new File(recordedPath).getParentFile(), "effect.wav").getPath());
            }
        }
    }

    /** Names the changed line by its size and hands it back. */
    private void returnLine(File wav, String title) {
        // The new name is the file length in bytes: a 96044-byte result becomes 96044.wav in the
        // same folder.
        File named = new File(wav.getParentFile(), wav.length() + ".wav");
        // A failed rename clears processing so confirm can run again, and shows the no-record
        // toast.
        if (!wav.renameTo(named)) {
            processing = false;
            ToastHelper.showToastRes(R.string.dub_effect_no_record);
            return;
        }
        Bundle in = getIntent().getExtras();
        Intent result = new Intent();
        result.putExtra("url", named.getPath());
        result.putExtra("title", title);
        // index and voiceId come back as they were received, or 0 when the screen was opened
        // without extras.
        result.putExtra("index", in == null ? 0 : in.getInt("index"));
        result.putExtra("voiceId", in == null ? 0 : in.getInt("voiceId"));
        setResult(RESULT_OK, result);
        finish();
    }

    private void stopRecording() {
        // Does nothing unless recording, so confirm can call it whatever the state.
        if (recorder.getStatus() != AudioRecorder.RecordStatus.STATUS_START) {
            return;
        }
        recorder.stopRecording();
        // recordedPath is kept only when the recorder's WAV exists as a file, so a failed take
        // makes confirm show the no-record toast.
        recordedPath = new File(recorder.getWavPath()).isFile() ? recorder.getWavPath() : null;
        tvRecord.setText(R.string.dub_effect_record);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The recorder is released on destroy, even if a take is still running.
        recorder.release();
        super.onDestroy();
    }
}
