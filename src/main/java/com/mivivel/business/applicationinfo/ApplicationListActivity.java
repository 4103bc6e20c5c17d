/*
 * Lets the user pick installed non-system apps from a list and add them to the stored selection
 * kept through static ApplicationListPresent methods (each add is stored at once), then opens the
 * share dialog for the audio file passed in the launching intent. onCreate fills applicationItems
 * before building the adapter, and each tap runs the selection rules in onItemClick. Both the
 * toolbar back button and Back show a new ShareVoiceDialog for audioFileName.
 */
package com.mivivel.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import app.dialog.ShareVoiceDialog;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once by loadInstalledApps and handed to the adapter; list view positions index into
     * it through that adapter.
     */
    public ArrayList<ApplicationListItem> applicationItems = new ArrayList<>();

        public ListView applicationListView;

    public String audioFileName;
    public ShareVoiceDialog exportDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_list);
        setLeftButton(R.drawable.nav_back);
        setTopTitle("选择应用");

        // Loading runs before the adapter is created, so the list view starts with every
        // non-system app already in applicationItems.
        loadInstalledApps();

        applicationListView = findViewById(R.id.lv_application_list);
        ApplicationListAdapter adapter = new ApplicationListAdapter(applicationItems,R.layout.item_application);
        applicationListView.setAdapter(adapter);
        applicationListView.setOnItemClickListener(this);

        // The key "audioFile" must be present in the intent extras; the value read here is what
        // both export-dialog paths pass on.
        audioFileName = getIntent().getExtras().getString("audioFile");

    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);

        // A fresh dialog is built on each click, so no dialog object from an earlier click is
        // reused.
        exportDialog = new ShareVoiceDialog(ShareVoiceDialog.activity,audioFileName);
        exportDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back shows the export dialog instead of running the default back handling from the
        // superclass.

        exportDialog = new ShareVoiceDialog(ShareVoiceDialog.activity,audioFileName);
        exportDialog.show();
    }

    /**
     * 获取手机中安装的第三方软件信息
     */
    public final void loadInstalledApps() {
        // Flag 0 asks for basic package info only; labels and icons are loaded separately from
        // each ApplicationInfo.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            // The bitwise test keeps only apps without FLAG_SYSTEM, so preinstalled system
            // packages never appear in the list.
            if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) == 0) {
                ApplicationListItem applicationListItem = new ApplicationListItem(packageInfo.packageName
                        , packageInfo.applicationInfo.loadLabel(getPackageManager()).toString()
                        , packageInfo.applicationInfo.loadIcon(getPackageManager()));
                applicationItems.add(applicationListItem);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        ApplicationListItem application = (ApplicationListItem) parent.getAdapter().getItem(position);
        // Checks run in order: two fixed labels are refused as already included, then a package
        // name already selected, then the limit. A free user with one app already selected gets
        // the one-app message, while a non-free user can keep adding.
        if (application.getName().equals("QQ") || application.getName().equals("微信")) {
            ToastUtil.show("该项目已默认添加");
        } else if (ApplicationListPresent.isAddedList(application.getPackageName())) {
            ToastUtil.show("该项目已经添加了");
        } else if(ApplicationListPresent.getApplicationList()==null
                ||!AdManager.getInstance().isNeedShowAD()) {
            ApplicationListPresent.addItemToApplicationSet(application);
            ToastUtil.show("添加成功!");
        }else{
            ToastUtil.show("非会员只能添加一个。");
        }
    }
}
