/*
 * Shows a paywall page that loops a cached video and offers paying, closing or watching an ad,
 * with the choices set by the mode read from ModeConfig. onCreate sizes the SurfaceView from the
 * video's own metadata, builds the MediaPlayer, then registers surface callbacks. The player is
 * attached to the surface when it appears and released when it goes away, and it is rebuilt on the
 * next surfaceCreated. The pay button opens VeldeLinRechargeActivity with request code 1, and a
 * RESULT_OK from it closes this page. Closing, going back in most modes, or resuming as a VIP all
 * lead to MainActivity.
 */
package com.mivivel.voice.business.veldeLin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.d.a.a.y;
import c.d.a.a.z;
import app.voice.core.config.ModeConfig;
import app.voice.core.util.StatsReporter;
import app.voice.core.util.CacheUtils;
import app.voice.core.util.AppConfig;
import app.voice.core.util.ToastUtil;
import app.voice.core.business.user.UserSession;
import app.voice.core.business.ad.AdController;
import c.f.a.p.a;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.DailyFreeAdActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.net.NetWork;

public class VeldeLinActivity extends BaseActivity {

    /**
     * Null between surfaceDestroyed and the next surfaceCreated; set up again by setupPlayer.
     */
    public MediaPlayer mediaPlayer;
    public SurfaceView videoView;
    public ImageView closeImageView;
    public ImageView freeAdButton;
    public String videoPath;
    /**
     * Stays MODE_FREE until setupButtons reads the config, and keeps that value if the read
     * throws.
     */
    public ModeConfig.Mode mode = ModeConfig.Mode.MODE_FREE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ahead);
        setupButtons();
        videoView = findViewById(R.id.sv_video);
        ImageButton v = findViewById(R.id.ib_start);
        v.setOnClickListener(view -> {
            a.a(view);
            StatsReporter.onEvent("2002006", "付费按钮");
            Intent intent = new Intent(this, VeldeLinRechargeActivity.class);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        });
        // The file must exist and carry width and height metadata, because setDataSource and
        // parseInt below throw otherwise and onCreate fails.
        videoPath = CacheUtils.getFile(this, "video.mp4").getAbsolutePath();

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(videoPath);
        int width = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            mmr.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Keeps the aspect ratio when the view fills the width. For example, width 720 and y.c()
        // of 1080 give a factor of about 0.667, so a height of 1280 becomes 1920.
        float factor = (float) width / y.c();
        float newHeight = height / factor;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) newHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.bottomMargin = z.a(100.0F);
        videoView.setLayoutParams(params);

        // The player is prepared before any surface exists. Its display is attached later, in
        // surfaceCreated.
        setupPlayer();
        setupSurface();
    }

    public final void setupButtons() {
        try {
            // Every exception in this block is swallowed, so a failure part way can leave views or
            // listeners unset.
            this.mode = ModeConfig.getInstance().getMode();
            this.closeImageView = findViewById(R.id.iv_close_ahead_page);
            this.freeAdButton = findViewById(R.id.iv_free_ad_button);
            switch (this.mode) {
                case MODE_ONLY_VIP: {
                    this.closeImageView.setVisibility(View.VISIBLE);
                    this.freeAdButton.setVisibility(View.GONE);
                    AppConfig.markAheadPageShown();
                    break;
                }
                // Both views keep their layout visibility, and the page is not marked as shown.
                case MODE_VIP_AND_AD: {
                    break;
                }           
                default: {
                    this.closeImageView.setVisibility(View.VISIBLE);
                    this.freeAdButton.setVisibility(View.VISIBLE);
                    AppConfig.markAheadPageShown();
                    break;
                }
            }
            // 设置 按钮 事件
            this.closeImageView.setOnClickListener(view -> {
                a.a(view);
                // 取消加载广告
                AdController.getInstance().cancelLoading();
                // The give-up event is logged only in MODE_FREE, and closing always goes to the
                // main page.
                if (mode == ModeConfig.Mode.MODE_FREE) {
                    StatsReporter.onEvent("2002005", "首页点击放弃领取按钮");
                }
                openMainPage();
            });

            this.freeAdButton.setOnClickListener(view -> {
                a.a(view);
                openAdPage();
            });
        } catch (Exception ex) {
        }
    }

    public final void openMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public final void openAdPage() {
        // 打开看广告获取免费VIP页
        // 当前没有网络，请打开网络后重试
        int apnType = NetWork.getAPNType();
        // An APN type of 0 is treated as offline, so the page stays open and only a tip is shown.
        if (apnType == 0) {
            ToastUtil.showTip("您当前没有连接网络，连接网络后重试");
            return;
        }
        // The extras tell DailyFreeAdActivity the source and position. This page finishes once it
        // is started.
        Intent intent = new Intent(this, DailyFreeAdActivity.class);
        intent.putExtra("des", "首页免费领会员");
        intent.putExtra("pos", "3002");
        intent.putExtra("free", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 非“广告+付费”模式下，返回时直接进入主页
        if (this.mode != ModeConfig.Mode.MODE_VIP_AND_AD) {
            // 取消加载广告
            AdController.getInstance().cancelLoading();
            // Same path as the close button. In MODE_VIP_AND_AD the code skips this block and only
            // the default back handling runs.
            if (this.mode == ModeConfig.Mode.MODE_FREE) {
                StatsReporter.onEvent("2002005", "首页点击放弃领取按钮");
            }
            openMainPage();
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通过充值页进入
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    public final void setupSurface() {
        videoView.setZOrderOnTop(false);
        videoView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        videoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                // The previous surfaceDestroyed released and nulled the player, so a new one is
                // built before it is attached.
                if (mediaPlayer == null) {
                    setupPlayer();
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                // Nulling the field after release is what tells surfaceCreated to build a fresh
                // player.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    public final void setupPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Restarting on completion makes the video loop.
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false tells MediaPlayer the error was not handled, so it goes on to
                // call the completion listener.
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
            }
        });
        try {
            mediaPlayer.setDataSource(videoPath);
            // prepare() blocks the calling thread until the file is ready. A failure is only
            // printed, leaving the player unprepared.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so a user who became VIP elsewhere skips the paywall.
        if (UserSession.isVip()) {
            openMainPage();
        }
    }
}
