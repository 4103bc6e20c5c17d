/*
 * Shows a bottom sheet for sharing a recorded audio file into another app, paged ten entries per
 * page with dot indicators. The constructor that takes a file path stores the path and activity in
 * static fields, which the more entry and goToShare callers read later, and clears the activity
 * field when that activity is destroyed. initView builds the entries in setDatas: two fixed
 * entries, the user's saved apps and a trailing more entry. It then makes one GridView per page
 * and one dot per page. onClickItem either opens the full app list screen or shares to the tapped
 * package, going through the tutorial dialog while its status is not set.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.PackageUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareAppVoiceDialog extends BaseDialog implements View.OnClickListener,ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener {
    public ArrayList<ApplicationListItem> listDatas;
    public ViewPager viewPager;
    public List<View> viewPagerList;
    public int totalPage; //我们的数据总共可以显示在几个页面上
    public int mPageSize = 10; //每页显示的最大的数量
    public ImageView[] ivPoints;
    public ViewGroup points;
    /**
     * Static, so the last path passed to the constructor is shared by every instance.
     */
    public static String audioFilePath;
    /**
     * Last activity given to the path constructor; it is reset to null when that activity is
     * destroyed, so the static field stops holding it.
     */
    public static Activity activity;

    /**
     * This constructor leaves audioFilePath and activity as an earlier instance set them.
     */
    public ShareAppVoiceDialog(@NonNull Activity context) {
        super(context);
    }

    public ShareAppVoiceDialog(@NonNull Activity context, String filepath) {
        super(context);
        audioFilePath = filepath;
        activity = context;
        // Registered per dialog and removed again in onActivityDestroyed, so each callback lasts
        // only as long as its activity.
        context.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity a, Bundle b) { }
            @Override
            public void onActivityStarted(Activity a) { }
            @Override
            public void onActivityResumed(Activity a) { }
            @Override
            public void onActivityPaused(Activity a) { }
            @Override
            public void onActivityStopped(Activity a) { }
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override
            public void onActivityDestroyed(Activity a) {
                // Callbacks fire for every activity in the app; only the one passed to this
                // constructor is handled.
                if (a != context) {
                    return;
                }
                // The field is cleared only if no later dialog has replaced it with another
                // activity.
                if (activity == a) {
                    activity = null;
                }
                a.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //窗口
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_voice, null);
        setContentView(contentView);

        //点击屏幕以外区域，弹窗是否响应
        setCancelable(true);

        //弹窗宽度与屏幕等宽，带左右10px间距。
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Screen width minus 20 px, matching the 10 px margins on each side.
        params.width = ScreenUtils.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        contentView.setLayoutParams(params);

        //弹窗的显示位置
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        try {
            // Lookup failures are only printed; the sheet shows whatever was built before them.
            initView();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /***
     * 初始化View
     * @throws PackageManager.NameNotFoundException
     */
    public void initView() throws PackageManager.NameNotFoundException {
        //初始化控件
        initWidget();

        //初始化数据，添加默认值。
        setDatas();

        //定义Layout，用来转换View
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());


        /**
         * 计算ViewPager 的总页面数，list.size()为 总数量。mPageSize为ViewPager页面显示的数量。
         * 计算页面数
         */
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);
        // E.g. 2 fixed entries, 15 saved apps and the more entry make 18 entries, so ceil(1.8) = 2
        // pages; setDatas always adds three entries, so there is at least one page.
        viewPagerList = new ArrayList<View>();


        //设置页面View，每个页面均为一个GridView，将每个页面加入viewPagerList中，以便设置ViewPage页面内容。
        for (int i = 0; i < totalPage; i++) {
            //每一页列表，比较适合使用ViewPager 与GridView 双重配合，避免使用ListView造成Layout卡顿。
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.dialog_gridview_layout, viewPager, false);
            // Each grid adapter gets the full list with its page index and the page size, plus
            // this dialog as its listener.
            gridView.setAdapter(new ApplicationAddedListAdapter(getContext(), listDatas, i, mPageSize, this));
            viewPagerList.add(gridView);
        }

        //设置ViewPagerAdapter
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(viewPagerList);
        viewPager.setAdapter(pagerAdapter);


        /**
         * 设置原点
         */
        ivPoints = new ImageView[totalPage];
        for (int i = 0; i < ivPoints.length; i++) {

            ImageView imageView = new ImageView(getContext());
            //设置选中与未选中的背景颜色。
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                imageView.setBackgroundResource(R.drawable.viewpage_display);
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 5;
            lp.rightMargin = 5;
            ivPoints[i] = imageView;
            points.addView(imageView, lp);
        }
        // Added after ivPoints is filled, since onPageSelected indexes into it.
        viewPager.addOnPageChangeListener(this);
    }

    /***
     * 初始化自定义控件
     */
    public final void initWidget() {
        // Must run before initView builds pages into viewPager and dots into points.
        viewPager = findViewById(R.id.view_pager);
        points = findViewById(R.id.page_points);
    }


    /**
     * listDatas order is the fixed entries, then the saved apps from last to first, then the more
     * entry, which onClickItem recognises by its display name.
     */
    public final void setDatas() throws PackageManager.NameNotFoundException {
        ApplicationListPresent applicationListPresent = new ApplicationListPresent();
        listDatas = new ArrayList<ApplicationListItem>();

        ApplicationListItem wechatItem = new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq));
        listDatas.add(wechatItem);

        ApplicationListItem qqItem = new ApplicationListItem("com.tencent.mm",
                StringUtils.getString(R.string.wechat),
                getContext().getDrawable(R.drawable.share_voice_weixin));
        listDatas.add(qqItem);

        ArrayList<ApplicationListItem> allAppsList = null;


        // The saved list may be null; then only the fixed entries and the more entry are shown.
        allAppsList = ApplicationListPresent.getApplicationList();
        if(allAppsList !=null){
            // Walking backwards puts the last item of the saved list first; each item's icon is
            // replaced by one looked up from its package name before the same item object is
            // added.
            for (int i = allAppsList.size() -1; i >= 0;--i){
                System.out.println(i);
                allAppsList.get(i).setIcon(ApplicationListPresent.getAppIconByPackageName(getContext(),allAppsList.get(i).getPackageName()));
                listDatas.add(allAppsList.get(i));
            }
        }


        // A null package name and the more name string mark the entry that opens the full app
        // list.
        ApplicationListItem moreItem = new ApplicationListItem(null, ResourceHelper.getString(R.string.application_for_more_name),
                getContext().getDrawable(R.drawable.dialog_share_add));
        listDatas.add(moreItem);
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        // Reports the click to the analytics tracker; the switch handles no ids.
        switch (view.getId()) {

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dots in step with the page now shown.
        setImageBackground(position);
    }

    /**
     * 通过设置图片的背景，来改变小圆点的前景图片。
     *
     * @param selectItems
     */
    public final void setImageBackground(int selectItems) {
        // Only the dot at selectItems is drawn selected; every other dot is reset.
        for (int i = 0; i < ivPoints.length; i++) {
            if (i == selectItems) {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                ivPoints[i].setBackgroundResource(R.drawable.viewpage_display);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onClickItem(int position, ApplicationListItem applicationListItem) {
        // The more entry is identified by comparing the tapped entry's name with the more string
        // resource.
        if (applicationListItem.getName().equals(ResourceHelper.getString(R.string.application_for_more_name))) {
            ApplicationListPresent applicationListPresent = new ApplicationListPresent();
            // The full list opens when no ad is needed or no saved list exists; otherwise the
            // add-limit toast shows and the dialog stays open.
            if (!AdManager.getInstance().isNeedShowAD() || Objects.isNull(ApplicationListPresent.getApplicationList()))
            {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Passes the current static audio path to the list screen under the key audioFile.
            bundle.putString("audioFile", audioFilePath);
            intent.putExtras(bundle);
            intent.setClass(getContext(), ApplicationListActivity.class);
            getContext().startActivity(intent);
            dismiss();
            } else{
                ToastUtil.show(R.string.toast_add_limit_tips);
            }
        } else {
            // Until the tutorial status is set, the tutorial dialog gets the package and path
            // instead of sharing straight away.
            if(!PreferencesUtil.getUsingDialogSelectedStatus()){
                UsingTutorialDialog dialog = new UsingTutorialDialog(BaseDialog.getActivity(), true, applicationListItem.getPackageName(),audioFilePath);
                dialog.show();
            }else{
                goToShare(applicationListItem.getPackageName(),audioFilePath);
            }

            // The sheet closes in both branches; the tutorial dialog, if any, was already shown as
            // a separate dialog.
            dismiss();
        }
    }

    /**
     * Static, so it can run without a dialog instance; it uses the package and path arguments
     * rather than the fields.
     */
    public static void goToShare(String packagename,String audioFilePath){
        ToastUtil.show(R.string.toast_louder_tips);
        // The target app is opened first, then AutoSendService is started with the file path under
        // the key filepath.
        PackageUtil.gotoPackgae(packagename);
        // The intent and the service start use application-level contexts, so this does not depend
        // on a live activity.
        Intent i = new Intent(MainApplication.getInstance().getBaseContext(), AutoSendService.class);
        Bundle b = new Bundle();
        b.putString("filepath",audioFilePath);
        i.putExtras(b);
        BaseApplication.getInstance().startService(i);
    }


}
