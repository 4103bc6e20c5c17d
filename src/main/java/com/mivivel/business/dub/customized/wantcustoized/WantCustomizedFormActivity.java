/*
 * Form for composing a customized dubbing request: a name, a cropped cover image and a list of
 * voice items, each named through SaveNameDialog. Each item's codeName is the MD5 of its title,
 * and judgeRename uses it to refuse duplicate titles. The image is picked through PictureSelector
 * and cropped with UCrop, and onActivityResult stores its path in smallPicPath and sets
 * isChoosePic once a bitmap decodes. confirmForm checks the name, the image and the item count,
 * packs everything into a DubOrderItem serialized with Gson, and opens PublishCustomizedActivity.
 * That screen's result either finishes this form or hands back price and require, which the next
 * confirmForm call includes.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.lib.helper.utils.MD5Utils;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CropFileEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.voice.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import app.common.UiUtils;
import com.mivivel.dialog.SaveNameDialog;
import app.dialog.PermissionTipDialog;
import com.mivivel.dialog.InfoTipsDialog;
import app.order.detail.WantCustomizedAdapter;
import app.service.BitmapUtils;
import app.service.ClickUtils;
import app.service.CropOptions;
import app.service.EventReporter;
import com.mivivel.utils.PermissionUtil;
import app.service.TimeUtils;
import app.service.ToastHelper;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import me.jessyan.rxerrorhandler.core.RxErrorHandler;
import me.jessyan.rxerrorhandler.handler.listener.ResponseErrorListener;

/**
 * 我要定制
 */
