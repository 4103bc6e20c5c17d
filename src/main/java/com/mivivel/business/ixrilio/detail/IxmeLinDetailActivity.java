/*
 * Shows one voice pack: a header with title, author, clip count, icon and favourite and appreciate
 * toggles, and a paged list of clips with a row of share targets. onCreate builds the share-target
 * list first and hands it to the adapter, then reads the pack from the "item" extra and starts the
 * loader. Refresh, load-more and the first load all go through that loader and push its items into
 * the adapter. Adapter callbacks record the selected clip, toggle the loading dialog, update
 * favourites and start a share, which downloads the clip to a per-package file if absent and then
 * starts a background send service. The ordered share-target list is stored in CacheUtil as slots
 * app1..appN with a count under "appsum".
 */
package com.mivivel.business.ixrilio.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bytedance.applog.tracker.Tracker;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.mine.minevoice.Icon;
import com.mivivel.common.task.TaskExecutor;
import com.mivivel.dialog.MineShareDialog;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.ToastUtil;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.audio.AudioFileManager;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.business.usingtutorial.UsingTutorialActivity;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.common.task.TaskCallback;

import app.core.base.AppreciateCallback;
import app.dialog.LoadingDialog;
import app.dialog.TutorialDialog;
import app.ixrilio.VoiceDownloadTask;
import app.ixrilio.detail.IxmeLinDetailAdapter;
import app.ixrilio.detail.IxmeLinDetailLoader;
import app.service.CacheUtil;
import app.service.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;

import ixrilio.list.FavoriteStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：语音包详情界面
 */
public class IxmeLinDetailActivity extends BaseActivity implements View.OnClickListener, AppreciateCallback {

    public TextView nameText;
    public TextView countText;
    public TextView appreciateText;
    public TextView favoriteText;
    public TextView authorText;
    public TextView shareAppText;
    public ImageView leftButton;
    public TextView rightButtonText;
    public ImageView iconImage;
    public ImageView infringeButton;

    public LRecyclerView detailList;
    public IxmeLinDetailAdapter adapter;
    /**
     * Set as the list's adapter in onCreate, wrapping adapter, so adapter changes reach the list
     * through it.
     */
    public LRecyclerViewAdapter loadMoreAdapter;
    /**
     * Loads the pack's clips and its favourite and appreciate state; it is created only when the
     * "item" extra is present.
     */
    public IxmeLinDetailLoader appreciateHelper;

    public LoadingDialog loadingDialog;
    /**
     * Last clip reported by onItemSelected; the share callback carries only a package name, so
     * downloadAndShare takes the clip to send from here.
     */
    public IxmeLinDetailItem selectedItem;
    public IxmeLinAnchorItem anchorItem;

    /**
     * Item total after the previous load-more; an unchanged total after the next page marks the
     * end of the list.
     */
    public int itemCount = 0;
    /**
     * Share targets shown by the adapter; loadShareApps fills it before the adapter is built and
     * ends it with a "more" entry.
     */
    public List<Icon> shareItems = new ArrayList<>();

