/*
 * Shows the user's saved voice files in a list, lets them play, delete, upload or send each one,
 * and keeps a persisted list of share-target apps. onCreate builds the presenter, the share-app
 * row from CacheUtil and the adapter, and the adapter then calls back into the listener methods
 * here. playingItem and playingHolder track the active row so that only one row shows as playing.
 * onSendFile does nothing until onSendClick has set selectedItem. The share list is stored
 * under "user_share_app_list" as numbered slots "app1".."appN" plus an "appsum" count, and both
 * loadShareApps and deleteAPP edit it in place.
 */
package com.mivivel.business.mine.minevoice;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.dialog.DeleteDialog;
import app.dialog.TutorialDialog;
import app.dialog.UploadVoiceDialog;
import app.service.CacheUtil;
import com.blankj.utilcode.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的声音版面
 *
 */
public class MineVoiceActivity extends BaseActivity implements MineVoiceAdapter.onButtonClickListener {

    /**
     * Share-target entries for the adapter, filled by loadShareApps in stored slot order and
     * always ending with a "more" entry.
     */
    public List<Icon> items = new ArrayList();
    public ListView listView;
    public MineVoiceAdapter adapter;
    public MineVoicePresenter voiceManager;
    public AudioPlayer audioPlayer;
    /**
     * The row last reported as started by the player, kept so that a later start can reset its
     * indicator; it is not cleared when playback completes.
     */
    public MineVoiceItem playingItem;
    public SimpleAdapter.ViewHolder playingHolder;
    public UploadVoiceDialog uploadDialog;
    public View noDataView;
    /**
     * Set by onItemSelected and read by shareToPackage; sharing is ignored while it is null.
     */
    public MineVoiceItem selectedItem;
    public String filePath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_voice);
        setLeftButton(R.drawable.nav_back);
        setTopTitle("我的声音");

        noDataView = findViewById(R.id.layout_no_data);
        listView = findViewById(R.id.lv_mine_voice);
        // The empty check only swaps visibility; the adapter is still created with the same,
        // possibly empty, list.
        try {
            items.clear();
            voiceManager = new MineVoicePresenter(this);
            if (voiceManager.getMineVoiceItems() == null || voiceManager.getMineVoiceItems().size() == 0) {
                listView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                ((TextView) noDataView.findViewById(R.id.tv_no_data_text)).setText(StringUtils.getString(R.string.mine_voice_no_data_text));
            }
            loadShareApps();
            adapter = new MineVoiceAdapter(voiceManager.getMineVoiceItems(), R.layout.item_mine_voice, items);
            adapter.setListener(this);
            listView.setAdapter(adapter);
            // If either exception is thrown before this point, the adapter and audioPlayer stay
            // unset, which is why onBackPressed checks audioPlayer for null.
            audioPlayer = new AudioPlayer();
        } catch (IOException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 1010 is the request code sent by onPickImage in showShareDialog, so this branch receives
        // the picked image.
        if (requestCode == 1010) {
            // With no upload dialog or no returned data, the method returns without reaching the
            // super call.
            if (null == uploadDialog || data == null) {
                return;
            }
            Uri uri = data.getData();
            ContentResolver cr = this.getContentResolver();
            try (InputStream in = cr.openInputStream(uri)) {
                Bitmap mBitmap = BitmapFactory.decodeStream(in);
                uploadDialog.setCover(mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onSendClick(MineVoiceItem item){
        selectedItem = item;
    }

    @Override
    public void onSendFile(String packageName) {
        if (selectedItem == null) return;
        // Builds the path from the favorite folder and the file name, e.g. folder "/x" and name
        // "a.mp3" give "/x/a.mp3".
        filePath = AudioFileManager.getFavoriteFilePath() + "/" + selectedItem.getFileName();
        // Until the tutorial has been shown, sending waits for the user to confirm the tutorial
        // dialog; after that it starts at once.
        if (!CacheUtil.isNoLongerNotice()) {
            TutorialDialog usingTutorialDialog = new TutorialDialog(this, true, true);
            usingTutorialDialog.show();
            usingTutorialDialog.setOnClickListener(new TutorialDialog.TutorialListener() {
                @Override
                public void onConfirm() {
                    startAutoSend(packageName, filePath);
                }
            });
        } else {
            startAutoSend(packageName, filePath);
        }
    }

    /**
     * Warns about the volume, records the target package, then starts AutoSendService through the
     * application context with the path in the "filepath" extra.
     */
    public final void startAutoSend(String packageName, String filepath) {
        ToastUtil.show("声音将会调大，请注意!");
        PackageUtil.gotoPackgae(packageName);
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", filepath);
        intent.putExtras(bundle);
        BaseApplication.getInstance().startService(intent);
    }


    @Override
    public void onPlayClick(SimpleAdapter.ViewHolder holder, MineVoiceItem item) {
        // Tapping a row that is already playing works as a stop toggle.
        if (item.isPlay()) {
            audioPlayer.stop();
            return;
        }
        // Each play replaces the listener, so the callbacks always refer to the latest item and
        // holder.
        audioPlayer.setPlayerListener(new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onStart() {
                item.setPlay(true);
                adapter.updatePlayButtonStatus(holder, item);
                // The previous row is reset only when it holds a different file name, so
                // restarting the same file keeps its indicator on.
                if (playingItem != null && playingHolder != null
                        && !item.getFileName().equals(playingItem.getFileName())) {
                    playingItem.setPlay(false);
                    adapter.updatePlayButtonStatus(playingHolder, playingItem);
                }
                playingItem = item;
                playingHolder = holder;
            }

            @Override
            public void onCompleted(boolean isCompleted) {
                item.setPlay(false);
                adapter.updatePlayButtonStatus(holder, item);
            }
        });
        // The repository resolves the item's full path, and the player then drives onStart and
        // onCompleted above.
        audioPlayer.play(voiceManager.getFilePath(item));
    }

    @Override
    public void onDeleteClick(final MineVoiceItem item, int position) {
        audioPlayer.stop();
        Log.d("MineVoiceActivity", "onDeleteClick: " + item.getFileName());
        final DeleteDialog dialog = new DeleteDialog(this, new DeleteDialog.DeleteListener() {
            @Override
            public void onClickDone() {
                // Deletes by list position rather than by item, so the adapter is refreshed
                // afterwards to match the repository's list.
                voiceManager.deleteFile(position);
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

    @Override
    public void onUploadClick(final MineVoiceItem item) {
        // Each call creates a new dialog, and onActivityResult puts the picked image into
        // whichever dialog is current.
        uploadDialog = new UploadVoiceDialog(this, item);
        uploadDialog.setListener(new UploadVoiceDialog.UploadListener() {
            @Override
            public void onAddPicture() {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1010);
            }

            @Override
            public void onUpload(MineVoiceItem item, String categoryName, String packageName) {
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("vn", item.getFileName());
                paramMap.put("cn", categoryName);
                paramMap.put("pn", packageName);
                // Sends the file name, category and package under "vn", "cn" and "pn"; on failure
                // the dialog stays open so the user can retry.
                NetWork.requestWithToken(NetWork.UPLOAD, JSON.toJSONString(paramMap), new TaskCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        uploadDialog.dismiss();
                        ToastUtil.show("上传成功");
                    }

                    @Override
                    public void onFailed(Exception e) {
                        ToastUtil.show("上传失败，请稍后重试");
                    }
                });
            }
        });
        uploadDialog.show();
    }

    /**
     * Appends to items from the persisted slots and may rewrite those slots; NameNotFoundException
     * comes from looking up an installed app's icon.
     */
    public void loadShareApps() throws PackageManager.NameNotFoundException {
        new Icon("more", getDrawable(R.drawable.ic_voice_package_detail_send_more));
        Integer appsum = CacheUtil.getIntPref("user_share_app_list", "appsum", 0);
        Context mContext = BaseApplication.getInstance().getBaseContext();
        // A count of 2 or less is treated as an uninitialised list and replaced with the three
        // default slots below.
        if (appsum > 2) {
            // When ads are enabled the list is capped at four slots, with the fourth forced to
            // "more"; e.g. appsum 6 becomes 4 and app4 becomes "more".
            if (appsum > 4 && AdManager.getInstance().isNeedShowAD()) {
                appsum = 4;
                CacheUtil.putIntPref("user_share_app_list", "appsum", 4);
                CacheUtil.putStringPref("user_share_app_list", "app4", "more");
            }
            // Slots are 1-based, and i advances only after an item is added, so after a removal
            // the same slot is read again, now holding the shifted next entry.
            for (Integer i = 1; i < appsum; ) {
                String appname = CacheUtil.getStringPref("user_share_app_list", "app" + i.toString(), "");
                Drawable drawable;
                if (appname.equals("com.tencent.mobileqq")) {
                    drawable = getDrawable(R.drawable.share_voice_qq);
                } else if (appname.equals("com.tencent.mm")) {
                    drawable = getDrawable(R.drawable.share_voice_weixin);
                } else if (PackageUtil.hasInstalled(mContext, appname)) {
                    drawable = getPackageManager().getApplicationIcon(appname);
                } else if (appname.equals("more")) {//遇到"更多"时结束遍历
                    break;
                } else {//未安装且非”更多“时，移除此项,由于是前移，所以继续处理当前位置
                    // removeShareApp takes a 0-based index, hence i - 1 for the 1-based slot i.
                    deleteAPP(i - 1);
                    continue;
                }
                items.add(new Icon(appname, drawable));
                i++;
            }
            // The "more" entry is appended last, whether the loop ended on the count or on a
            // stored "more".
            items.add(new Icon("more", getDrawable(R.drawable.ic_voice_package_detail_send_more)));//"分享给更多"
        } else {//默认列表：QQ、微信、更多
            // Writes the default list of two fixed packages plus "more", and mirrors it in items.
            CacheUtil.putIntPref("user_share_app_list", "appsum", 3);
            CacheUtil.putStringPref("user_share_app_list", "app" + 1, "com.tencent.mobileqq");
            CacheUtil.putStringPref("user_share_app_list", "app" + 2, "com.tencent.mm");
            CacheUtil.putStringPref("user_share_app_list", "app" + 3, "more");
            items.add(new Icon("com.tencent.mobileqq", getDrawable(R.drawable.share_voice_qq)));//qq
            items.add(new Icon("com.tencent.mm", getDrawable(R.drawable.share_voice_weixin)));//weixin
            items.add(new Icon("more", getDrawable(R.drawable.ic_voice_package_detail_send_more)));//"分享给更多"
        }
    }

    @Override
    public void deleteAPP(int index) {
        // Converts the 0-based index into a 1-based slot number.
        Integer i = index + 1;//要删除的位置
        Integer appsum = CacheUtil.getIntPref("user_share_app_list", "appsum", 0);
        // Shifts each later slot down by one and decrements appsum; e.g. appsum 3 with app1=A,
        // app2=B, app3=more and index 0 gives app1=B, app2=more and appsum 2, while app3 keeps its
        // old value beyond the count. A count of 1 or less is left unchanged.
        if (appsum > 1) {
            for (; i < appsum; i++) {
                String temp = CacheUtil.getStringPref("user_share_app_list", "app" + (i + 1), "");
                CacheUtil.putStringPref("user_share_app_list", "app" + i.toString(), temp);
            }
            CacheUtil.putIntPref("user_share_app_list", "appsum", --appsum);
        }
    }
}
