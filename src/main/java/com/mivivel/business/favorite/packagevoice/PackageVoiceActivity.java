/*
 * Shows the user's favorite voice clips in a list, plays them on tap and hands a clip to another
 * app for sending. onCreate builds the list from FavoriteStore and a row of share-target icons
 * that readAPP rebuilds from a preferences file, pruning entries for apps that are not installed
 * through deleteAPP. Playing and sharing both use the path from AudioFileManager, and a missing
 * file is first fetched by a VoiceDownloadTask run on TaskExecutor. One AudioPlayer serves every
 * row, and detailItem and detailHolder remember the playing row so its icon can be reset when
 * another clip starts. The packageName overload of onShareClick sends the item stored by
 * onSendClick, so that call must come first.
 */
package com.mivivel.business.favorite.packagevoice;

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

import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.common.task.TaskStatus;
import com.mivivel.voice.R;

import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.utils.PackageUtil;

import com.blankj.utilcode.util.StringUtils;
import app.dub.selfmade.SelfMadePackageManager;
import ixrilio.list.FavoriteStore;
import ixrilio.ui.IxmeLinDetailAdapter;
import app.ixrilio.VoiceDownloadTask;
import app.dialog.LoadingDialog;
import app.dialog.TutorialDialog;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.FileUtils;
import app.service.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音包详情页面
 */

public class PackageVoiceActivity extends BaseActivity implements View.OnClickListener, IxmeLinDetailAdapter.DetailActionListener {

    private TextView tvShareApp;
    private TextView tvTutorial;
    private ImageView ivLeft;
    private ImageView ivIcon;
    private ListView lvPackageVoice;
    private IxmeLinDetailAdapter adapter;
    /**
     * Favorites taken from FavoriteStore when the activity object is constructed; this is the list
     * the adapter shows.
     */
    private ArrayList<IxmeLinDetailItem> items;
    private AudioPlayer audioPlayer;
    /**
     * The row that last started playing, kept with its view holder below, so onPlayClick can turn
     * its play icon off when a different clip starts.
     */
    private IxmeLinDetailItem detailItem;
    private SimpleAdapter.ViewHolder detailHolder;
    /**
     * Item stored by onSendClick and later shared by the packageName overload of onShareClick.
     */
    private IxmeLinDetailItem item;
    private TextView tvFavoriteCount;
    private LoadingDialog loadingDialog;
    /**
     * Preferences file for share targets: an "appsum" count plus entries under keys "app1", "app2"
     * and so on, each holding a package name or the marker "more".
     */
    private static final String applist="user_share_app_list";
    /**
     * Share-target icons filled by readAPP and handed to the adapter.
     */
    private List<Icon> iconList=new ArrayList<>();

    public PackageVoiceActivity() {
        items = FavoriteStore.getFavoriteDetails();

    }

    @Override
    public void onBackPressed() {
        // The player is stopped so a clip does not keep sounding after the page is left.
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        dismiss();
    }

    @Override
    protected void onDestroy() {
        // The player is released here; onPlayClick creates a new one if it is ever found null.
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_voice);
        updateStatusBarWithTransparent();
        audioPlayer = new AudioPlayer();

        tvShareApp = findViewById(R.id.tv_share_app);
        tvTutorial = findViewById(R.id.tv_detail_right_button);
        tvFavoriteCount = findViewById(R.id.tv_voice_pack_count);

        // The count is read from FavoriteStore again rather than from items, and a null list
        // counts as 0.
        int voiceCount = 0;
        if (FavoriteStore.getFavoriteDetails() != null) {
            voiceCount = FavoriteStore.getFavoriteDetails().size();
        }
        tvFavoriteCount.setText(String.format(StringUtils.getString(R.string.favorite_voice_count), voiceCount));

        ivLeft = findViewById(R.id.package_detail_left_button);
        ivIcon = findViewById(R.id.iv_voice_pack_icon);
        ivLeft.setOnClickListener(this);
        tvTutorial.setOnClickListener(this);
        tvShareApp.setOnClickListener(this);

        lvPackageVoice = findViewById(R.id.lv_package_voice);

