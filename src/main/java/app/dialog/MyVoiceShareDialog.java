/*
 * Bottom sheet that lets the user pick an app to add to a saved list of share targets. It lists
 * two fixed entries followed by the non-system installed packages, skipping the two fixed packages
 * and one more excluded name. The entries are split into grid pages of ten inside a ViewPager with
 * one dot per page. A pick not yet saved is appended to numbered entries in the
 * user_share_app_list preferences and reported to the ShareAppCallback; a repeat only shows a
 * toast.
 */
package app.dialog;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.blankj.utilcode.util.ScreenUtils;
import app.service.CacheUtil;
import app.service.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class MyVoiceShareDialog extends BaseDialog
        implements View.OnClickListener, ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener {
    public ViewPager pager;
    public ImageView[] pageIndicators;
    public ViewGroup indicatorContainer;
    public int pageCount;
    public ArrayList<ApplicationListItem> apps;
    public List<View> pages;
    /**
     * Grid cells per page; pageCount and each page's adapter depend on it.
     */
    public int pageSize = 10;

    /**
     * Receives the chosen package; it must be set through setListener before the dialog stops,
     * since onStop calls it unconditionally.
     */
    public ShareAppCallback listener = null;

    public MyVoiceShareDialog(@NonNull Activity ctx, int themeResId) {
        super(ctx);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override public void onClickItem(int position, ApplicationListItem app) {
        // appsum counts the slots, and slots app1 up to app(appsum-1) are compared with the pick.
        // For example, with appsum 3, app1 and app2 are compared; a new package is written to
        // app3, appsum becomes 4, the marker "more" goes into app4, and 4 is stored.
        if (listener != null) {
            boolean isRepeat=false;
            Integer appsum= CacheUtil.getIntPref("user_share_app_list","appsum",0);
            for (Integer i=1;i<appsum;i++)
            {
                String pkgname=CacheUtil.getStringPref("user_share_app_list","app"+i.toString(),"");
                if(pkgname.equals(app.getPackageName()))
                {
                    isRepeat=true;
                    break;
                }
            }
            if(!isRepeat)
            {
                CacheUtil.putStringPref("user_share_app_list","app"+appsum.toString(),app.getPackageName());
                appsum++;
                // The "more" marker sits in the slot at the new count, just past the last package,
                // outside the range the repeat check scans.
                CacheUtil.putStringPref("user_share_app_list","app"+appsum.toString(),"more");
                CacheUtil.putIntPref("user_share_app_list","appsum",appsum);
                // The listener hears of the pick only when it was added; a repeat leaves the
                // preferences unchanged.
                listener.onShareAppSelected(app.getPackageName(), app.getIcon());
            }
            else
            {
                ToastHelper.showToastRes(R.string.toast_has_app_tips);
            }

        }
        dismiss();
    }

    /**
     * Order matters: views are looked up and apps loaded before pages are built. pageCount is the
     * ceiling of the app count over pageSize, so 23 apps make 3 pages; each GridView adapter gets
     * the whole list plus its page index and the page size.
     */
    public void populateGrid() throws PackageManager.NameNotFoundException {
        findViews();
        loadApps();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        pageCount = (int) Math.ceil(apps.size() * 1.0 / pageSize);
        pages  = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) inflater.inflate(R.layout.dialog_gridview_layout, pager,
                    false);
            gridView.setAdapter(
                    new ApplicationAddedListAdapter(getContext(), apps, i, pageSize, MyVoiceShareDialog.this));
            pages.add(gridView);
        }

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);

        pageIndicators = new ImageView[pageCount];
        for (int i = 0; i < pageIndicators.length; i++) {
            ImageView pointView = new ImageView(getContext());
            if (i == 0) {
                pointView.setBackgroundResource(R.drawable.viewpage_selected_display);
            } else {
                pointView.setBackgroundResource(R.drawable.viewpage_display);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            pageIndicators[i] = pointView;
            indicatorContainer.addView(pointView, layoutParams);
        }
        pager.addOnPageChangeListener(MyVoiceShareDialog.this);
    }

    public final void findViews() {
        pager = findViewById(R.id.myview_pager);
        indicatorContainer = findViewById(R.id.mypage_points);
    }

    public final void loadApps() throws PackageManager.NameNotFoundException {
        apps = new ArrayList<>();
        apps.add(new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        apps.add(new ApplicationListItem("com.tencent.mm", "微信", getContext().getDrawable(R.drawable.share_voice_weixin)));

        List<ApplicationListItem> newApps = new ArrayList<>();
        PackageManager packageManager = getContext().getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            // System apps are filtered out by FLAG_SYSTEM; the two fixed entries lead the list and
            // are not added again from the installed packages.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                if (!packageInfo.packageName.equals("com.tencent.mobileqq") && !packageInfo.packageName.equals("com.tencent.mm") && !packageInfo.packageName.equals("com.putaotec.mvoice")) {
                    ApplicationListItem appInfo = new ApplicationListItem(packageInfo.packageName, packageInfo.applicationInfo.loadLabel(packageManager).toString(), packageInfo.applicationInfo.loadIcon(packageManager));
                    apps.add(appInfo);
                }
            }
        }
    }


    /**
     * Needs pageIndicators filled by populateGrid; the position is a page index from
     * onPageSelected.
     */
    public final void selectIndicator(int position) {
        for (int i = 0; i < pageIndicators.length; i++) {
            if (i == position) {
                pageIndicators[i].setBackgroundResource(
                        R.drawable.viewpage_selected_display);
            } else {
                pageIndicators[i].setBackgroundResource(
                        R.drawable.viewpage_display);
            }
        }
    }

    public void setListener(ShareAppCallback listener) {
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Tells the listener that nothing was picked each time the dialog stops, including after a
     * successful pick, so the receiver sees a selection followed by nulls.
     */
    @Override
    public void onStop() {
        listener.onShareAppSelected(null, null);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_share_app_myvoice, null);
        setContentView(v);
        setCancelable(true);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // 宽度
        layoutParams.width = ScreenUtils.getScreenWidth() - 20;
        // Margins of 10 on each side match the 20 taken off the screen width.
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        v.setLayoutParams(layoutParams);
        //设置dialog的位置在底部
        getWindow().setGravity(Gravity.BOTTOM);
        // A failure while building the grid is only printed, and the sheet stays shown without
        // pages.
        try {
            populateGrid();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        selectIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