    public OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            // Reloads through lastPage; on success the adapter is cleared and refilled, so rows
            // are not duplicated by a refresh. A null item list means the request failed: the old
            // rows stay and a poor-network toast shows.
            appreciateHelper.lastPage(() -> {
                ArrayList<IxmeLinDetailItem> items = appreciateHelper.getDetailItems();
                if (items != null) {
                    adapter.setItems(items);
                } else {
                    ToastUtil.show("您当前网络不佳，请稍后重试");
                }
                detailList.refreshComplete(adapter.getItemCount());
            });
        }
    };

    public OnLoadMoreListener loadMoreListener = new OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            appreciateHelper.nextPage(() -> {
                if (appreciateHelper.getDetailItems() == null) {
                    detailList.refreshComplete(0);
                    return;
                }
                adapter.setItems(appreciateHelper.getDetailItems());
                detailList.refreshComplete(adapter.getItemCount());
                // If nextPage added nothing, the total equals the one stored last time and the
                // list stops offering more; e.g. 20 before and 20 after means no new page.
                if (itemCount == appreciateHelper.getDetailItems().size()) {
                    detailList.setNoMore(true);
                }
                // Stored after the check so the next load compares against this page's total.
                itemCount = appreciateHelper.getDetailItems().size();
            });
        }
    };

    public IxmeLinDetailAdapter.Listener adapterListener = new IxmeLinDetailAdapter.Listener() {

        @Override
        public void onSendClick(IxmeLinDetailItem itemtemp) {
            selectedItem = itemtemp;
        }

        @Override
        public void setLoading(boolean isShow) {
            showLoading(isShow);
        }

        @Override
        public void onFavoriteClick(IxmeLinDetailItem item, int position) {
            // isFavorite is read as the state to reach: true adds the clip and reports the stat,
            // false removes it.
            if (item.isFavorite) {
                AnalysisReportUtil.postEvent("2008008", "点击语音包详情语音收藏");
                FavoriteStore.addFavoriteDetail(item);
            } else {
                FavoriteStore.removeFavoriteDetail(item);
            }
        }

        @Override
        public void onShareClick(String packageName) {
            AnalysisReportUtil.postEvent("2008010", "点击语音包详情语音分享");
            // Until the user ticks "don't show again" a tutorial dialog comes first and the share
            // runs only once it is confirmed.
            if (!CacheUtil.isNoLongerNotice()) {
                TutorialDialog usingTutorialDialog = new TutorialDialog(IxmeLinDetailActivity.this, true, true);
                usingTutorialDialog.show();
                usingTutorialDialog.setOnClickListener(new TutorialDialog.TutorialListener() {

                    @Override
                    public void onConfirm() {
                        downloadAndShare(selectedItem, packageName);
                    }
                });
            } else {
                downloadAndShare(selectedItem, packageName);
            }
        }

        @Override
        public void deleteAPP(int Position) {
            //数组向前移动
            Integer position = Position + 1;
            // Same shift as removeShareApp: Position is zero-based while slots start at 1, so slot
            // Position+1 is overwritten by each later slot and appsum drops by one. Only the
            // stored list changes; shareItems and the adapter are left as they are.
            Integer appsum = CacheUtil.getIntPref(SC_USER_SHARE_APP_LIST, "appsum", 0);
            // With one slot or none, nothing is shifted or counted down.
            if (appsum > 1) {
                while (position < appsum) {
                    //后一项前移到当前位置
                    Integer i = position + 1;
                    String temp = CacheUtil.getStringPref(SC_USER_SHARE_APP_LIST, "app" + i.toString(), "");
                    CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST, "app" + position.toString(), temp);
                    position = position + 1;
                }
                appsum = appsum - 1;//数字自减
                CacheUtil.putIntPref(SC_USER_SHARE_APP_LIST, "appsum", appsum);//数字存储
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_pack_detail);

        // 标题行控件
        nameText = findViewById(R.id.tv_voice_pack_name);
        countText = findViewById(R.id.tv_voice_pack_count);
        appreciateText = findViewById(R.id.tv_appreciate);
        favoriteText = findViewById(R.id.tv_favorite);
        authorText = findViewById(R.id.tv_package_author);
        shareAppText = findViewById(R.id.tv_share_app);
        rightButtonText = findViewById(R.id.tv_detail_right_button);
        iconImage = findViewById(R.id.iv_voice_pack_icon);
        leftButton = findViewById(R.id.package_detail_left_button);
        infringeButton = findViewById(R.id.iv_infringe_button);
        leftButton.setOnClickListener(this);
        rightButtonText.setOnClickListener(this);
        infringeButton.setOnClickListener(this);
        appreciateText.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        shareAppText.setOnClickListener(this);

        // RECYCLER VIEW LIST
        LinearLayoutManager manager = new LinearLayoutManager(this);
        detailList = findViewById(R.id.lrv_detail);
        detailList.setLayoutManager(manager);

        try {
            // Must run before the adapter is built, because the adapter receives shareItems. A
            // missing package only logs, leaving shareItems with the entries added so far.
            loadShareApps();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        adapter = new IxmeLinDetailAdapter(this, shareItems);
        adapter.setListener(adapterListener);
        loadMoreAdapter = new LRecyclerViewAdapter(adapter);

        detailList.setOnLoadMoreListener(loadMoreListener);
        detailList.setOnRefreshListener(refreshListener);
        detailList.setAdapter(loadMoreAdapter);
        detailList.setFooterViewHint("正在加载中", "我也是有底线的~", "网络错误");

        // Without an "item" extra no pack is loaded, the header keeps its layout values and
        // appreciateHelper is not created; the appreciate state is then not asked for.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String itemStr = getIntent().getExtras().getString("item");
            if (itemStr != null) {
                // The pack arrives as a string extra and becomes the anchor item behind the header
                // and the loader.
                anchorItem = JSON.parseObject(itemStr, IxmeLinAnchorItem.class);
                appreciateHelper = new IxmeLinDetailLoader(this, anchorItem);

                // 收藏状态
                anchorItem.isChecked = appreciateHelper.isSubscribed();
                if (anchorItem.isChecked) {
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    // setCompoundDrawables draws with the drawable's own bounds, so they are set
                    // to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    favoriteText.setCompoundDrawables(drawable, null, null, null);
                    favoriteText.setText(R.string.favorite_status_yes);
                }
                nameText.setText(anchorItem.title);
                authorText.setText(String.format(StringUtils.getString(R.string.voice_package_author), anchorItem.author));
                countText.setText(String.format(StringUtils.getString(R.string.voice_package_content_count), anchorItem.packageCount));
                Glide.with(iconImage).load(anchorItem.iconURL).apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(2.0F)))).into(iconImage);

                // First page: when the loader finishes, its items go into the adapter.
                appreciateHelper.request(() -> {
                    if (appreciateHelper.getDetailItems() != null) {
                        adapter.setItems(appreciateHelper.getDetailItems());
                    }
                });
                // The appreciate state comes back through onFinish, since this activity is
                // passed as the callback.
                appreciateHelper.isAppreciate(this);
            }

        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int clickId = view.getId();
        switch (clickId) {
            case R.id.package_detail_left_button:
                // The adapter is released before goBack, as it is on the back key.
                adapter.releasePlayer();
                finish();
                break;
            case R.id.tv_detail_right_button:
                Intent intentUsingTutorial = new Intent(this, UsingTutorialActivity.class);
                startActivity(intentUsingTutorial);
                break;
            case R.id.iv_infringe_button:
                Intent intentInfringe = new Intent(this, IxriLioInfringeActivity.class);
                startActivity(intentInfringe);
                break;
            case R.id.tv_appreciate:
                appreciateHelper.onAppreciate(this);
                break;
            case R.id.tv_favorite:
                // anchorItem.isChecked holds the state before the click: a checked pack is removed
                // and shown plain, an unchecked one is added and highlighted, and the flag flips
                // only after that.
                if (anchorItem.isChecked) {
                    FavoriteStore.removeFavoriteAnchor(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    favoriteText.setCompoundDrawables(drawable, null, null, null);
                    favoriteText.setText(R.string.favorite_status_no);
                } else {
                    FavoriteStore.addFavoriteAnchor(anchorItem);
                    Drawable drawable = getDrawable(R.drawable.ic_voice_package_anchor_favorite_highlight);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    favoriteText.setCompoundDrawables(drawable, null, null, null);
                    favoriteText.setText(R.string.favorite_status_yes);
                }
                anchorItem.isChecked = !anchorItem.isChecked;
                break;
            case R.id.tv_share_app:
                new MineShareDialog(this).show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Released after super, matching the header back button.
        adapter.releasePlayer();
    }

    @Override
    protected void onDestroy() {
        // A screen closed other than by back, such as by rotation, frees its player too.
        adapter.releasePlayer();
        super.onDestroy();
    }

    public final void showLoading(boolean isShow) {
        // The fade transition is set on every call, whether showing or hiding.
        overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);

        if (isShow) {
            // The dialog is created on first show and reused; hiding before any show does nothing.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.show();
        } else {
            Dialog dialog = loadingDialog;
            if (dialog != null && dialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    public final void shareAudioWithApp(String packageName, String audioFilePath) {
        ToastUtil.show("请将声音调大，否则影响使用效果!");
        PackageUtil.gotoPackgae(packageName);

        // 通知后台服务
        Intent intent = new Intent(this, AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", audioFilePath);
        intent.putExtras(bundle);
        // The send service gets the audio path under "filepath" and is started from the
        // application instance.
        BaseApplication.getInstance().startService(intent);
    }

    public final void downloadAndShare(IxmeLinDetailItem item, String packageName) {
        // Downloads are kept per packageId, so a clip is fetched once and later shares reuse the
        // file.
        String voiceFilePath = AudioFileManager.getDownloadFilePath(item.id);
        if (!FileUtils.fileExists(voiceFilePath)) {
            // Only a missing file is downloaded; the share then runs from the success callback,
            // and a failed download ends without sharing.
            VoiceDownloadTask downloadTask = new VoiceDownloadTask(item.url, voiceFilePath);
            downloadTask.setCallback(new TaskCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    shareAudioWithApp(packageName, voiceFilePath);
                }

                @Override
                public void onFailed(Exception ex) {

                }
            });
            TaskExecutor.getInstance().execute(downloadTask);
        } else {
            shareAudioWithApp(packageName, voiceFilePath);
        }
    }

    @Override
    public void onFinish(int code, String msg) {
        // Code 0 shows the plain appreciate icon and 1 the highlighted one; any other code keeps
        // the current icon. A non-empty msg is shown as a toast in every case.
        switch (code) {
            case 0:
                Drawable drawable = getDrawable(R.drawable.ic_voice_package_detail_appreciate);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                appreciateText.setCompoundDrawables(drawable, null, null, null);
                break;
            case 1:
                Drawable drawableHighlight = getDrawable(R.drawable.ic_voice_package_detail_appreciate_hightlight);
                drawableHighlight.setBounds(0, 0, drawableHighlight.getMinimumWidth(), drawableHighlight.getMinimumHeight());
                appreciateText.setCompoundDrawables(drawableHighlight, null, null, null);
                break;
        }
        if (!msg.isEmpty()) {
            ToastUtil.show(msg);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="分享应用相关逻辑">
    // 分享应用列表的存储名
    private static final String SC_USER_SHARE_APP_LIST="user_share_app_list";

    /**
     * Rebuilds shareItems from the stored slots. appsum counts the slots, app1..app(appsum-1) hold
     * package names and the last slot holds "more", so the loop reads only slots below appsum and
     * appends "more" itself. With appsum of two or less the defaults are written: two fixed
     * packages plus "more", with appsum 3.
     */
    public void loadShareApps() throws PackageManager.NameNotFoundException {
        String appname, labelname = "more";
        Drawable drawable, drawable_more;
        Integer appsum;//读取共享app的数量

        drawable_more = getDrawable(R.drawable.ic_voice_package_detail_send_more);
        Icon shareAppitem = new Icon(labelname, drawable_more);
        Context context;
        context = BaseApplication.getInstance().getBaseContext();
        appsum = CacheUtil.getIntPref(SC_USER_SHARE_APP_LIST, "appsum", 0);
        if (appsum > 2) {
            // With more than four slots and ads enabled, the stored list is cut to three apps plus
            // "more" in slot 4; higher slots stay stored but are no longer counted.
            if (appsum > 4 && AdManager.getInstance().isNeedShowAD()) {
                //限制保存的应用数量为4，最后一项为更多按钮
                appsum = 4;
                CacheUtil.putIntPref(SC_USER_SHARE_APP_LIST, "appsum", appsum);
                CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST, "app4", "more");
            }
            Integer i = 1;
            // E.g. appsum 4 reads slots 1 to 3.
            while (i < appsum){
                appname = CacheUtil.getStringPref(SC_USER_SHARE_APP_LIST, "app" + i.toString(), "");
                //检测应用是否存在
                if ( appname.equals("com.tencent.mobileqq") == true ){
                    drawable = getDrawable(R.drawable.share_voice_qq);
                } else if ( appname.equals("com.tencent.mm") == true ) {
                    drawable = getDrawable(R.drawable.share_voice_weixin);
                } else if (PackageUtil.hasInstalled(context, appname)){
                    drawable = getPackageManager().getApplicationIcon(appname);
                } else {
                    //应用程序已经被删除或不存在
                    if (appname.equals("more") == true ){
                        // A "more" found before the last slot ends the list; no later slots are
                        // read.
                        break;
                    }
                    //应用程序不存在,修改数据,前挪后重新读取当前位置
                    removeShareApp(i-1);
                    continue;
                }
                shareItems.add(shareAppitem = new Icon(appname, drawable));//添加应用按钮，按照读取的顺序
                i = i + 1;
            }
            appname="more";
            drawable = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            shareAppitem = new Icon(appname, drawable);
            shareItems.add(shareAppitem);
        } else {
            //初始化app分享记录
            CacheUtil.putIntPref(SC_USER_SHARE_APP_LIST, "appsum", 3);
            CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST, "app1", "com.tencent.mobileqq");
            CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST, "app2", "com.tencent.mm");
            CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST, "app3", "more");
            appname="com.tencent.mobileqq";
            drawable = getDrawable(R.drawable.share_voice_qq);
            shareItems.add(shareAppitem = new Icon(appname, drawable));
            appname="com.tencent.mm";
            drawable = getDrawable(R.drawable.share_voice_weixin);
            shareItems.add(shareAppitem = new Icon(appname, drawable));
            appname="more";
            drawable = getDrawable(R.drawable.ic_voice_package_detail_send_more);
            shareAppitem = new Icon(appname, drawable);
            shareItems.add(shareAppitem);
        }
    }

    /**
     * Removes the slot at zero-based Position (slot Position+1) by moving every later slot down
     * one and lowering appsum; the old top slot keeps its value but falls outside the count. E.g.
     * appsum 5, Position 1: app2=app3, app3=app4, app4=app5, appsum 4. Nothing changes when appsum
     * is 1 or less.
     */
    public void removeShareApp(int Position){
        //数组向前移动
        Integer position = Position+1;
        Integer appsum = CacheUtil.getIntPref(SC_USER_SHARE_APP_LIST,"appsum",0);
        if (appsum>1){
            while (position<appsum){
                //后一项前移到当前位置
                Integer i = position+1;
                String temp = CacheUtil.getStringPref(SC_USER_SHARE_APP_LIST,"app"+i.toString(),"");
                CacheUtil.putStringPref(SC_USER_SHARE_APP_LIST,"app"+position.toString(),temp);
                position = position+1;
            }
            appsum = appsum-1;//数字自减
            CacheUtil.putIntPref(SC_USER_SHARE_APP_LIST,"appsum",appsum);//数字存储
        }
    }
    // </editor-fold>
}
