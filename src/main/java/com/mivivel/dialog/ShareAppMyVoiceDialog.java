/*
 * Shows a bottom sheet of app icons the user can pick to add to a saved share list, paged ten
 * entries per page with dot indicators. onCreate inflates and sizes the window, then initView
 * finds the pager and dot container, builds the entries in setDatas, splits them into one GridView
 * page per ten entries and adds one dot per page. A tap on an entry arrives in onClickItem, which
 * appends the package to the user_share_app_list preferences unless it is already stored, passes
 * it to the SettingListener and closes the dialog. onStop also calls the listener, with null
 * values.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAppMyVoiceDialog extends BaseDialog implements View.OnClickListener,ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener {
    /**
     * Entries shown in the grids, rebuilt on each setDatas call: the two fixed entries first, then
     * installed non-system apps.
     */
    public ArrayList<ApplicationListItem> listDatas;
    public ViewPager viewPager;
    public List<View> viewPagerList;
    public int totalPage; //我们的数据总共可以显示在几个页面上
    /**
     * Changing this changes both the page count and the page size given to every grid adapter.
     */
    public int mPageSize = 10; //每页显示的最大的数量
    /**
     * One dot per page, indexed like the pager's pages, so ivPoints[i] marks page i.
     */
    public ImageView[] ivPoints;
    public ViewGroup points;


    public ShareAppMyVoiceDialog(@NonNull Activity context, int layoutId) {
        super(context);
    }

    /**
     * 创建具体自定义控件对象
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //窗口view
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_app_myvoice, null);
        setContentView(contentView);

        //点击屏幕以外区域，弹窗是否响应
        setCancelable(true);

        //弹窗宽度与屏幕等宽，带左右10px间距。
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // Screen width minus 20 px, matching the 10 px left and right margins set below so the
        // sheet sits centred.
        params.width = ScreenUtils.getScreenWidth() - 20;
        params.leftMargin = 10;
        params.rightMargin = 10;
        contentView.setLayoutParams(params);

        //弹窗的显示位置
        Window dialogWindow = getWindow();
        // Bottom gravity anchors the sheet to the lower edge of the screen.
        dialogWindow.setGravity(Gravity.BOTTOM);

        //初始化控件及相应逻辑
        try {
            // A NameNotFoundException is only printed; the dialog still shows whatever initView
            // built before the failure.
            initView();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the chosen package and icon; set through setOnSettingListener. While it is null,
     * onClickItem only dismisses.
     */
    public SettingListener mSListener = null;

    /**
     * 初始化View
     * @throws PackageManager.NameNotFoundException
     */
    public void initView() throws PackageManager.NameNotFoundException {
        //初始化控件
        initWidget();

        //设置数据
        setDatas();

        //定义Layout对象，用来转换View对象。
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        /**
         * 计算ViewPager的总页面数，PageSize为ViewPager每页显示的应用数量。
         * PageSize 为每页显示的最大数量，另计算页面数。
         */
        totalPage = (int) Math.ceil(listDatas.size() * 1.0 / mPageSize);

        // totalPage is the ceiling of entries over page size, e.g. 12 entries give ceil(1.2) = 2
        // pages; setDatas always adds two fixed entries, so there is at least one page.
        viewPagerList = new ArrayList<View>();

        //创建页面，将应用列表进行分页。设置页面View，每个页面均为一个GridView，将每个页面加入viewPagerList中，以便设置ViewPage页面内容。
        for (int i = 0; i < totalPage; i++) {
            // Inflated against the pager for layout params but not attached; the pages reach the
            // pager through viewPagerList and the pager adapter instead.
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.dialog_gridview_layout, viewPager, false);
            // Every page's adapter gets the full list with its page index and the page size, plus
            // this dialog as its listener, so item taps come back to onClickItem.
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
        // Added only after ivPoints is filled, since onPageSelected indexes into that array.
        viewPager.addOnPageChangeListener(this);
    }

    /***
     * 初始化自定义控件
     */
    public final void initWidget() {
        // Both views must exist before initView builds pages into viewPager and dots into points,
        // which is why initWidget runs first.
        viewPager = findViewById(R.id.myview_pager);
        points = findViewById(R.id.mypage_points);
    }


    /**
     * Builds listDatas from scratch: two fixed entries with bundled icons, then every installed
     * package not flagged as a system app, skipping the two fixed package names so they appear
     * only once, and one further excluded package name.
     */
    public final void setDatas() throws PackageManager.NameNotFoundException {
        ApplicationListPresent applicationListPresent = new ApplicationListPresent();
        listDatas = new ArrayList<ApplicationListItem>();

        ApplicationListItem wechatItem = new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq));
        listDatas.add(wechatItem);

        ApplicationListItem qqItem = new ApplicationListItem("com.tencent.mm", "微信", getContext().getDrawable(R.drawable.share_voice_weixin));
        listDatas.add(qqItem);

        Context context = getContext();

        // Flags 0 asks only for basic package info; labels and icons are loaded per package below.
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);


        for (PackageInfo packageInfo : packageInfoList) {

            //获取非系统应用列表
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }

            if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                continue;
            }

            if (packageInfo.packageName.equals("com.tencent.mm")) {
                continue;
            }

            if (packageInfo.packageName.equals("com.putaotec.mvoice")) {
                continue;
            }
            // Label and icon come from the package manager, and list order follows the order
            // getInstalledPackages returns.
            ApplicationListItem item = new ApplicationListItem(packageInfo.packageName, packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString(),
                    packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
            listDatas.add(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the analytics tracker; the switch handles no view ids.
        Tracker.onClick(view);
        switch (view.getId()) {

        }
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the dot row in step with the page now shown.
        setImageBackground(position);
    }

    /**
     * 通过设置图片的背景，来改变小圆点的前景图片。
     *
     * @param selectItems
     */
    public final void setImageBackground(int selectItems) {
        // Only the dot at selectItems gets the selected drawable and all others are reset; an
        // index outside 0 to length-1 leaves every dot unselected.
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
        if (mSListener != null) {
            // appsum counts stored slots: the loop checks app1 to app(appsum-1), and after any
            // add, slot app(appsum) holds the placeholder more.
            Integer appsum = PreferencesUtil.getPreferences("user_share_app_list", "appsum", 0);
            boolean flag = false;
            // A match stops the scan and shows the already-added toast instead of saving.
            for (Integer i = 1; i < appsum; i++) {
                if ((PreferencesUtil.getPreferences("user_share_app_list","app" + i.toString(), "").equals(applicationListItem.getPackageName()))) {
                    ToastUtil.show(R.string.toast_has_app_tips);
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // Worked example with appsum 3: no match in app1 or app2, so app3 gets the
                // package, appsum becomes 4, app4 is set to more and appsum 4 is saved.
                PreferencesUtil.setPreferences("user_share_app_list","app" + appsum.toString(), applicationListItem.getPackageName());
                appsum = appsum + 1;
                PreferencesUtil.setPreferences("user_share_app_list","app" + appsum.toString(), "more");
                PreferencesUtil.setPreferences("user_share_app_list","appsum", appsum);
                // Only a newly stored package reaches the listener, together with the entry's
                // icon.
                mSListener.onSettingIcon(applicationListItem.getPackageName(), applicationListItem.getIcon());
            }
        }
        // Dismisses after every tap, whether the app was added, was already present or no listener
        // is set.
        dismiss();
    }


    public void setOnSettingListener(SettingListener listener){
        mSListener = listener;
    }

    @Override
    public void onStop() {
        // Stopping the dialog sends a null package and icon to the listener, after any real
        // selection from onClickItem.
        mSListener.onSettingIcon(null,null);
        super.onStop();
    }
}
