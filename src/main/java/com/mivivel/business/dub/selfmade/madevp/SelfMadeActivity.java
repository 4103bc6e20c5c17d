/*
 * Screen for building a custom voice package: the user names it, picks and crops a cover picture,
 * and records voice clips through DubEffectActivity, then saves the draft locally or uploads it.
 * The "exitType" extra is read in whereExit and picks one of three modes: editing an already
 * uploaded package, resuming a saved draft, or converting a list of voices passed in as JSON. The
 * isUploaded and isConvertSM flags set there steer renaming, back navigation and which items get
 * uploaded. Voice items live in SelfMadeAdapter, and recorder results add or replace them there;
 * clashing titles are found by comparing MD5 codeNames. Upload is a chain (category choice,
 * presenter.createPackage, createCallback, presenter.uploadVoice, uploadPicCallback), with the
 * shared loadingDialog shown across the whole chain.
 */
package com.mivivel.business.dub.selfmade.madevp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.helper.utils.MD5Utils;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.DubEffectActivity;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.dub.DubManager;
import app.dub.selfmade.SelfMadePackageManager;
import app.ixrilio.CategoryLoader;
import app.dialog.ChooseItemDialog;
import com.mivivel.dialog.InfoTipsDialog;
import app.dialog.LoadingDialog;
import app.dialog.PermissionTipDialog;
import com.mivivel.dialog.SaveNameDialog;
import app.service.BitmapUtils;
import app.service.ClickUtils;
import app.service.CropOptions;
import app.service.EventReporter;
import com.mivivel.utils.PermissionUtil;
import app.service.TimeUtils;
import app.service.ToastHelper;
import com.alibaba.fastjson.JSON;
import app.service.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.utils.NetWorkUtil;
import app.common.UiUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

//自制语音包
public class SelfMadeActivity extends BaseActivity implements View.OnClickListener {

    //选择图片请求码
    private static final int CHOOSE_SELF_MADE_PIC = 328;

    //退出结果码
    public static final int EXIT_RESULT = 2;
    //退出Upload
    public static final int EXIT_UPLOADED = 1;
    //退出Saved
    public static final int EXIT_SAVED = 0;

    //配音结果
    public static final int SELF_MADE_ADD_EFFECT = 21007;
    //重新配音结果
    public static final int SELF_MADE_REMADE_EFFECT = 24843;

    /**
     * Holds the voice list shown in rvSelfMade; it is the list that saving, renaming, deleting and
     * uploading all read from or change.
     */
    private SelfMadeAdapter adapter;

    //录制图标
    private ImageView ivRecordBtn;
    private RecyclerView rvSelfMade;

    private EditText etName;
    //添加头像图标
    private ImageView ivAddPic;

    /**
     * Cover picture path or URI string, set from a saved draft or from the crop result;
     * onRightClick refuses to save while it is null.
     */
    private String smallPicPath;

    /**
     * Kept as a field because createCallback and uploadPicCallback dismiss it once the upload
     * chain ends.
     */
    private ChooseItemDialog chooseItemDialog;
    /**
     * Kept in a field so the listener's cancel and onConfirm close the same dialog instance that
     * was shown.
     */
    private SaveNameDialog saveNameDialog;

    /**
     * Does the local save, update and remove and the network calls; after each call, the callbacks
     * read its results through getErrorMessage, getDubResource and getMadeVoiceItem.
     */
    private SelfMadePackageManager presenter;
    private TextView tvUpload;

    /**
     * Rebuilt by handleUploadItem before every createPackage call, so each upload gets the current
     * name and items.
     */
    private SelfMadeItem uploadItem;
    //保存的item
    private SelfMadeItem savedItem;
    //已经上传的语音条
    private ArrayList<MadeVoiceItem> uploadedItems;
    //已选择的语音条
    private ArrayList<MadeVoiceItem> customizedItems;

    //播放器
    private AudioPlayer player;
    //加载框
    private LoadingDialog loadingDialog;
    private RxPermissions rxPermissions;
    //rxJava 错误处理
    private RxErrorHandler mErrorHandler;
    //判断是否已选择头像
    private boolean isChoosePic = false;
    //是否为转换的自制语音包
    private boolean isConvertSM = false;
    //是否为已上传的语音包
    private boolean isUploaded = false;

    private static int time;