public class WantCustomizedFormActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView rvWantCustomized; //列表
    private WantCustomizedAdapter adapter; //适配器

    /**
     * Request code whose result branch copies the returned Uri into a fresh temp file path; that
     * branch sets neither the preview nor isChoosePic.
     */
    private static final int CHOOSE_SELF_MADE_PIC = 0x726;
    /**
     * Becomes true only when a bitmap decodes from smallPicPath in the 1514 or crop branch of
     * onActivityResult; confirmForm refuses to continue while it is false.
     */
    private boolean isChoosePic = false; //是否已上传形象图
    /**
     * Null until PublishCustomizedActivity returns a bundle, so the first confirmForm call sends
     * null price and require.
     */
    private String price;
    private String require;
    /**
     * URI string of the chosen or cropped image, decoded for the preview and sent as orderImgUrl.
     */
    private String smallPicPath;

    private ImageButton ibAddItem;
    private ImageView ivAddPic;
    private TextView tvUpload;
    private EditText etName;

    private SaveNameDialog saveNameDialog;

    /**
     * Built in onCreate together with rxPermissions and handed to PermissionUtil.externalStorage
     * when storage access must be requested.
     */
    private RxErrorHandler mErrorHandler;
    private RxPermissions rxPermissions;

    /**
     * Request code for PublishCustomizedActivity; its result either finishes this form or supplies
     * price and require.
     */
    private static final int NOW_PUBLISH_CUSTOMIZED = 1652;

    private WantCustomizedAdapter.WantCustomizedListener listener = new WantCustomizedAdapter.WantCustomizedListener() {
        @Override
        public void onItemClick(int position) {
            // Rename dialog with a limit argument of 20, given the tapped item's current title as
            // its last argument.
            saveNameDialog = new SaveNameDialog(WantCustomizedFormActivity.this, UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm),
                    UiUtils.getStringById(R.string.slefmade_savename_dialog_cancle), UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm), 20, R.string.savename_limit_count,
                    adapter.getItem(position).title);
            saveNameDialog.setListener(new SaveNameDialog.OnSaveNameListener() {
                @Override
                public void confirm(String text) {
                    if (adapter != null){
                        String fileName = MD5Utils.md5(text);
                        // Passing position skips the item being renamed, so confirming its
                        // unchanged title is accepted. With items "A" at 0 and "B" at 1, renaming
                        // item 1 to "A" matches item 0's MD5, so a toast shows and the dialog
                        // stays open.
                        if (judgeRename(fileName,position)) {
                            ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename));
                        }else {
                            saveNameDialog.dismiss();
                            // Title and codeName are changed together so later duplicate checks
                            // compare against the new name.
                            adapter.getItem(position).title = text;
                            adapter.getItem(position).codeName = fileName;
                            adapter.notifyDataSetChanged();
                        }
                        // The keyboard is hidden on both outcomes, including when the dialog stays
                        // open after a duplicate.
                        KeyboardUtils.hideSoftInput(WantCustomizedFormActivity.this);
                    }
                }

                @Override
                public void cancel() {
                    saveNameDialog.dismiss();
                }
            });
            saveNameDialog.show();
        }
    };

    private TextWatcher etWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Emoji are removed and the text trimmed; if that changes anything the field is
            // rewritten, which fires this watcher again, but the second pass finds nothing to
            // change and stops.
            String filterStr = TimeUtils.trimText(TimeUtils.filterEmoji(s.toString()));
            if (!filterStr.equals(s.toString())) {
                etName.setText(filterStr);
                //设置新的光标所在位置
                etName.setSelection(Math.min(start, filterStr.length()));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Drops taps that ClickUtils treats as too quick, so one tap cannot open two dialogs or
        // pickers.
        if (ClickUtils.isRapidClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.ib_want_customized_add_voice){
            //添加项目
            addItem();
            // 点击添加内容
            EventReporter.reportEventWithUmeng("2022001", "\u70b9\u51fb\u6dfb\u52a0\u5185\u5bb9");
        } else if (id == R.id.iv_want_customized_add) {
            // Without storage permission an explanatory PermissionTipDialog comes first; its
            // confirm asks through PermissionUtil, both denial callbacks show the same toast, and
            // cancel does nothing.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               PermissionTipDialog dialog = new PermissionTipDialog(this, new PermissionTipDialog.Callback() {
                   @Override
                   public void onConfirm() {
                       PermissionUtil.externalStorage(new PermissionUtil.RequestPermission() {
                            @Override
                            public void onRequestPermissionSuccess() {
                                // Same picker setup as the already-granted branch: the system
                                // gallery, one image, cropped by UCrop with CropOptions and
                                // started from this activity, so the crop result reaches
                                // onActivityResult. The picker's own onResult and onCancel are
                                // empty, so the image is handled only there.
                                PictureSelector.create(WantCustomizedFormActivity.this)
                                        .openSystemGallery(SelectMimeType.ofImage())
                                        .setSelectionMode(SelectModeConfig.SINGLE)
                                        .setCropEngine(new CropFileEngine() {
                                            @Override
                                            public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                                                UCrop.Options options = CropOptions.createCropOptions();
                                                UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                                                uCrop.withOptions(options);
                                                uCrop.start(WantCustomizedFormActivity.this, requestCode);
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
                            public void onRequestPermissionFailure(List<String> deniedList) {
                                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_get_external_permission_fail));
                            }

                            @Override
                            public void onRequestPermissionFailureWithAskNeverAgain(List<String> deniedList) {
                                ToastHelper.showToast(UiUtils.getStringById(R.string.toast_get_external_permission_fail));
                            }
                       }, rxPermissions, mErrorHandler);
                   }
                   @Override
                   public void onCancel() {
                   }
               }, 100);
               dialog.show();
            } else {
                PictureSelector.create(this)
                        .openSystemGallery(SelectMimeType.ofImage())
                        .setSelectionMode(SelectModeConfig.SINGLE)
                        .setCropEngine(new CropFileEngine() {
                            @Override
                            public void onStartCrop(Fragment fragment, Uri srcUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                                UCrop.Options options = CropOptions.createCropOptions();
                                UCrop uCrop = UCrop.of(srcUri, destinationUri, dataSource);
                                uCrop.withOptions(options);
                                uCrop.start(WantCustomizedFormActivity.this, requestCode);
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
        } else if (id == R.id.tv_want_customized_upload) {
            // The upload text and the right title button both call confirmForm, so either one
            // submits the form.
            confirmForm();
            // 点击跳转输入要求页
            EventReporter.reportEventWithUmeng("2022004", "\u70b9\u51fb\u8df3\u8f6c\u8f93\u5165\u8981\u6c42\u9875");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_customized_form);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.want_customized);
        setRightButton(UiUtils.getStringById(R.string.want_customized_publish));
        ivAddPic = findViewById(R.id.iv_want_customized_add);
        ibAddItem = findViewById(R.id.ib_want_customized_add_voice);
        tvUpload = findViewById(R.id.tv_want_customized_upload);
        etName = findViewById(R.id.et_want_customized_name);
        etName.addTextChangedListener(etWatcher);
        ibAddItem.setOnClickListener(this::onClick);
        tvUpload.setOnClickListener(this::onClick);
        ivAddPic.setOnClickListener(this::onClick);

        rvWantCustomized = findViewById(R.id.rv_want_customized);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvWantCustomized.setLayoutManager(layoutManager);
        adapter = new WantCustomizedAdapter(this);
        adapter.setListener(listener);
        rvWantCustomized.setAdapter(adapter);

        // Error handler bound to this activity, used only by the storage permission request.
        mErrorHandler = RxErrorHandler
                .builder()
                .with(this)
                .responseErrorListener(new ResponseErrorListener() {
                    @Override
                    public void handleResponseError(Context context, Throwable t) {
                        if (t instanceof UnknownHostException){
                        }
                    }
                })
                .build();
        rxPermissions = new RxPermissions(this);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        confirmForm();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Branches are chosen by request code; only the crop branch also requires RESULT_OK.
        if (requestCode == CHOOSE_SELF_MADE_PIC && data != null){
            smallPicPath = BitmapUtils.createTempPath();
            BitmapUtils.copyToFile(data.getData(), this, smallPicPath);
        }else if (requestCode == NOW_PUBLISH_CUSTOMIZED && data != null) {
            Bundle bundle = data.getExtras();
            // A result without extras ends the form with RESULT_CANCELED and an empty Intent;
            // WantCustomizedActivity checks only that the data is non-null, so it still reloads
            // its list.
            if (bundle == null)  {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }else {
                //回传价格支付时传回
                price = bundle.getString("price");
                //回传
                require = bundle.getString("require");
            }
        }else if (requestCode == 1514) {
            // Returns early only when the data is null and the SD card is not enabled; otherwise
            // it decodes whatever path smallPicPath holds.
            if (data == null && !SDCardUtils.isSDCardEnableByEnvironment()) {
                return;
            }
            Bitmap bitmap = BitmapUtils.decodeBitmap(this, Uri.parse(smallPicPath));
            if (bitmap != null){
                ivAddPic.setImageBitmap(bitmap);
                isChoosePic = true;
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            if (data == null) {
                return;
            }
            // UCrop returns the cropped file's Uri, whose string replaces smallPicPath; the flag
            // is set only if that file decodes.
            final Uri res = UCrop.getOutput(data);
            smallPicPath = res.toString();
            Bitmap bitmap = BitmapUtils.decodeBitmap(this, Uri.parse(smallPicPath));
            if (bitmap != null){
                ivAddPic.setImageBitmap(bitmap);
                isChoosePic = true;
            }
        }
        // super runs after every branch except the early returns in the 1514 and crop branches.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void addItem(){
        // Same dialog as rename, but without a starting title.
        saveNameDialog = new SaveNameDialog(WantCustomizedFormActivity.this, UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm),
                UiUtils.getStringById(R.string.slefmade_savename_dialog_cancle), UiUtils.getStringById(R.string.slefmade_savename_dialog_confirm), 20, R.string.savename_limit_count);
        saveNameDialog.setListener(new SaveNameDialog.OnSaveNameListener() {
            @Override
            public void confirm(String text) {
                if (adapter != null){
                    WantCustomizedVoiceItem item = new WantCustomizedVoiceItem();
                    String fileName = MD5Utils.md5(text);
                    item.title = text;
                    item.codeName = fileName;
                    // -1 matches no index, so every existing item is compared. If "hello" is
                    // already listed, adding "hello" again gives the same MD5, so a toast shows,
                    // nothing is added and the dialog stays open.
                    if (judgeRename(fileName,-1)) {
                        ToastHelper.showToast(UiUtils.getStringById(R.string.toast_rename));
                    }else {
                        saveNameDialog.dismiss();
                        adapter.add(item);
                        adapter.notifyDataSetChanged();
                    }
                    KeyboardUtils.hideSoftInput(WantCustomizedFormActivity.this);
                }
                //确定
                EventReporter.reportEventWithUmeng("2022002", "\u70b9\u51fb\u6dfb\u52a0\u5185\u5bb9\u5f39\u7a97\u786e\u5b9a");
            }

            @Override
            public void cancel() {
                saveNameDialog.dismiss();
                //取消
                EventReporter.reportEventWithUmeng("2022003", "\u70b9\u51fb\u6dfb\u52a0\u5185\u5bb9\u5f39\u7a97\u53d6\u6d88");
            }
        });
        saveNameDialog.show();
    }

    /**
     * 上传表单
     */
    private void confirmForm(){
        // Checks run in order: name and image, then at least one voice item, then a non-null item
        // list; the same dialog object is filled in for whichever check fails.
        InfoTipsDialog dialog = new InfoTipsDialog(this);
        // Only an empty name fails this check; the watcher has already stripped emoji and trimmed
        // the text.
        if(etName.getText().toString().length() == 0 || !isChoosePic){
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
            dialog.strContent = UiUtils.getStringById(R.string.selfmade_name_info_null);
            dialog.show();
            //信息不完整弹窗
            EventReporter.reportEventWithUmeng("2022005", "\u5f39\u51fa\u4fe1\u606f\u4e0d\u5b8c\u5584\u5f39\u7a97");
            return;
        }
        if (adapter.getItemCount() < 1){
            dialog.picResourceId = R.drawable.ic_info_tips_warning;
            dialog.strBtn = UiUtils.getStringById(R.string.tip_dialog_know);
            dialog.strContent = UiUtils.getStringById(R.string.tip_dialog_customized_must_1);
            dialog.show();
            //最少一条语音
            EventReporter.reportEventWithUmeng("2022006", "\u5f39\u51fa\u6700\u5c11\u4e00\u6761\u8bed\u97f3\u5f39\u7a97");
        } else {
            List<WantCustomizedVoiceItem> list = adapter.getItems();
            if (list == null) {
                ToastHelper.showToast("未检查到有需配音的内容，请稍后再试");
                return;
            }
            Intent intent = new Intent(this, PublishCustomizedActivity.class);
            Bundle bundle = new Bundle();
            DubOrderItem item = new DubOrderItem();
            item.orderIxriLio = etName.getText().toString();
            item.orderImgUrl = smallPicPath;
            item.voiceTitleItems = list;
            item.orderRequire = require;
            item.orderPrice = price;
            // The whole order is sent as Gson JSON under the key "item"; price and require are
            // whatever the last publish result returned, or null.
            bundle.putString("item", GsonUtils.toJson(item));
            intent.putExtras(bundle);
            startActivityForResult(intent, NOW_PUBLISH_CUSTOMIZED);
        }
    }

    /**
     * 判断重命名是否在列表已存在
     */
    private boolean judgeRename(String codeName,int position){
        if (adapter != null){
            // Returns true as soon as any item other than the one at position has the same
            // codeName; an empty list returns false. Titles are compared by MD5, so equality is
            // exact and case-sensitive.
            if(adapter.getItems().size() > 0){
                List<WantCustomizedVoiceItem> list = adapter.getItems();
                for(int i = 0;i<list.size();i++){
                    if(position != i && codeName.equals(list.get(i).codeName)){
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
