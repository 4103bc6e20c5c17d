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

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

import java.io.File;

import app.core.media.record.AudioRecorder;
import app.service.ToastHelper;

/**
 * Records one line for a self-made package or an order and hands it back: "url" (a WAV whose
 * name is its size in bytes, which the callers read as the file size), "title" (self-made lines),
 * and the "index" and "voiceId" it was opened with.
 */
public class DubEffectActivity extends BaseActivity implements View.OnClickListener {

    private AudioRecorder recorder;
    private EditText etTitle;
    private TextView tvRecord;
    private boolean isSelfMade;
    private String recordedPath;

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
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_dub_effect_record) {
            if (recorder.getStatus() == AudioRecorder.RecordStatus.STATUS_START) {
                stopRecording();
            } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                File dir = new File(getExternalFilesDir("dub"), String.valueOf(System.currentTimeMillis()));
                dir.mkdirs();
                recorder.prepare(new File(dir, "line").getPath());
                recorder.startRecording();
                tvRecord.setText(R.string.dub_effect_stop);
            }
        } else if (v.getId() == R.id.tv_dub_effect_confirm) {
            stopRecording();
            String title = etTitle.getText().toString().trim();
            if (recordedPath == null) {
                ToastHelper.showToastRes(R.string.dub_effect_no_record);
            } else if (isSelfMade && title.isEmpty()) {
                ToastHelper.showToastRes(R.string.dub_effect_no_title);
            } else {
                Bundle in = getIntent().getExtras();
                Intent result = new Intent();
                result.putExtra("url", recordedPath);
                result.putExtra("title", title);
                result.putExtra("index", in == null ? 0 : in.getInt("index"));
                result.putExtra("voiceId", in == null ? 0 : in.getInt("voiceId"));
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    private void stopRecording() {
        if (recorder.getStatus() != AudioRecorder.RecordStatus.STATUS_START) {
            return;
        }
        recorder.stopRecording();
        File wav = new File(recorder.getWavPath());
        File named = new File(wav.getParentFile(), wav.length() + ".wav");
        recordedPath = wav.renameTo(named) ? named.getPath() : null;
        tvRecord.setText(R.string.dub_effect_record);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        recorder.release();
        super.onDestroy();
    }
}
