/*
 * Stores one ConfigItem as a JSON string inside a single-element string set under one key of a
 * private preferences file, or clears that key when given null.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.base.BaseApplication;
import com.mivivel.data.items.ConfigItem;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;
import java.util.Set;

public class ConfigStore {
    public static void saveConfigItem(ConfigItem item){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("configInfo", Context.MODE_PRIVATE);
        Set<String> set= null ;
        SharedPreferences.Editor editor = sp.edit();
        // A null item removes the stored key, since putStringSet with a null value acts as remove.
        if (item == null) {
            editor.putStringSet("cisk",null);
            editor.apply();
            return;
        }
        set = new HashSet<>();

        String itemJsonStr= JSON.toJSONString(item);

        //将json字符串存入set集合中
        set.add(itemJsonStr);
        editor.putStringSet("cisk",null);
        editor.apply();
        editor.putStringSet("cisk",set);
        editor.apply();
    }
}
