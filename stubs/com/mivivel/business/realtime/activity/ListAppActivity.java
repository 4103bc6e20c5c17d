// Stand-in for the virtual core's app picker: lists the device's launchable apps; the one picked is installed into the core's record (no guest runs).
package com.mivivel.business.realtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mivivel.business.realtime.model.AppInfoLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.business.launcher.model.AppUpdater;

public class ListAppActivity extends Activity {

    public static void gotoListApp(Activity activity) {
        activity.startActivity(new Intent(activity, ListAppActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> labels = new ArrayList<>();
        List<AppInfoLite> apps = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            labels.add(String.valueOf(info.loadLabel(pm)));
            apps.add(new AppInfoLite(info.activityInfo.packageName, info.activityInfo.applicationInfo.sourceDir, true, false));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppUpdater.startUpdate(this, Collections.singletonList(apps.get(position)));
            finish();
        });
        setContentView(list);
    }
}