    /**
     * vpId and cId are set only from the EXIT_UPLOADED extras and stay 0 otherwise; they are used
     * only on the uploaded-mode upload path.
     */
    private int vpId;
    private int cId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_made);
        //top条
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.dub_tab_self_made);
        setRightButton(R.drawable.ic_self_made_right_btn);
        //播放器
        player = new AudioPlayer();
        //自制语音包presenter
        presenter = new SelfMadePackageManager(this);
        //输入框
        etName = findViewById(R.id.et_self_made_name);
        // The watcher filters the name as it is typed, so the name never holds characters the
        // filters remove.
        etName.addTextChangedListener(etWatcher);
        //添加背景图
        ivAddPic = findViewById(R.id.iv_self_made_add);
        //录音/文件
        ivRecordBtn = findViewById(R.id.ib_self_made_add_voice);
        //上传
        tvUpload = findViewById(R.id.tv_self_made_upload);
        //点击事件
        ivAddPic.setOnClickListener(this);
        ivRecordBtn.setOnClickListener(this);
        tvUpload.setOnClickListener(this);
        //语音list
        rvSelfMade = findViewById(R.id.rv_self_made);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvSelfMade.setLayoutManager(linearLayoutManager);

        adapter = new SelfMadeAdapter(this);
        // whereExit has to run after the adapter, etName and ivAddPic exist, because it fills all
        // three from the intent extras; the listener and setAdapter follow.
        whereExit();
        adapter.setSelfMadeListener(selfMadeListener);
        rvSelfMade.setAdapter(adapter);

        // This handler is only passed to PermissionHelper for the storage request below; its
        // listener takes no action for any error type.
        mErrorHandler = RxErrorHandler.builder().
                with(this).
                responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException) {
                        }
                    }
                }).build();
        // Created once and reused by every storage permission request from the cover-picture
        // click.
        rxPermissions = new RxPermissions(this);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The single player that onPlay reuses for every item is released here.
        if (player != null) {
            player.release();
        }
    }

    /**
     * 返回
     */
    @Override
    public void onLeftClick(View v) {
        onBackPressed();
    }

    /**
     * 保存自制语音包
     */
    @Override
    public void onRightClick(View v) {
        // A new item is built on each press. When a draft was saved before, its serial is copied
        // across so updateSelfMadeItem receives the serial of the earlier save.
        SelfMadeItem item = new SelfMadeItem();
        if (etName != null && adapter != null && presenter != null) {
            // Saving needs a non-empty name and a cover path, or a toast reports incomplete data.
            // The voice count is not checked here, so a draft with no voices can be saved.
            if (etName.getText().toString().length() > 0 && smallPicPath != null) {
                item.title = etName.getText().toString();
                item.picPath = smallPicPath;
                item.voiceItems = new ArrayList<>(adapter.getItems());
                // The first save stores the new item and remembers it. Later saves keep savedItem
                // set to what updateSelfMadeItem returns, and onBackPressed compares against that.
                if (savedItem != null) {
                    item.serial = savedItem.serial;
                    savedItem = presenter.updateSelfMadeItem(item);
                } else {
                    presenter.addSelfMadeItem(item);
                    savedItem = item;
                }
            } else {
                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_data_no_full));
            }
        }
        EventReporter.reportEventWithUmeng("2016001", "点击保存自制语音包");
    }

    /**
     * 语音项操作侦听
     */
    private SelfMadeAdapter.OnSelfMadeListener selfMadeListener = new SelfMadeAdapter.OnSelfMadeListener() {
        /**
         * 播放
         *
         * @param position 播放位置
         */
        @Override
        public void onClickListen(int position) {
            // Stopping first means only one clip plays at a time; the item's sourceUrl is then
            // played from the start.
            player.stop();
            MadeVoiceItem item = adapter.getItem(position);
            player.play(item.sourceUrl);
            EventReporter.reportEventWithUmeng("2016007", "点击语音项播放");
        }

        /**
         * 重命名
         *
         * @param position 语音位置
         */
        @Override
        public void onClickRename(int position) {
            // In conversion mode, a voice that came in with the converted list is not renamed
            // directly: confirmRename offers to re-record it instead. Voices added later, and all
            // voices in the other modes, get the plain rename dialog.
            if (isConvertSM) {
                MadeVoiceItem item = adapter.getItem(position);
                boolean isConvert = isConvertSMVoice(item.id);
                if (isConvert) {
                    confirmRename(position);
                } else {
                    renameDialog(position, false);
                }
            } else {
                renameDialog(position, false);
            }
            EventReporter.reportEventWithUmeng("2016006", "点击语音项重命名");
        }

        /**
         * 删除
         *
         * @param position 语音位置
         */
        @Override
        public void onClickDel(int position) {
            // The position is stored in the dialog and handed back to
            // doubleDeleteListener.onConfirm, which does the actual removal.
            InfoTipsDialog confirmDialog2 = new InfoTipsDialog(SelfMadeActivity.this, position);
            confirmDialog2.doubleBtn = true;
            confirmDialog2.strContent = UiUtils.getStringById(R.string.delete_voice_tips);
            confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
            confirmDialog2.setDoubleListener(doubleDeleteListener);
            confirmDialog2.show();
            EventReporter.reportEventWithUmeng("2016008", "点击语音项删除");
        }
    };

    /**
     * 是否是自制语音包转换过来的语音
     *
     * @param voiceId 返回语音ID
     * @return true 转换的语音
     */
    private boolean isConvertSMVoice(int voiceId) {
        // Linear search by id in customizedItems; returns false outside conversion mode, where the
        // list is null, or when no id matches.
        if (customizedItems == null) {
            return false;
        }
        boolean isConvert = false;
        for (int i = 0; i < customizedItems.size(); i++) {
            if (customizedItems.get(i).id == voiceId) {
                isConvert = true;
                break;
            }
        }
        return isConvert;
    }

    /**
     * 重命名Dialog
     *
     * @param position 重命名位置
     */
    private void renameDialog(final int position, final boolean isForced) {
        // The dialog is prefilled with the item's current title and limited to 20 characters. When
        // isForced is true, cancel only shows a toast and the dialog stays open, so a new
        // recording whose title clashes must be renamed before the user can go on.
        saveNameDialog = new SaveNameDialog(this,
                UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm),
                UiUtils.getStringById(R.string.slefmade_savename_dialog_cancle),
                UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm),
                20, R.string.savename_limit_count, adapter.getItem(position).title);
        saveNameDialog.setListener(new SaveNameDialog.OnSaveNameListener() {
            @Override
            public void cancel() {
                if (isForced) {
                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename_must_rename));
                } else {
                    saveNameDialog.dismiss();
                }
            }

            @Override
            public void confirm(String name) {
                // Names are compared by MD5 hash. judgeRename skips this item's own position, so
                // confirming the unchanged name is accepted.
                String codeName = MD5Utils.md5(name);
                boolean isRename = judgeRename(codeName, position);
                if (isRename) {
                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename));
                } else {
                    saveNameDialog.dismiss();
                    if (adapter != null) {
                        // Title and codeName are updated together, so later judgeRename checks
                        // compare against the new hash.
                        adapter.getItem(position).title = name;
                        adapter.getItem(position).codeName = codeName;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        saveNameDialog.show();
    }

    /**
     * 确认弹窗
     *
     * @param position 重命名位置
     */
    private void confirmRename(final int position) {
        // On confirm, DubEffectActivity is opened to re-record the voice, with the list position
        // and the voice id. The result comes back under SELF_MADE_REMADE_EFFECT, where the item is
        // replaced and its id removed from customizedItems.
        InfoTipsDialog confirmDialog2 = new InfoTipsDialog(this, position);
        confirmDialog2.doubleBtn = true;
        confirmDialog2.strContent = UiUtils.getStringById(R.string.infodialog_rename_tips);
        confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
        confirmDialog2.setDoubleListener(new InfoTipsDialog.InfoTipsDoubleBtnListener() {
            @Override
            public void clickConfirm(int position) {
                //跳转
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);
                bundle.putInt("voiceId", adapter.getItem(position).id);
                bundle.putBoolean("isSelfMade", true);
                Intent intent = new Intent(SelfMadeActivity.this, DubEffectActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, SELF_MADE_REMADE_EFFECT);
            }

            @Override
            public void clickCancel() {

            }
        });

        confirmDialog2.show();
    }

    /**
     * Runs after loadUploadedVoices finishes. The presenter's list is stored in uploadedItems,
     * which tells server voices from local ones, and is handed to the adapter for display.
     */
    private OnUpdateDataCallback uploadedCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            uploadedItems = (ArrayList<MadeVoiceItem>) presenter.getVoiceDetails();
            if (uploadedItems != null) {
                adapter.setItems(new ArrayList<>(uploadedItems));
            }
        }
    };

    /**
     * 二次确认删除
     */
    private InfoTipsDialog.InfoTipsDoubleBtnListener doubleDeleteListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {
        @Override
        public void clickConfirm(final int position) {
            // A voice already on the server is deleted through the presenter and removed from the
            // list only in that callback; a local-only voice is removed at once. The position was
            // captured when the dialog opened, so it refers to the list as it was then.
            if (presenter != null) {
                final MadeVoiceItem item = adapter.getItem(position);
                boolean isUploaded = isUploadedItem(item);
                if (isUploaded) {
                    presenter.deleteVoice(item.id, new OnUpdateDataCallback() {
                        @Override
                        public void onFinish() {
                            adapter.remove(position);
                        }
                    });
                } else {
                    adapter.remove(position);
                }
            }
        }

        @Override
        public void clickCancel() {

        }
    };

    /**
     * Matches by id against uploadedItems; returns false when no server list has been loaded.
     */
    private boolean isUploadedItem(MadeVoiceItem item) {
        boolean isContailed = false;
        if (uploadedItems != null && uploadedItems.size() > 0) {
            for (int i = 0; i < uploadedItems.size(); i++) {
                if (item.id == uploadedItems.get(i).id) {
                    isContailed = true;
                    break;
                }
            }
        }
        return isContailed;
    }

    @Override
    public void onBackPressed() {
        // Leaves without asking in two cases. The first is when nothing was saved and the list is
        // empty. The second is when a draft exists and its voice count, name and cover path all
        // still match. Example: a draft saved with 5 voices and title "A", then given a sixth
        // voice, compares 6 with 5 and falls through to the prompt.
        if (savedItem != null || adapter == null || adapter.getItemCount() <= 0) {
            if (savedItem == null || (adapter == null || savedItem.voiceItems.size() == adapter.getItemCount())
                    && etName.getText().toString().equals(savedItem.title) && java.util.Objects.equals(smallPicPath, savedItem.picPath)) {
                super.onBackPressed();
                return;
            }
        }
        // Uploaded and conversion modes never prompt to save; the save button is hidden in both
        // modes as well.
        if (isUploaded || isConvertSM) {
            super.onBackPressed();
        } else {
            // Otherwise a confirmation dialog is shown, and confirming it through noSaveListener
            // finishes without saving.
            InfoTipsDialog confirmDialog2 = new InfoTipsDialog(this);
            confirmDialog2.doubleBtn = true;
            confirmDialog2.strContent = UiUtils.getStringById(R.string.save_self_made_tips);
            confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
            confirmDialog2.setDoubleListener(noSaveListener);
            confirmDialog2.show();
        }
    }

    private InfoTipsDialog.InfoTipsDoubleBtnListener noSaveListener = new InfoTipsDialog.InfoTipsDoubleBtnListener() {
        @Override
        public void clickConfirm(int position) {
            finish();
        }

        @Override
        public void clickCancel() {

        }
    };

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Taps that ClickUtils reports as rapid are ignored, so a quick double tap does not, for
        // example, start two uploads.
        if (ClickUtils.isRapidClick()) {
            return;
        }
        Bundle bundle;
        switch (v.getId()) {
            case R.id.iv_self_made_add:
                // Without storage permission, a rationale dialog is shown first, and the gallery
                // opens only after PermissionHelper reports it granted. With permission, the
                // gallery opens at once. Both branches set up the selector the same way: single
                // image, cropped with UCrop.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    new PermissionTipDialog(SelfMadeActivity.this, new PermissionTipDialog.Callback() {
                        @Override
                        public void onConfirm() {
                            PermissionUtil.externalStorage(new PermissionUtil.RequestPermission() {
                                @Override
                                public void onRequestPermissionFailureWithAskNeverAgain(List<String> permissionsDenied) {
                                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_get_external_permission_fail));
                                }

                                @Override
                                public void onRequestPermissionSuccess() {
                                    PictureSelector.create(SelfMadeActivity.this)
                                            .openSystemGallery(SelectMimeType.ofImage())
                                            .setSelectionMode(SelectModeConfig.SINGLE)
                                            .setCropEngine(new CropFileEngine() {
                                                @Override
                                                public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                                                    //跳转裁剪
                                                    UCrop.Options options = CropOptions.createCropOptions();
                                                    // UCrop is started on this activity with the request
                                                    // code the selector passed in, so its result arrives
                                                    // in onActivityResult.
                                                    UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                                                    uCrop.withOptions(options);
                                                    uCrop.start(SelfMadeActivity.this, requestCode);
                                                }
                                            })
                                            .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                                                @Override
                                                public void onResult(ArrayList<LocalMedia> result) {

                                                }

                                                @Override
                                                public void onCancel() {
                                                }
                                            });
                                }

                                @Override
                                public void onRequestPermissionFailure(List<String> permissionsDenied) {
                                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_get_external_permission_fail));
                                }
                            }, rxPermissions, mErrorHandler);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, 100).show();
                } else {
                    PictureSelector.create(this)
                            .openSystemGallery(SelectMimeType.ofImage())
                            .setSelectionMode(SelectModeConfig.SINGLE)
                            .setCropEngine(new CropFileEngine() {
                                @Override
                                public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                                    //跳转裁剪
                                    UCrop.Options options = CropOptions.createCropOptions();
                                    // The same crop start as in the permission branch; the result
                                    // also arrives in onActivityResult.
                                    UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                                    uCrop.withOptions(options);
                                    uCrop.start(SelfMadeActivity.this, requestCode);
                                }
                            })
                            .forSystemResult(new OnResultCallbackListener<LocalMedia>() {
                                @Override
                                public void onResult(ArrayList<LocalMedia> result) {

                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
            case R.id.ib_self_made_add_voice://录制语音
                bundle = new Bundle();
                // The index is the position the new recording will take when appended: 0 for an
                // empty list, 3 when three items exist.
                int index = adapter.getItemCount() == 0 ? 0 : adapter.getItemCount();
                bundle.putInt("index", index);
                bundle.putBoolean("isSelfMade", true);
                Intent intent = new Intent(this, DubEffectActivity.class);
                intent.putExtras(bundle);
                // The recorder's result comes back under SELF_MADE_ADD_EFFECT, where it is turned
                // into an item and appended.
                startActivityForResult(intent, SELF_MADE_ADD_EFFECT);
                EventReporter.reportEventWithUmeng("2016002", "点击录制语音");
                break;
            case R.id.tv_self_made_upload:
                confirmFormAndUpload();
                EventReporter.reportEventWithUmeng("2016003", "点击立即上传");
                break;
            default:
                break;
        }
    }

    /**
     * In uploaded mode, the server list must be loaded and the adapter's size must differ from it.
     * The upload then goes straight into vpId with the stored category, with no category dialog.
     * In the other modes, the name, a chosen cover, at least 5 voices and all voices valid are
     * required, and then the categories are loaded so the user can pick one.
     */
    private void confirmFormAndUpload() {
        final InfoTipsDialog confirmDialog2 = new InfoTipsDialog(this);
        if (isUploaded) {
            if (uploadedItems != null && uploadedItems.size() > 0) {
                if (adapter.getItems().size() == uploadedItems.size()) {
                    confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
                    confirmDialog2.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                    confirmDialog2.strContent = UiUtils.getStringById(R.string.selfmade_more_add_data_null);
                    confirmDialog2.show();
                } else {
                    handleUploadItem();
                    uploadItem.categoryId = cId;
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(this);
                    }
                    loadingDialog.show();
                    presenter.createPackage(vpId, uploadItem, null, createCallback);
                }
            } else {
                confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
                confirmDialog2.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                confirmDialog2.strContent = UiUtils.getStringById(R.string.toast_pay_item_no_select);
                confirmDialog2.show();
            }

        } else {
            if (etName.getText().toString().equals("") || !isChoosePic) {
                confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
                confirmDialog2.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                confirmDialog2.strContent = UiUtils.getStringById(R.string.selfmade_name_info_null);
                confirmDialog2.show();
                EventReporter.reportEventWithUmeng("2016005", "提示信息不完善");
            } else {

                // Example: 4 voices show the five-voice tip; 5 voices go on to the validity check.
                if (adapter.getItemCount() < 5) {
                    confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
                    confirmDialog2.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                    confirmDialog2.strContent = UiUtils.getStringById(R.string.tips_dialog_must_5);
                    confirmDialog2.show();
                    EventReporter.reportEventWithUmeng("2016004", "提示不满5条语音");
                } else {
                    if (!adapter.confirmHaveVoice()) {
                        confirmDialog2.picResourceId = R.drawable.ic_info_tips_warning;
                        confirmDialog2.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                        // The adapter's invalid-voice count is formatted into the message text.
                        confirmDialog2.strContent = String.format(UiUtils.getStringById(R.string.infodialog_no_voice_tips), adapter.getNoVoicePos());
                        confirmDialog2.show();
                    } else {
                        initChooseItemDialog();
                    }
                }
            }
        }
    }

    private ChooseItemDialog.ChooseListener uploadListener = new ChooseItemDialog.ChooseListener() {
        @Override
        public void onChoose(int cId) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(SelfMadeActivity.this);
            }
            loadingDialog.show();
            handleUploadItem();
            uploadItem.categoryId = cId;
            // In conversion mode, the ids of the converted voices still in customizedItems go to
            // createPackage as its id list; in every other case, and when that list is empty, null
            // is passed. This path always passes 0 as the package id, where the uploaded-mode path
            // passes vpId.
            if (isConvertSM) {
                int size = customizedItems.size();
                if (size > 0) {
                    List<Integer> vpIds = new ArrayList<>();
                    for (int i = 0; i < size; i++) {
                        vpIds.add(customizedItems.get(i).id);
                    }
                    presenter.createPackage(0, uploadItem, vpIds, createCallback);
                    return;
                }
            }
            presenter.createPackage(0, uploadItem, null, createCallback);

        }
    };

    private void handleUploadItem() {
        uploadItem = new SelfMadeItem();
        uploadItem.title = etName.getText().toString();

        // Uploaded and conversion modes send only the items getAddItems keeps, those with status
        // 4; a plain draft sends every item in the adapter.
        if (isUploaded || isConvertSM) {
            uploadItem.voiceItems = getAddItems(adapter.getItems());
        } else {
            uploadItem.voiceItems = adapter.getItems();
        }
    }

    /**
     * Returns a new list holding only items whose status is 4, so the adapter's own list is not
     * changed.
     */
    private List<MadeVoiceItem> getAddItems(List<MadeVoiceItem> items) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        List<MadeVoiceItem> addItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).status == 4) {
                addItems.add(items.get(i));
            }
        }
        return addItems;
    }

    private void showChooseItemDialog(List<String> titles, ArrayList<IxriLioCategoryItem> items) {
        chooseItemDialog = new ChooseItemDialog(this, titles, items);
        chooseItemDialog.setListener(uploadListener);
        chooseItemDialog.show();
    }

    /**
     * Runs after createPackage. On success with a returned resource, uploaded mode calls
     * uploadVoice with the first voice detail's id and sourceUrl and mode argument 2. Otherwise it
     * calls uploadVoice with the resource id and the cover path smallPicPath and mode argument 1.
     * Both continue in uploadPicCallback; an error or a missing resource only closes the dialogs.
     */
    private OnUpdateDataCallback createCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            if (presenter.getErrorMessage().isEmpty()) {
                DubResourceItem item = presenter.getDubResource();
                if (item != null) {
                    if (isUploaded) {
                        MadeVoiceItem vpItem = presenter.getMadeVoiceItem(0);
                        if (vpItem != null) {
                            presenter.uploadVoice(vpItem.id, item.id, 2, vpItem.sourceUrl, uploadPicCallback);
                        } else {
                            ToastHelper.showToast(UiUtils.getStringById(R.string.toast_operator_error));
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    } else {
                        presenter.uploadVoice(item.id, item.id, 1, smallPicPath, uploadPicCallback);
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        if (chooseItemDialog != null) {
                            chooseItemDialog.dismiss();
                        }
                    }
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };

    /**
     * Runs when the categories arrive later. It caches them in DubManager and then shows the
     * choice dialog.
     */
    private CategoryLoader.CategoryListener vpListener = new CategoryLoader.CategoryListener() {
        @Override
        public void onTitlesLoaded(List<String> titles, ArrayList<IxriLioCategoryItem> items) {
            DubManager.getInstance().setVPCategoryList(titles);
            DubManager.getInstance().setList(items);
            showChooseItemDialog(titles, items);
        }
    };


    /**
     * 上传头像回调函数
     */
    private OnUpdateDataCallback uploadPicCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            // Last step of the upload chain: the category dialog is closed first, whatever the
            // outcome.
            if (chooseItemDialog != null && chooseItemDialog.isShowing()) {
                chooseItemDialog.dismiss();
            }

            // The result is reported only while the loading dialog is still showing. On success,
            // any local draft is removed and a success dialog is shown, and closing it finishes
            // the activity.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                if (!presenter.getErrorMessage().isEmpty()) {
                    ToastHelper.showToast(presenter.getErrorMessage());
                } else {
                    if (savedItem != null) {
                        presenter.removeSelfMadeItem(savedItem);
                    }
                    InfoTipsDialog confirmDialog = new InfoTipsDialog(SelfMadeActivity.this);
                    confirmDialog.picResourceId = R.drawable.ic_info_tips_success;
                    confirmDialog.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
                    confirmDialog.strContent = UiUtils.getStringById(R.string.selfmade_upload_sucess_tips_content);
                    confirmDialog.setListener(new InfoTipsDialog.InfoTipsListener() {
                        @Override
                        public void clickKnow() {
                            if (isUploaded) {
                                finish();
                            } else {
                                finish();
                            }
                        }
                    });
                    confirmDialog.show();
                }
            }
        }
    };

    private TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text goes through trimText and then filterEmoji. If that changes it, the
            // filtered text is written back and the cursor is set to start. The write-back fires
            // this watcher again, but the text is then unchanged, so there is no further rewrite.
            String text = TimeUtils.filterEmoji(TimeUtils.trimText(s.toString()));
            if (!text.equals(s.toString())) {
                etName.setText(text);
                etName.setSelection(start);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Bundle bundle;
        Log.d("测试数据----", "onActivityResult: "+requestCode+"==="+resultCode);
        switch (requestCode) {
            //选择图片后复制到临时路径
            case CHOOSE_SELF_MADE_PIC:
                if (data != null) {
                    Uri path = data.getData();
                    // The picked image is copied to a new temp path, and smallPicPath then points
                    // at that copy.
                    smallPicPath = BitmapUtils.createTempPath();
                    BitmapUtils.copyToFile(path, this, smallPicPath);
                }
                break;
            //录制语音结果
            case SELF_MADE_ADD_EFFECT:
                if (data != null) {
                    bundle = data.getExtras();
                    if (bundle != null && adapter != null) {
                        //创建语音item
                        MadeVoiceItem item = handleItem(bundle.getString("url"), bundle.getString("title"));
                        if (item != null) {
                            adapter.addItem(item);
                            // The new item's own index is skipped in the clash check. On a clash,
                            // a forced rename dialog opens, and the user must pick a unique title
                            // to get past it.
                            boolean isRename = judgeRename(item.codeName, bundle.getInt("index"));
                            if (isRename) {
                                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename));
                                renameDialog(bundle.getInt("index"), true);
                            }

                        }
                    }
                }
                break;
            //重新录制结果
            case SELF_MADE_REMADE_EFFECT:
                if (data != null) {
                    bundle = data.getExtras();
                    if (bundle != null && adapter != null) {
                        MadeVoiceItem item = handleItem(bundle.getString("url"), bundle.getString("title"));
                        if (item != null) {
                            // The re-recorded item replaces the one at its index. Its id is
                            // dropped from customizedItems, so it is no longer treated as a
                            // converted voice and renames like any other.
                            adapter.updateItem(bundle.getInt("index"), item);
                            int pos = getRemoveItemPos(bundle.getInt("voiceId"));
                            if (pos != -1) {
                                customizedItems.remove(pos);
                            }
                            boolean isRename = judgeRename(item.codeName, bundle.getInt("index"));
                            if (isRename) {
                                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename));
                                renameDialog(bundle.getInt("index"), true);
                            }

                        }
                    }
                }
                break;
            case 1514:
                // Returns early only when there is no data and no network; otherwise the cover is
                // redrawn from smallPicPath.
                if (data == null && !NetWorkUtil.isNetworkAvailable()) {
                    return;
                }
                changePic(BitmapUtils.decodeBitmap(this, Uri.parse(smallPicPath)));
                break;
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    // The cropped output URI string becomes the cover path. The cover counts as
                    // chosen only if changePic gets a decoded bitmap.
                    final Uri resultUri = UCrop.getOutput(data);
                    smallPicPath = resultUri.toString();
                    changePic(BitmapUtils.decodeBitmap(this, Uri.parse(smallPicPath)));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 更改背景小图
     *
     * @param bitmap 需要更改的图片
     */
    private void changePic(Bitmap bitmap) {
        // isChoosePic becomes true only when a bitmap was actually shown, and confirmFormAndUpload
        // requires it.
        if (ivAddPic != null && bitmap != null) {
            ivAddPic.setImageBitmap(bitmap);
            isChoosePic = true;
        }
    }

    /**
     * Returns true when any item other than the one at position has the same codeName. Example:
     * with titles "A" and "B", renaming index 1 to "A" gives the same hash as item 0, so the
     * result is true.
     */
    private boolean judgeRename(String codeName, int position) {
        boolean isRename = false;
        if (adapter != null && adapter.getItems().size() > 0) {
            List<MadeVoiceItem> items = adapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (position != i) {
                    if (codeName.equals(items.get(i).codeName)) {
                        isRename = true;
                        break;
                    }
                }

            }
        }
        return isRename;
    }

    /**
     * Returns the index of the first item in customizedItems with this id, or -1 when there is
     * none or the list is null.
     */
    private int getRemoveItemPos(int voiceId) {
        if (customizedItems == null) {
            return -1;
        }
        int pos = -1;
        for (int i = 0; i < customizedItems.size(); i++) {
            if (customizedItems.get(i).id == voiceId) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * 处理录制返回的item
     *
     * @param url   音频地址
     * @param title 音频名称
     */
    private MadeVoiceItem handleItem(String url, String title) {
        if (adapter == null) {
            return null;
        }
        // An empty play time means the audio could not be read, and the method then returns null
        // before any item is built.
        String playTime = DubManager.getInstance().getVoiceTime(this, url);
        int times = DubManager.getInstance().getVoiceDuration(this, url);
        String urlName = FileUtils.getFileName(url);
        if (playTime.equals("")) {
            return null;
        }
        MadeVoiceItem item = new MadeVoiceItem();
        item.title = title;
        item.sourceUrl = url;
        item.playTime = playTime;
        item.times = times;
        // fileSize is parsed from the file name before its last dot, so "12345.mp3" gives 12345.
        // The name must be an integer before the extension, or Integer.parseInt throws
        // NumberFormatException.
        item.fileSize = Integer.parseInt(urlName.substring(0, urlName.lastIndexOf(".")));
        // The codeName is the MD5 hash of the title; judgeRename uses it as the clash key.
        item.codeName = MD5Utils.md5(title);
        return item;
    }

    /**
     * 加载分类并弹出选择框
     */
    private void initChooseItemDialog() {
        // When both loaders return lists right away, the dialog is shown here. When either returns
        // null, it is shown later from vpListener.onTitlesLoaded.
        List<String> titles = DubManager.getInstance().getVPCategoryList(this, vpListener);
        ArrayList<IxriLioCategoryItem> items = DubManager
                .getInstance().getList(this, vpListener);
        if (titles != null && items != null) {
            showChooseItemDialog(titles, items);
        }
    }

    private void whereExit() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An absent exitType reads as 0, the EXIT_SAVED value, so extras without it take the
            // saved-draft branch.
            int exitType = bundle.getInt("exitType");
            if (exitType == EXIT_UPLOADED) {
                // Uploaded mode locks the name and the cover, marks the cover as chosen, loads the
                // picture with Glide, and fetches the server voice list into uploadedCallback.
                isUploaded = true;
                setRightVisible(false);
                vpId = bundle.getInt("vpid");
                String title = bundle.getString("vpName");
                etName.setText(title);
                cId = bundle.getInt("categoryId");
                etName.setEnabled(false);
                ivAddPic.setClickable(false);
                isChoosePic = true;
                Glide.with(this).load(bundle.getString("picPath")).into(ivAddPic);
                presenter.loadUploadedVoices(vpId, uploadedCallback);
            } else if (exitType == EXIT_SAVED) {
                // The draft is restored from JSON. savedItem is also the baseline onBackPressed
                // compares against and the source of the serial for later saves.
                String itemStr = bundle.getString("item");
                SelfMadeItem item = GsonUtils.fromJson(itemStr, SelfMadeItem.class);
                savedItem = item;
                if (item != null) {
                    etName.setText(savedItem.title);
                    if (savedItem.picPath != null) {
                        smallPicPath = savedItem.picPath;
                        changePic(BitmapUtils.decodeBitmap(this, Uri.parse(smallPicPath)));
                    }
                    adapter.setItems(new ArrayList<>(savedItem.voiceItems));
                }
            } else if (exitType == EXIT_RESULT) {
                setRightVisible(false);
                // The voice list comes in as JSON. If parsing yields null, a network toast is
                // shown and isConvertSM stays false, but the save button stays hidden.
                customizedItems = (ArrayList<MadeVoiceItem>) JSON.parseArray(bundle.getString("items"), MadeVoiceItem.class);
                if (customizedItems != null) {
                    isConvertSM = true;
                    adapter.setConvertSM(true);
                    adapter.setItems(customizedItems);
                } else {
                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_net_not_good));
                }
            }

        }
    }
}