        // readAPP runs before the adapter is built, so iconList is already filled when the adapter
        // receives it. If an icon lookup throws, the exception is only printed and the list keeps
        // the icons added before the failure.
        try {
            readAPP();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        adapter = new IxmeLinDetailAdapter(items, R.layout.item_package_voice,iconList);
        adapter.setListener(this);
        lvPackageVoice.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_app:
                new MineShareDialog(PackageVoiceActivity.this).show();
                break;
            case R.id.package_detail_left_button:
                onBackPressed();
                break;
            case R.id.tv_detail_right_button:
                Intent intent = new Intent(this, UsingTutorialActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPlayClick(final IxmeLinDetailItem data, final SimpleAdapter.ViewHolder holder) {
        // Clips without a URL are ignored, and tapping a clip that is already playing stops it
        // instead of restarting it.
        if(data.url ==null){
            return;
        }
        if(audioPlayer == null) {
            audioPlayer = new AudioPlayer();
        }
        if (data.isPlay) {
            audioPlayer.stop();
            return;
        }

        // A fresh listener is set on every tap, so its callbacks always refer to the data and
        // holder of the latest tap.
        final String path = AudioFileManager.getDownloadFilePath(data.id);
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart(){
                data.isPlay=true;
                adapter.setPlayIcon(holder,data);
                //判断上一个view是否需要改变播放图标
                if(detailItem!=null && detailHolder!=null && data.id !=detailItem.id){
                    detailItem.isPlay = false;
                    adapter.setPlayIcon(detailHolder, detailItem);
                }
                detailItem=data;
                detailHolder=holder;
                // Playback has begun, so the loading dialog opened for a download is closed here.
                showLoading(false);
            }

            @Override
            public void onCompleted(boolean isStop) {
                data.isPlay=false;
                adapter.setPlayIcon(holder, data);
            }
        });

        // A cached file plays at once; otherwise the loading dialog stays up until onStart or
        // onFailed closes it.
        if (FileUtils.fileExists(path)){
            Log.i("TAG", "current voice package is exist");
            audioPlayer.play(path);
        } else {
            showLoading(true);
            TaskStatus task = new VoiceDownloadTask(data.url, path);
            task.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    // The path argument shadows the outer one. When the player id is 0 or below,
                    // the player is stopped, the previously playing row is cleared and the whole
                    // list is redrawn before the new clip is played.
                    if (audioPlayer.getMediaPlayerId() <= 0) {
                        audioPlayer.stop();
                        if (detailItem != null) {
                            detailItem.isPlay = false;
                        }
                        adapter.notifyDataSetChanged();
                    }
                    audioPlayer.play(path);
                }

                @Override
                public void onFailed(Exception e) {
                    showLoading(false);
                    ToastHelper.showToastRes(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(task);
        }
    }

    @Override
    public void onShareClick(final IxmeLinDetailItem data, final int finalIconPosition) {
        // The tutorial dialog is shown before sharing until the user opts out, and sharing then
        // waits for its confirm button.
        if (!CacheUtil.isNoLongerNotice()) {
            TutorialDialog dialog = new TutorialDialog(PackageVoiceActivity.this, true, true);
            dialog.show();
            dialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    doShare(data, finalIconPosition);

                }
            });
        } else {
            doShare(data, finalIconPosition);
        }
    }
    
    /**
     * Builds iconList from the stored targets. Example: after the defaults are seeded appsum is 3,
     * so the loop reads app1 and app2 and the "more" icon is appended after it, giving three
     * icons.
     */
    public void readAPP() throws PackageManager.NameNotFoundException{
        getDrawable(R.drawable.ic_voice_package_detail_send_more);
        String appname;
        Drawable appicon;

        Integer appsum=(CacheUtil.getIntPref(applist,"appsum",0));
        Context context = BaseApplication.getInstance().getBaseContext();
        // A missing count reads as 0, so any count from 0 to 2 resets the stored list to its
        // defaults.
        if (appsum>2){
            // When ads are needed, a list longer than 4 is cut to 4 with "more" in slot 4.
            if (appsum>4&&AdManager.getInstance().isNeedShowAD()){
                appsum=4;
                CacheUtil.putIntPref(applist,"appsum",4);
                CacheUtil.putStringPref(applist,"app4","more");
            }
            Integer i=1;
            // The loop reads keys app1 to app(appsum-1), and the "more" icon is added after it.
            while (i<appsum){
                appname=CacheUtil.getStringPref(applist,"app"+i.toString(),"");
                if (appname.equals("com.tencent.mobileqq")){
                    appicon=getDrawable(R.drawable.share_voice_qq);
                }else if (appname.equals("com.tencent.mm")){
                    appicon=getDrawable(R.drawable.share_voice_weixin);
                }else {
                    // Other packages show their own system icon if installed. An uninstalled entry
                    // ends the loop if it is the "more" marker and is otherwise removed from the
                    // preferences.
                    if (PackageUtil.hasInstalled(context,appname)){
                        appicon=getPackageManager().getApplicationIcon(appname);
                    }else {
                        if (appname.equals("more")){
                            break;
                        }else {
                            // the following entries move down, so the same index is read again
                            deleteAPP(i-1);
                            continue;
                        }
                    }
                }
                iconList.add(new Icon(appname,appicon));
                i=i+1;
            }
            appicon=getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new Icon("more",appicon));
        }else {
            // Seeds two fixed package names plus the "more" marker, together with a count of 3,
            // and builds the matching three icons.
            CacheUtil.putIntPref(applist,"appsum",3);
            CacheUtil.putStringPref(applist,"app1","com.tencent.mobileqq");
            CacheUtil.putStringPref(applist,"app2","com.tencent.mm");
            CacheUtil.putStringPref(applist,"app3","more");
            appicon=getDrawable(R.drawable.share_voice_qq);
            iconList.add(new Icon("com.tencent.mobileqq",appicon));
            appicon=getDrawable(R.drawable.share_voice_weixin);
            iconList.add(new Icon("com.tencent.mm",appicon));
            appicon=getDrawable(R.drawable.ic_voice_package_detail_send_more);
            iconList.add(new Icon("more",appicon));
        }

    }

    @Override
    public void deleteAPP(int i) {
        i+=1;
        Integer k=i;
        String appname;
        Integer appsum=(CacheUtil.getIntPref(applist,"appsum",0));
        if (appsum>1){
            while (k<appsum){
                appname=CacheUtil.getStringPref(applist,"app"+(k+1),"");
                CacheUtil.putStringPref(applist,"app"+k.toString(),appname);
                k=k+1;
            }
            // The old last key stays stored but falls outside the new count. A count of 1 or less
            // leaves the preferences untouched.
            CacheUtil.putIntPref(applist,"appsum",appsum-1);
        }
    }

    @Override
    public void onFavoriteClick(IxmeLinDetailItem item, int currentPosition) throws CloneNotSupportedException {
        // Mirrors the item's current isFavorite flag into FavoriteStore: true adds the item and
        // false removes it.
        if (item.isFavorite) {
            FavoriteStore.addFavoriteDetail(item);
        } else {
            FavoriteStore.removeFavoriteDetail(item);
        }
    }

    @Override
    public void onSendClick(IxmeLinDetailItem item) {

        // The item is kept for the later packageName share, and the track-code callback does
        // nothing.
        this.item = item;
        SelfMadePackageManager manager = new SelfMadePackageManager(PackageVoiceActivity.this);
        manager.fetchTrackCode(1, () -> {
        });
    }

    /**
     * Maps the tapped icon position to a target package: 0 picks the first fixed package name, and
     * any other position picks the other one.
     */
    private void doShare(final IxmeLinDetailItem data, int finalIconPosition) {
        String packageName = "";
        if (finalIconPosition == 0) {
            packageName = "com.tencent.mm";
        } else {
            packageName = "com.tencent.mobileqq";
        }

        final String filePath = AudioFileManager.getDownloadFilePath(data.id);
        final String finalPackageName = packageName;
        // When the file is missing, it is downloaded first and sent from the callback. A failed
        // download shows a toast.
        if (!FileUtils.fileExists(filePath)) {
            VoiceDownloadTask audio = new VoiceDownloadTask(data.url, filePath);
            audio.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    sendVoice(finalPackageName, filePath, data.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastHelper.showToastRes(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(audio);
        } else {
            sendVoice(finalPackageName, filePath, data.id);
        }
    }

    /**
     * Shows a tip toast, passes the package name to PackageUtil.gotoPackgae, then starts
     * AutoSendService with the "filepath" and "voiceId" extras. The service is started from the
     * application object rather than from this activity.
     */
    private void sendVoice(String packageName, String filePath, int id) {
        ToastHelper.showToastRes(R.string.toast_louder_tips);
        PackageUtil.gotoPackgae(packageName);

        Intent intent = new Intent(PackageVoiceActivity.this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filePath);
        bundle.putInt("voiceId", id);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }

    /**
     * The dialog is created once and reused, and a hide request before any show does nothing.
     */
    private void showLoading(boolean show) {
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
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
    public void onShareClick(final String packageName) {
        // The click is reported under a fixed event id before the tutorial check, so it is counted
        // even if the user never confirms.
        EventReporter.reportEventWithUmeng("2008010", "\u70b9\u51fb\u8bed\u97f3\u5305\u8be6\u60c5\u8bed\u97f3\u5206\u4eab");
        if (!CacheUtil.isNoLongerNotice()) {
            //出现弹框
            TutorialDialog dialog = new TutorialDialog(PackageVoiceActivity.this, true, true);
            dialog.show();
            dialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    // Shares the field item set by onSendClick, not an item passed in with this
                    // call.
                    doShare(item, packageName);
                }
            });
        } else         {
            doShare(item, packageName);
        }
    }

    private void doShare(IxmeLinDetailItem data, String packageName) {
        // Any preview playback is stopped before the clip is sent.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }

        // Uses the same download-then-send steps as the position-based doShare, but the target
        // package comes straight from the caller.
        final String filePath = AudioFileManager.getDownloadFilePath(data.id);
        final String finalPackageName = packageName;
        if (!FileUtils.fileExists(filePath)) {
            VoiceDownloadTask audio = new VoiceDownloadTask(data.url, filePath);
            audio.setCallback(new TaskCallback<String>() {
                @Override
                public void onSuccess(String path) {
                    sendVoice(finalPackageName, filePath, data.id);
                }

                @Override
                public void onFailed(Exception e) {
                    ToastHelper.showToastRes(R.string.toast_download_error);
                }
            });
            TaskExecutor.getInstance().execute(audio);
        } else {
            sendVoice(finalPackageName, filePath, data.id);
        }
    }

    public void onSendClick() {}

}
