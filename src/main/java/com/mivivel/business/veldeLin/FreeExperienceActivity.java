/*
 * Lets a user record a short clip and hear it replayed through voice effects. A tap on the record
 * image toggles WaveLineRecorder. Its start and stop callbacks drive a one-second Handler counter,
 * and its saved callback stores the file name in recodeFileName and plays the raw clip. Tapping an
 * effect in the two-column grid passes that stored name, with the item's pitch and tempo, to
 * VoiceEffectManager and plays the processed file when it is done. Record permission is checked
 * before each toggle, and a refusal comes back through handleMessage.
 */
package com.mivivel.business.veldeLin;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseView;
import com.mivivel.base.Message;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.audio.AudioProcesser;
import com.mivivel.business.effects.VoiceEffectItem;
import com.mivivel.utils.PermissionUtil;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import app.core.base.LoadingHelper;
import app.voice.effect.EffectAdapter;
import app.voice.effect.VoiceEffectManager;
import app.common.UiUtils;
import app.service.ToastHelper;
import core.app.widget.recorder.WaveLineRecorder;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;

import java.io.File;

public class FreeExperienceActivity extends BaseActivity implements View.OnClickListener, BaseView {

  private VoiceEffectManager presenter;
  private RecyclerView rvFree;
  private EffectAdapter adapter;

  private ImageView ivRecord;
  private TextView tvStatus;
  private Handler mHandler;
  /**
   * Per-recording second counter; it is null whenever no counter chain is posted, which is what
   * startRecodeCount checks.
   */
  private Runnable mTimeTextRunnable;
  private AudioPlayer player;
  private WaveLineRecorder mWaveLineRecoder;

  /**
   * Seconds counted by mTimeTextRunnable for the current recording; reset to 0 on each start and
   * on a forced stop.
   */
  private int timerNumber = 0;
  /**
   * Name of the last saved recording, set in onRecordSaved; effects are applied to it, and it
   * stays null until a recording has been saved.
   */
  private String recodeFileName;

