/*
 * Bottom sheet for sending a recorded voice file through another app. It lists two fixed apps, the
 * user's saved apps in reverse order, and a final "more" entry, paged ten to a grid in a ViewPager
 * with dot indicators. Picking "more" opens ApplicationListActivity with the file path, subject to
 * the ad rule; picking an app either shows TutorialDialog or starts the automatic send at once.
 * The path and activity are static fields, so every instance shares them.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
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

import com.mivivel.MainApplication;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.applicationinfo.ApplicationListActivity;
import com.mivivel.business.autosend.AutoSendService;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.applicationinfo.ApplicationAddedListAdapter;
import com.mivivel.business.applicationinfo.ApplicationListItem;
import com.mivivel.business.applicationinfo.ApplicationListPresent;
import com.mivivel.business.applicationinfo.ViewPagerAdapter;
import com.blankj.utilcode.util.ScreenUtils;
import app.common.UiUtils;
import com.mivivel.utils.PackageUtil;
import app.service.CacheUtil;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareVoiceDialog extends BaseDialog
        implements View.OnClickListener, ViewPager.OnPageChangeListener, ApplicationAddedListAdapter.OnApplicationAddedListListener {
    public ViewPager pager;
    public ImageView[] pageIndicators;
    public ViewGroup indicatorContainer;
    public int pageCount;
    public ArrayList<ApplicationListItem> apps;
    public List<View> pages;
    public int pageSize = 10;
    /**
     * Static and set only by the two-argument constructor, so the one-argument constructor keeps
     * whatever path an earlier instance stored, or null.
     */
    public static String audioPath;
    public static Activity activity;

    public ShareVoiceDialog(@NonNull Activity ctx) {
        super(ctx);
    }

    public ShareVoiceDialog(@NonNull Activity ctx, String inputAudioName) {
        super(ctx);
        audioPath=inputAudioName;
        activity=ctx;
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override public void onClickItem(int position, ApplicationListItem app) {
        // The "more" entry is recognised by its display name, matching the label loadApps gives
        // it; its package name is null, so it cannot be told apart by package.
        if(app.getName().equals(UiUtils.getStringById(R.string.application_for_more_name))){
            if(AdManager.getInstance().isNeedShowAD()){
               // Users who get ads may open the list only while no share apps are saved; any saved
               // list shows the limit toast. Users without ads always go to the list.
               if(Objects.isNull(ApplicationListPresent.getApplicationList())){
                   // The list screen receives the audio file under the "audioFile" extra.
                   Intent intent = new Intent();
                   Bundle bundle = new Bundle();
                   bundle.putString("audioFile",audioPath);
                   intent.putExtras(bundle);
                   intent.setClass(getContext(), ApplicationListActivity.class);
                   getContext().startActivity(intent);
                   dismiss();
               }else{
                   ToastHelper.showToastRes(R.string.toast_add_limit_tips);
               }
            }else{
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("audioFile",audioPath);
                intent.putExtras(bundle);
                intent.setClass(getContext(), ApplicationListActivity.class);
                getContext().startActivity(intent);
                dismiss();
            }

        }else{
            // Until the user ticks "don't show again", the tutorial dialog is shown in place of
            // sending; it receives the package and path.
            if(!CacheUtil.isNoLongerNotice()){
                // The tutorial dialog is built on BaseDialog.getActivity() rather than on this
                // dialog's context, and this dialog is dismissed right after showing it.
                TutorialDialog tutorialDialog = new TutorialDialog(BaseDialog.getActivity(), true, app.getPackageName(), audioPath);
                tutorialDialog.show();
            } else {
                startAutoSend(app.getPackageName(), audioPath);
            }
            dismiss();
        }
    }

    /**
     * Static, so it needs no dialog instance. It shows a toast, switches to the target package
     * through PackageUtil, then starts AutoSendService with the path under the "filepath" extra,
     * using the application's base context.
     */
    public static void startAutoSend(String packageName, String path) {
        ToastHelper.showToastRes(R.string.toast_louder_tips);
        PackageUtil.gotoPackgae(packageName);
        Intent myIntent = new Intent(MainApplication.getInstance().getBaseContext(), AutoSendService.class);
        Bundle bundle = new Bundle();
        bundle.putString("filepath", path);
        myIntent.putExtras(bundle);
        BaseApplication.getInstance().startService(myIntent);
    }

    /**
     * Builds the pages after loadApps. pageCount is the ceiling of the entry count over pageSize:
     * with 2 fixed apps, 12 saved ones and the "more" entry, 15 entries make 2 pages, the second
     * holding 5. Each GridView adapter gets the whole list with its page index and the page size.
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
                    new ApplicationAddedListAdapter(getContext(), apps, i, pageSize, ShareVoiceDialog.this));
            pages.add(gridView);
        }

        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(pages);
        pager.setAdapter(pagerAdapter);

        // One dot per page, the first drawn selected because the pager opens on page 0;
        // onPageSelected moves the selection.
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
        pager.addOnPageChangeListener(ShareVoiceDialog.this);
    }

    public final void findViews() {
        pager = findViewById(R.id.view_pager);
        indicatorContainer = findViewById(R.id.page_points);
    }

    /**
     * Entry order is fixed: the two built-in apps, then the saved apps from last to first, then
     * the "more" entry. That entry must stay last and use the same string that onClickItem checks.
     */
    public final void loadApps() throws PackageManager.NameNotFoundException {
        apps = new ArrayList<>();
        apps.add(new ApplicationListItem("com.tencent.mobileqq", "QQ", getContext().getDrawable(R.drawable.share_voice_qq)));
        apps.add(new ApplicationListItem("com.tencent.mm", StringUtils.getString(R.string.wechat), getContext().getDrawable(R.drawable.share_voice_weixin)));
        List<ApplicationListItem> newApps = new ArrayList<>();
        List<ApplicationListItem> userChooseApps=ApplicationListPresent.getApplicationList();
        if(userChooseApps != null){
            // Each saved item gets its icon reloaded by package name every time the sheet opens;
            // setIcon is called on the items returned by getApplicationList before they are added
            // to apps.
            for (int i = userChooseApps.size() - 1; i >= 0 ; i--) {
                System.out.println(i);
                userChooseApps.get(i).setIcon(ApplicationListPresent.getAppIconByPackageName(getContext(), userChooseApps.get(i).getPackageName()));
                apps.add(userChooseApps.get(i));
            }
        }
        apps.add(new ApplicationListItem(null, UiUtils.getStringById(R.string.application_for_more_name), getContext().getDrawable(R.drawable.dialog_share_add)));
    }


    /**
     * Marks the dot at position as selected and all others as plain; needs pageIndicators from
     * populateGrid.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext())
                .inflate(R.layout.dialog_share_app_voice, null);
        setContentView(v);
        setCancelable(true);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // 宽度
        layoutParams.width = ScreenUtils.getScreenWidth() - 20;
        // Margins of 10 on each side match the 20 taken from the screen width.
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        v.setLayoutParams(layoutParams);
        //设置dialog的位置在底部
        getWindow().setGravity(Gravity.BOTTOM);
        // If building the grid fails, the exception is only printed and the sheet shows without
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
