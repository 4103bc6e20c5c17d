/*
 * Saves one ConfigItem as a JSON string inside a string set under key "cisk" in the private
 * "configInfo" preferences. A null item removes the key instead.
 */
package com.mivivel.data.items;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

public class ConfigItemManager {


    /**
     * 存储配置
     */
    public static void saveConfigItem(ConfigItem configItem) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences("configInfo",
                Context.MODE_PRIVATE);

        Set<String> set = new HashSet<>();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (configItem == null)
        {
            editor.putStringSet("cisk", null);
            editor.apply();
            return;
        }
        // The set holds only this one JSON string, so each save replaces whatever item was stored
        // before rather than adding to it.
        set.add(GsonUtils.toJson(configItem));
        editor.putStringSet("cisk", null);
        editor.apply();
        editor.putStringSet("cisk", set);
        editor.apply();
    }
}
