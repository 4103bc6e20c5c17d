// Stand-in for the virtual core's app picker: lists the device's launchable apps; none can be cloned into a virtual core here.
package com.mivivel.business.realtime.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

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
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            labels.add(String.valueOf(info.loadLabel(pm)));
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> finish());
        setContentView(list);
    }
}
