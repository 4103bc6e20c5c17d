/*
 * Shows the user's favorite voice clips in a list, plays them on tap and hands them to another app
 * for automatic sending. Row events arrive through FavoriteVoiceAdapter.ItemActionListener. Play
 * clicks go through one AudioPlayer, first downloading the clip to the AudioFileManager path when
 * it is not cached. Share clicks download the same way, then pass the file path to
 * AutoSendService. Both share paths wait behind a tutorial dialog until AppConfig reports it read.
 * The row of target apps comes from a 1-based list saved in AppConfig under user_share_app_list,
 * with appsum as the count and a trailing more entry.
 */
package com.mivivel.voice.business.favorite.packagevoice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import c.f.a.p.a;
import app.voice.core.base.AudioItemAdapter;
import app.voice.core.base.ContextProvider;
import app.voice.core.business.ad.AdController;
import app.voice.core.business.favorite.FavoriteVoiceManager;
import app.voice.core.business.favorite.adapter.FavoriteVoiceAdapter;
import app.voice.core.business.share.model.ShareAppItem;
import app.voice.core.business.download.DownloadTask;
import app.voice.core.mode.ModeConfig;
import app.voice.core.dialog.LoadingDialog;
import app.voice.core.dialog.UsingTutorialDialog;
import app.voice.core.executor.TaskExecutor;
import app.voice.core.util.AppConfig;
import app.voice.core.util.CacheUtils;
import app.voice.core.util.ShareUtil;
import app.voice.core.util.StatsReporter;
import app.voice.core.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.audio.AudioFileManager;
import com.mivivel.voice.business.audio.AudioPlayer;
import com.mivivel.voice.business.autosend.AutoSendService;
import com.mivivel.voice.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.voice.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.voice.common.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener ,FavoriteVoiceAdapter.ItemActionListener {

    public ListView voiceListView;
    public TextView shareAppText, rightButton, countText;
    public ImageView backButton;
    public AudioPlayer audioPlayer;
    public LoadingDialog loadingDialog;
    /**
     * Row holder and item of the clip last reported as started; onStart uses them to clear the
     * highlight on the earlier row when a different clip begins.
     */
    public AudioItemAdapter.AudioItemHolder selectedHolder;
    public IxmeLinDetailItem selectedItem;
    /**
     * Taken from FavoriteVoiceManager once, when the activity object is constructed, and given to
     * the adapter, so the adapter shows that list object.
     */
    public ArrayList<IxmeLinDetailItem> voiceList = FavoriteVoiceManager.getFavoriteList();
    public FavoriteVoiceAdapter adapter;
    /**
     * Share targets shown in each row, filled by loadShareApps; the adapter receives this same
     * list.
     */
    public List<ShareAppItem> shareAppItems = new ArrayList<>();
    /**
     * Last item reported by onItemSelected. onShareAppClick sends this item, so a selection must
     * arrive before a share-app click, since downloadAndSend reads its packageId.
     */
    public IxmeLinDetailItem pendingItem;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        initView();
        this.audioPlayer = new AudioPlayer();

        shareAppText = this.findViewById(R.id.tv_share_app);
        rightButton = (TextView) this.findViewById(R.id.tv_detail_right_button);
        countText = (TextView) this.findViewById(R.id.tv_voice_pack_count);
        int voiceCount = 0;
        // Reads the favorite list again and keeps the count at 0 when it is null.
        if (FavoriteVoiceManager.getFavoriteList()!=null){
            voiceCount = FavoriteVoiceManager.getFavoriteList().size();
        }
        countText.setText(String.format(a0.a(R.string.favorite_voice_count), voiceCount));
        backButton = this.findViewById(R.id.package_detail_left_button);
        ImageView ixmeLinIconView = this.findViewById(R.id.iv_voice_pack_icon);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        shareAppText.setOnClickListener(this);
        voiceListView = findViewById(R.id.lv_package_voice);
        // Runs before the adapter is built. If an icon lookup throws, the items already added stay
        // and the trailing more entry is not appended.
        try {
            loadShareApps();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new FavoriteVoiceAdapter(voiceList,R.layout.item_package_voice,shareAppItems);
        adapter.setItemActionListener(this);
        voiceListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        a.a(v);
        int viewId = v.getId();
        // Dispatch by view id: share the app, go back, or open the tutorial screen.
        if (viewId == R.id.tv_share_app) {
            ModeConfig.getInstance().shareApp();
        } else if (viewId == R.id.package_detail_left_button){
            onBackPressed();
        } else if (viewId == R.id.tv_detail_right_button){
            Intent intent = new Intent(PackageVoiceActivity.this, UsingTutorialActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen also stops any clip still playing.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        releaseResources();
    }

    public final void showLoading(boolean show) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
        // The dialog is created on the first show and reused after that; a hide request before any
        // show does nothing.
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onItemSelected(IxmeLinDetailItem item) {
        this.pendingItem = item;
    }

    @Override
    public void onPlayClick(IxmeLinDetailItem item, AudioItemAdapter.AudioItemHolder holder) {
        // An item without a source URL cannot be fetched, so the click is ignored.
        if (item.sourceUrl == null){
            return;
        }
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        // isSelected marks the clip as playing, so a second tap on the same row stops it.
        if (item.isSelected) {
            audioPlayer.stop();
        } else {
            // Cache path keyed by packageId; the share methods use the same path, so a clip
            // downloaded for playback is reused when sharing.
            final String voiceFilePath = AudioFileManager.getDownloadFilePath(item.packageId);
            audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
                @Override
                public void onStart() {
                    item.isSelected = true;
                    adapter.refreshPlayState(holder,item);
                    if (PackageVoiceActivity.this.selectedItem!=null&&PackageVoiceActivity.this.selectedHolder!=null){
                        // Rows are compared by packageId. Replaying the same clip leaves it
                        // highlighted. Playing clip 7 after clip 3 unhighlights row 3 and then
                        // records 7 as the selection.
                        if (item.packageId != PackageVoiceActivity.this.selectedItem.packageId){
                            PackageVoiceActivity.this.selectedItem.isSelected = false;
                            adapter.refreshPlayState(PackageVoiceActivity.this.selectedHolder,PackageVoiceActivity.this.selectedItem);
                        }
                    }
                    PackageVoiceActivity.this.selectedItem = item;
                    PackageVoiceActivity.this.selectedHolder = holder;
                    // Closes any loading dialog opened for a download once playback actually
                    // starts.
                    PackageVoiceActivity.this.showLoading(false);
                }

                @Override
                public void onCompleted(boolean isSuccess) {
                    // Runs on success and on failure, returning the row to its idle look.
                    item.isSelected = false;
                    adapter.refreshPlayState(holder,item);
                }
            });
            if (CacheUtils.fileExists(voiceFilePath)) {
                Log.i("TAG", "current voice package is exist");
                audioPlayer.play(voiceFilePath);
            } else {
                // Loading stays visible until onStart or onFailed hides it.
                this.showLoading(true);
                DownloadTask downloadTask = new DownloadTask(item.sourceUrl, voiceFilePath);
                downloadTask.setCallback(new TaskCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        if (audioPlayer.getMediaPlayerId() <= 0) {
                            audioPlayer.stop();
                            if (PackageVoiceActivity.this.selectedItem != null) {
                                PackageVoiceActivity.this.selectedItem.isSelected = false;
                            }
                            adapter.notifyDataSetChanged();
                        }
                        audioPlayer.play(result);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        showLoading(false);
                        // The toast tells the user the download failed and to try again later.
                        ToastUtil.showToast("下载失败，请稍后重试");
                    }
                });
                TaskExecutor.getExecutor().execute(downloadTask);
            }
        }
    }

    @Override
    public void onFavoriteClick(IxmeLinDetailItem item, int position) throws CloneNotSupportedException {
        // Branches on the flag as the item carries it at call time: true adds it to the favorites,
        // false removes it.
        if (item.isFavorite){
            FavoriteVoiceManager.addFavorite(item);
        }else{
            FavoriteVoiceManager.removeFavorite(item);
        }
    }

    @Override
    public void onShareClick(final IxmeLinDetailItem item, final int position) {
        // Until the tutorial is marked read, the share runs only from the dialog's onConfirm.
        if (!AppConfig.hasReadTutorial()) {
            final UsingTutorialDialog dialog = new UsingTutorialDialog(ContextProvider.getContext(), true, true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.UsingTutorialDialogListener() {
                @Override
                public void onConfirm() {
                    shareVoice(item,position);
                }
            });
        } else {
           shareVoice(item,position);
        }
    }

    @Override
    public void onShareAppClick(final String packageName) {
        // The event is recorded on every click, before the tutorial check.
        StatsReporter.onEvent("2008010", "点击语音包详情语音分享");
        if (!AppConfig.hasReadTutorial()) {
            final UsingTutorialDialog dialog = new UsingTutorialDialog(ContextProvider.getContext(), true, true);
            dialog.show();
            dialog.setOnClickListener(new UsingTutorialDialog.UsingTutorialDialogListener() {
                @Override
                public void onConfirm() {
                    downloadAndSend(pendingItem, packageName);
                }
            });
        } else {
            this.downloadAndSend(this.pendingItem, packageName);
        }
    }

    public final void shareVoice(IxmeLinDetailItem item, int position) {
        final String voiceFilePath = AudioFileManager.getDownloadFilePath(item.packageId);
        String shareAppName;
        // Position 0 picks the first fixed package name; every other position picks the second.
        if (position == 0) {
            shareAppName = "com.tencent.mm";
        } else {
            shareAppName = "com.tencent.mobileqq";
        }
        // A missing file is fetched first and sent from the success callback; a failed download
        // ends without any message.
        if (!CacheUtils.fileExists(voiceFilePath)) {
            DownloadTask downloadTask = new DownloadTask(item.sourceUrl, voiceFilePath);
            final String s1 = shareAppName;
            downloadTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendToApp(s1, voiceFilePath);
                }

                @Override
                public void onFailed(Exception e) {

                }
            });
            TaskExecutor.getInstance().submit(downloadTask);
        } else {
            this.sendToApp(shareAppName, voiceFilePath);
        }
    }

    public final void downloadAndSend(IxmeLinDetailItem item, final String packageName) {
        // Any preview playback is stopped before the send starts.
        if (this.audioPlayer != null) {
            this.audioPlayer.stop();
        }

        // Same cache path as playback, so a clip already played is sent without downloading again.
        final String voiceFilePath = AudioFileManager.getDownloadFilePath(item.packageId);
        if (!CacheUtils.fileExists(voiceFilePath)) {
            DownloadTask downloadTask = new DownloadTask(item.sourceUrl,voiceFilePath);
            downloadTask.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    PackageVoiceActivity.this.sendToApp(packageName, voiceFilePath);
                }

                @Override
                public void onFailed(Exception e) {

                }
            });
            TaskExecutor.getInstance().submit(downloadTask);
        } else {
            this.sendToApp(packageName, voiceFilePath);
        }
    }

    public final void sendToApp(final String packageName, final String voiceFilePath) {
        ToastUtil.showToast("请将声音调大，否则影响使用效果!");
        // Sets the target package on ShareUtil, then starts AutoSendService with the clip path
        // under the filepath key. The toast asks the user to turn the volume up first.
        ShareUtil.setTargetPackage(packageName);
        Intent intent = new Intent(PackageVoiceActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", voiceFilePath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    @Override
    public void onShareAppRemoved(int pos) {
        // pos is zero-based while slots are numbered from 1, so pos 0 removes app1.
        Integer su = pos + 1;
        Integer Sum = AppConfig.getInt("user_share_app_list", "appsum", 0);
        // With appsum 3 and pos 0, app1 takes app2, app2 takes app3, and appsum becomes 2; the old
        // app3 key stays but falls outside the count. With appsum 0 or 1 nothing changes.
        if (Sum > 1) {
            // Move every following entry one slot down over the removed one
            for (Integer i = su; i < Sum; i++) {
                Integer j = i + 1;
                String ls = AppConfig.getString("user_share_app_list", ("app" + j.toString()), "");
                AppConfig.putString("user_share_app_list", ("app" + i.toString()), ls);
            }
            Sum = Sum - 1;
            AppConfig.putInt("user_share_app_list", "appsum", Sum);
        }
    }

    public void loadShareApps() throws PackageManager.NameNotFoundException {
        // 初始化分享应用
        new ShareAppItem("more", getDrawable(R.drawable.ic_voice_package_detail_send_more));

        // appsum counts the slots, including the trailing more entry.
        Integer Sum = AppConfig.getInt("user_share_app_list", "appsum", 0);

        Context c = BaseApplication.getInstance().getBaseContext();

        // Two or fewer slots are treated as an unset list and reset to the default three-slot
        // layout in the else branch.
        if (Sum > 2) {
            // When remote ads are enabled, lists longer than four slots are cut to four, and app4
            // is forced to more.
            if (Sum > 4 && AdController.getInstance().isRemoteAdEnabled()) {
                Sum = 4;
                AppConfig.putInt("user_share_app_list", "appsum", 4);
                AppConfig.putString("user_share_app_list", "app4", "more");
            }
            // The loop reads slots 1 to Sum-1. The last slot is expected to be more and is
            // appended after the loop instead; for example, Sum 4 reads app1 to app3.
            for (Integer i = 1; i < Sum; ) {
                String appname = AppConfig.getString("user_share_app_list", "app" + i.toString(), "");
                Drawable icon;
                if (appname.equals("com.tencent.mobileqq")) {
                    icon = getDrawable(R.drawable.share_voice_qq);
                } else if (appname.equals("com.tencent.mm")) {
                    icon = getDrawable(R.drawable.share_voice_weixin);
                } else {
                    // Other packages are shown with their application icon only when installed.
                    // getApplicationIcon can throw NameNotFoundException, which ends
                    // loadShareApps.
                    if(ShareUtil.isAppInstalled(c, appname)){
                        icon = getPackageManager().getApplicationIcon(appname);
                    } else {
                        // Reaching more before the last slot ends the scan.
                        if (appname.equals("more")) {
                            break;
                        } else {
                            // The uninstalled app is dropped and the same slot is read again
                            onShareAppRemoved(i - 1);
                            continue;
                        }
                    }
                }
                shareAppItems.add(new ShareAppItem(appname, icon));
                i++;
            }
            shareAppItems.add(new ShareAppItem("more", getDrawable(R.drawable.ic_voice_package_detail_send_more)));
        } else {
            // Writes the default list of both fixed packages plus more, and builds the matching
            // three items.
            AppConfig.putInt("user_share_app_list", "appsum", 3);
            AppConfig.putString("user_share_app_list", "app1", "com.tencent.mobileqq");
            AppConfig.putString("user_share_app_list", "app2", "com.tencent.mm");
            AppConfig.putString("user_share_app_list", "app3", "more");
            shareAppItems.add(new ShareAppItem("com.tencent.mobileqq", getDrawable(R.drawable.share_voice_qq)));
            shareAppItems.add(new ShareAppItem("com.tencent.mm", getDrawable(R.drawable.share_voice_weixin)));
            shareAppItems.add(new ShareAppItem("more", getDrawable(R.drawable.ic_voice_package_detail_send_more)));
        }
    }
}
