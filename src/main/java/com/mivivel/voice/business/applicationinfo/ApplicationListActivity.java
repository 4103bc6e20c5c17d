/*
 * Lets the user pick installed non-system apps from a list and add them to a shared selection kept
 * through static ApplicationSelector methods, then opens an export dialog for the audio file
 * passed in the launching intent. onCreate fills applicationItems before building the adapter, and
 * each tap runs the selection rules in onItemClick. Both the toolbar click and Back call
 * commitSelection and then show a new ExportDialog for audioFileName.
 */
package com.mivivel.voice.business.applicationinfo;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import c.f.a.p.a;
import com.voice.lib.dialog.ExportDialog;
import com.voice.lib.module.ad.AdController;
import com.voice.lib.module.application.ApplicationListAdapter;
import com.voice.lib.module.application.ApplicationListItem;
import com.voice.lib.module.application.ApplicationSelector;
import com.voice.lib.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ApplicationListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled once by loadInstalledApps and handed to the adapter; list view positions index into
     * it through that adapter.
     */
    public ArrayList<ApplicationListItem> applicationItems = new ArrayList<>();

    public ApplicationSelector applicationSelector = new ApplicationSelector();
    public ListView applicationListView;

    public String audioFileName;
    public ExportDialog exportDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_application_list);
        setBackIcon(R.drawable.nav_back);
        setToolbarTitle("选择应用");

        // Loading runs before the adapter is created, so the list view starts with every
        // non-system app already in applicationItems.
        initView();
        loadInstalledApps();

        applicationListView = (ListView) findViewById(R.id.lv_application_list);
        ApplicationListAdapter adapter = new ApplicationListAdapter(applicationItems,R.layout.item_application);
        applicationListView.setAdapter(adapter);
        applicationListView.setOnItemClickListener(this);

        // The key "audioFile" must be present in the intent extras; the value read here is what
        // both export-dialog paths pass on.
        audioFileName = getIntent().getExtras().getString("audioFile");

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        commitSelection();

        // A fresh dialog is built on each click, so no dialog object from an earlier click is
        // reused.
        exportDialog = new ExportDialog(ExportDialog.owner,audioFileName);
        exportDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back shows the export dialog instead of running the default back handling from the
        // superclass.
        commitSelection();

        exportDialog = new ExportDialog(ExportDialog.owner,audioFileName);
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
        a.a(parent, view, position, id);
        ApplicationListItem application = (ApplicationListItem) parent.getAdapter().getItem(position);
        // Checks run in order: two fixed labels are refused as already included, then a package
        // name already selected, then the limit. A free user with one app already selected gets
        // the one-app message, while a non-free user can keep adding.
        if (application.getAppName().equals("QQ") || application.getAppName().equals("微信")) {
            ToastUtil.showMessage("该项目已默认添加");
        } else if (ApplicationSelector.contains(application.getPackageName())) {
            ToastUtil.showMessage("该项目已经添加了");
        } else if(ApplicationSelector.getSelectedApplication()==null
                ||!AdController.getInstance().isFreeUser()) {
            ApplicationSelector.add(application);
            ToastUtil.showMessage("添加成功!");
        }else{
            ToastUtil.showMessage("非会员只能添加一个。");
        }
    }
}
