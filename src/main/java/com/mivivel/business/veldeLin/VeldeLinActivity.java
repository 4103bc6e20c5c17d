/*
 * Shows the membership offer page. A bundled video loops in a rounded, screen-wide SurfaceView,
 * while buttons lead to purchase, a free ad-based membership, the main screen and the privacy
 * policy, plus a free voice trial on the huawei channel. Which buttons show depends on
 * ConfigInfo's app mode, which initFreeLayout reads once and which is reused when the user gives
 * up or goes back. The asset is copied to a cache file whose path feeds both the size calculation
 * and MediaPlayer, so that copy must come before initPlayer. A purchase started here closes this
 * page when the recharge page returns RESULT_OK, and onResume sends any VIP straight to
 * MainActivity.
 */
package com.mivivel.business.veldeLin;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.MineProtocalActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import app.common.UiUtils;
import app.service.CacheUtil;
import app.service.DeviceInfo;
import app.service.EventReporter;
import app.service.FileUtils;
import app.service.ToastHelper;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class VeldeLinActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult to recognise the recharge page's result.
     */
    private static final int CODE_FOR_RECHARGE = 1;

    /**
     * Cache path of the copied video asset, read by both MediaMetadataRetriever and MediaPlayer.
     */
    private String videoFile;

    private RelativeLayout relativeLayout;

    /**
     * 按钮
     */
    private ImageView closeButton;          //关闭按钮
    private TextView freeADButton;          //免费领按钮

    //视频
    private MediaPlayer mediaPlayer;
    private SurfaceView surfaceView;

    //升级版初始化页面新加变量
    private TextView tvFree;
    /**
     * Defaults to MODE_FREE and keeps that value if reading the config throws inside
     * initFreeLayout.
     */
    private ConfigInfo.AppMode appMode = ConfigInfo.AppMode.MODE_FREE;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_ahead);
        // initFreeLayout runs right after setContentView because it looks up its buttons in that
        // layout.
        initFreeLayout();
        surfaceView = findViewById(R.id.sv_video);
        // The outline rounds the corners using the view's visible rectangle in its own
        // coordinates; together with setClipToOutline it clips the video to rounded corners.
        surfaceView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rc = new Rect();
                view.getLocalVisibleRect(rc);
                outline.setRoundRect(new Rect(0, 0, rc.right, rc.bottom), 8f);
            }
        });
        surfaceView.setScaleX(0.988f);
        surfaceView.setScaleY(1.058f);
        surfaceView.setClipToOutline(true);
        // Only the huawei channel shows the free experience entry; on other channels tvFree stays
        // null.
        if (DeviceInfo.getChannel().equals("huawei")) {
            tvFree = findViewById(R.id.tv_free_experience);
            tvFree.setVisibility(View.VISIBLE);
            tvFree.setOnClickListener(this::onFreeExperienceClick);
        }
        //立即开通按钮
        findViewById(R.id.ib_start).setOnClickListener(this::onRechargeClick);
        // MediaMetadataRetriever and MediaPlayer are given a file path, so the asset is first
        // copied into the cache.
        videoFile = FileUtils.copyAssetToCache(this, "video.mp4").getAbsolutePath();
        MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
        mMetadataRetriever.setDataSource(videoFile);
        // 获取视频的宽度
        int width = Integer.parseInt(mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        // 获取视频的高度
        int height = Integer.parseInt(mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            mMetadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取屏幕的宽度
        int mScreenWidth = ScreenUtils.getScreenWidth();
        // 计算缩放比
        float scaleW = (float) width / mScreenWidth;
        // 计算按屏幕宽度缩放后的视频高度
        float mScreenHeight = (float) height / scaleW;
        // Worked example: a 720 x 1280 video on a 1080-pixel-wide screen gives scaleW = 720 / 1080
        // ≈ 0.667 and a height of 1280 / 0.667 ≈ 1920 px, which keeps the video's aspect ratio at
        // full screen width.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, (int) mScreenHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The view is centered in its parent and also gets a 100 dp bottom margin.
        layoutParams.bottomMargin = SizeUtils.dp2px(100.0F);
        surfaceView.setLayoutParams(layoutParams);
        findViewById(R.id.privacy_policy_tv).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The protocol page receives its URL and title as the string extras "url" and
                  // "title".
                  Intent webView = new Intent(VeldeLinActivity.this, MineProtocalActivity.class);
                  Bundle bundle = new Bundle();
                  bundle.putString("url", UiUtils.getStringById(R.string.privacy_protocol_url));
                  bundle.putString("title", UiUtils.getStringById(R.string.privacy_policy));
                  webView.putExtras(bundle);
                  startActivity(webView);
                }
            });
        // The player is created and prepared before the surface callback is added; surfaceCreated
        // then hands it the display.
        initPlayer();
        initSurfaceView();
    }

    private void onFreeExperienceClick(View view) {
        startActivity(new Intent(this, FreeExperienceActivity.class));
    }

    /**
     * 升级版初始化页面
     */
    private void initFreeLayout() {

        try {
            // The mode decides which buttons are visible, and it is kept in the field for
            // onGiveUpClick and onBackPressed.
            appMode = ConfigInfo.getInstance().getAppMode();
            closeButton = findViewById(R.id.iv_close_ahead_page);
            freeADButton = findViewById(R.id.iv_free_ad_button);
            switch (appMode) {
                //标识当前为VIP版
                case MODE_ONLY_VIP: {
                    //显示关闭按钮
                    closeButton.setVisibility(View.VISIBLE);
                    //隐藏免费领会员按钮
                    freeADButton.setVisibility(View.GONE);
                    //本地标识页面已经显示过
                    CacheUtil.saveFreeAheadDay();
                    break;
                }
                //标识当前为VIP版免流版
                case MODE_VIP_AND_AD: {
                    // MODE_VIP_AND_AD leaves both buttons as the layout defines them and does not
                    // record the shown day.
                    break;
                }
                case MODE_FREE:
                default: {
                    //显示关闭按钮
                    closeButton.setVisibility(View.VISIBLE);
                    //显示免费领会员按钮
                    freeADButton.setVisibility(View.VISIBLE);
                    //本地标识页面已经显示过
                    CacheUtil.saveFreeAheadDay();
                    break;
                }
            }
            //关闭按钮点击事件
            closeButton.setOnClickListener(v -> onGiveUpClick(v));
            //免费领会员按钮点击事件
            freeADButton.setOnClickListener(v -> onFreeAdClick(v));
        } catch (Exception e) {
        }
    }

    /**
     * 功能：放弃按钮点击事件
     *
     * @param view
     */
    private void onGiveUpClick(View view) {
        //清除用户信息
        AccountManager.clearUserInfo();
        //标识当前为普通版
        if (appMode == ConfigInfo.AppMode.MODE_FREE) {
            // The give-up event is reported only in MODE_FREE, but user info is cleared in every
            // mode.
            EventReporter.reportEventWithUmeng("2002005", "首页点击放弃领取按钮");
        }
        //进入主页面
        toMainActivity();
    }

    /**
     * 功能：免费领会员点击事件
     *
     * @param view
     */
    private void onFreeAdClick(View view) {
        //进入每日一广告
        toADActivityForFirstTime();
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // Restarting on completion makes the video loop.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
        // Playback starts in the prepared callback.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer.start();
            }
        });
        // A failure here is only logged.
        try {
            mediaPlayer.setDataSource(videoFile);
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSurfaceView() {
        surfaceView.setZOrderOnTop(false);
        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                // mediaPlayer is null after surfaceDestroyed, so a surface that is created again
                // gets a freshly built and prepared player.
                if (mediaPlayer == null) {
                    initPlayer();
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                // The player is released together with the surface and the field is nulled, which
                // is the condition surfaceCreated checks.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        });
    }

    private void onRechargeClick(View view) {
      EventReporter.reportEventWithUmeng("2002006", "付费按钮");
      // The recharge page is opened for a result so that this page can close once it reports
      // success.
      startActivityForResult(new Intent(this, VeldeLinRechargeActivity.class), CODE_FOR_RECHARGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // VeldeLinRechargeActivity sets RESULT_OK only after it has opened MainActivity for a VIP,
        // so this page only needs to close itself.
        if (requestCode == CODE_FOR_RECHARGE && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * 免费领会员按钮点击事件处理
     */
    private void toADActivityForFirstTime() {
        //网络错误时，不能观看广告
        if (NetWork.getAPNType() == 0) {
            ToastHelper.showCustomToast(UiUtils.getStringById(R.string.voice_effects_toast_net_error));
            return;
        }
        // 进入广告界面
        Intent intent = new Intent(this, DailyFreeAdActivity.class);
        // The extras "des", "pos" and "free" go to the ad page, and this page finishes so it
        // leaves the back stack.
        intent.putExtra("des", "首页免费领会员");
        intent.putExtra("pos", "3002");
        intent.putExtra("free", true);
        startActivity(intent);
        finish();
    }

    //进入主页面
    private void toMainActivity() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes this page from the back stack, so pressing back from MainActivity does
        // not return here.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A VIP skips this page every time it resumes, including when returning from the
        // recharge page.
        if (AccountManager.isVip()) {
            toMainActivity();
        }
    }

    @Override
    public void onBackPressed() {
        // In MODE_VIP_AND_AD, back only closes the page. In every other mode it acts like the
        // give-up button before the base handling runs.
        if (appMode != ConfigInfo.AppMode.MODE_VIP_AND_AD) {
            AccountManager.clearUserInfo();
            if (appMode == ConfigInfo.AppMode.MODE_FREE) {
                EventReporter.reportEventWithUmeng("2002005", "首页点击放弃领取按钮");
            }
            toMainActivity();
        }
        super.onBackPressed();
    }
}