  private EffectAdapter.OnEffectClickListener listener = new EffectAdapter.OnEffectClickListener() {
    @Override
    public void onEffectClick(VoiceEffectItem item, final int postion) {
      // Effects are refused during a recording, because recodeFileName still holds the previous
      // clip (or null) until the new one is saved.
      if (mWaveLineRecoder.isRecording()) {
        ToastHelper.showToast(StringUtils.getString(R.string.toast_free_experience_recording));
        return;
      }
      adapter.setSelectedPosition(postion);
      // The compositing toast stays up until the processing callback cancels it.
      ToastHelper.showToastMessage(UiUtils.getStringById(R.string.voice_effects_toast_compositing));
      presenter.processVoiceEffect(
          item.getEffectsPitch(),
          item.getEffectsTempo(),
          recodeFileName,
          item,
          new AudioProcesser.OnProcessCompletedListener() {
            @Override
            public void onComleted(String resultPath) {
              ToastHelper.cancelToast();
              player.play(resultPath);
            }
          });
    }
  };

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_free_experience);
    setLeftButton(R.drawable.nav_back);
    setTopTitle(R.string.free_experience);

    // The presenter supplies the effect list, applies pitch and tempo to recordings and requests
    // audio permission.
    presenter = new VoiceEffectManager(this, new RxPermissions(this));

    rvFree = findViewById(R.id.rv_free);
    // Two columns laid out vertically with staggered item heights.
    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
    rvFree.setLayoutManager(layoutManager);
    adapter = new EffectAdapter(this);
    adapter.setItems(presenter.getEffects());
    adapter.setListener(listener);
    rvFree.setAdapter(adapter);

    ivRecord = findViewById(R.id.iv_record_status);
    tvStatus = findViewById(R.id.tv_status);
    ivRecord.setOnClickListener(this);

    player = new AudioPlayer();
    mHandler = new Handler();
    // The recorder's callbacks use player and mHandler, so both are created before it.
    initWaveLineRecoder();
  }

  private void initWaveLineRecoder() {
    mWaveLineRecoder = new WaveLineRecorder(this);

    mWaveLineRecoder.setOnRecordStateChangeListener(new WaveLineRecorder.OnRecordStateChangeListener() {
      @Override
      public void onRecordStart() {
        // The start and stop callbacks bracket the second counter, so a manual stop and a forced
        // stop both end it here.
        startRecodeCount();
      }

      @Override
      public void onRecordStop(String audioFilePath) {
        stopRecodeCount();
      }

      @Override
      public void onRecordSaved(File recordFile) {
        // The name comes from the recorder once the file is saved, not from audioFilePath in
        // onRecordStop; the raw clip is played straight away.
        recodeFileName = mWaveLineRecoder.getRecordFileName();
        player.play(recordFile.getAbsolutePath());
      }
    });
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_record_status) {
      onStartRecodeButtonClick();
    }
  }

  private void onStartRecodeButtonClick() {
    // Without the record permission nothing else happens: the presenter asks for it and reports
    // back to this activity through handleMessage.
    if (!PermissionUtil.isGrantedRecord(new RxPermissions(this))) {
      presenter.requestAudioPermission(Message.obtain(this));
      return;
    }
    // Any playing clip is stopped first, whether this tap starts or ends a recording.
    player.stop();
    if (!mWaveLineRecoder.isRecording()) {
      // -1 clears the effect highlight, because effects will apply to the new clip once it is
      // saved.
      adapter.setSelectedPosition(-1);
      tvStatus.setText(R.string.free_experience_click_finish);
      tvStatus.setTextColor(getResources().getColor(R.color.colorFreeWord));
      Glide.with(this)
          .load(R.drawable.free_recording)
          .placeholder(R.drawable.free_recording)
          .override(SizeUtils.dp2px(80.0F))
          .into(ivRecord);
      // 60 * 1000 = 60000 ms, so the recorder itself caps a recording at one minute.
      mWaveLineRecoder.setMaxDuration(60 * 1000);
      mWaveLineRecoder.startRecord();
    } else {
      // The UI returns to idle before the recorder is told to stop.
      tvStatus.setText(R.string.float_click_record);
      tvStatus.setTextColor(getResources().getColor(R.color.colorWhite));
      ivRecord.setImageResource(R.drawable.ic_free_experience_normal);
      mWaveLineRecoder.stopRecord();
    }
  }

  // Counts recorded seconds and stops the recording once 30 seconds are reached.
  private void startRecodeCount() {
    // Worked timing: the runnable is first posted with a 0 ms delay, so timerNumber becomes 1 at
    // once and then grows by one each second. The 30th run, about 29 s after the start, calls
    // forceStopRecord instead of reposting, which ends the chain.
    timerNumber = 0;
    // The null check stops a repeated start from posting a second chain, and the limit toast shows
    // once per chain.
    if (mTimeTextRunnable == null) {
      ToastHelper.showToastRes(R.string.voice_effects_toast_limit_30);
      mTimeTextRunnable = new Runnable() {
        @Override
        public void run() {
          timerNumber += 1;
          if (timerNumber >= 30) {
            forceStopRecord();
          } else {
            mHandler.postDelayed(this, 1000);
          }
        }
      };
      mHandler.postDelayed(mTimeTextRunnable, 0);
    }
  }

  private void stopRecodeCount() {
    // Clearing the field lets the next startRecodeCount build and post a fresh runnable.
    mHandler.removeCallbacks(mTimeTextRunnable);
    mTimeTextRunnable = null;
  }

  public void forceStopRecord() {
    // Mirrors the stop branch of onStartRecodeButtonClick, so the UI shows idle after the counter
    // ends a recording.
    timerNumber = 0;
    mWaveLineRecoder.stopRecord();
    tvStatus.setText(R.string.float_click_record);
    tvStatus.setTextColor(getResources().getColor(R.color.colorWhite));
    ivRecord.setImageResource(R.drawable.ic_free_experience_normal);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mWaveLineRecoder != null) {
      mWaveLineRecoder.stopRecord();
    }
    player.release();
    // Both the effect outputs and the recordings are deleted when the page is destroyed.
    AudioFileManager.clearProcessFile();
    AudioFileManager.clearRecodeFile();
  }

  @Override
  public void onLeftClick(View leftView) {
    super.onLeftClick(leftView);
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if (player != null) {
      player.stop();
    }
    dismiss();
  }

  @Override
  public void handleMessage(@NonNull Message message) {
    // Code 1 is what the permission request posts through Message.obtain(this) when a permission
    // is refused; any other value is ignored.
    switch (message.code) {
      case 1:
        showMessage(UiUtils.getStringById(R.string.voice_effects_toast_permission));
        break;

      default:
        break;
    }
  }

  public void showMessage(@NonNull String msg) {
    ToastHelper.showToast(msg);
  }

  public void hideLoading() {
    LoadingHelper.hide(this);
  }

  public void showLoading() {
    LoadingHelper.show(this);
  }
}
