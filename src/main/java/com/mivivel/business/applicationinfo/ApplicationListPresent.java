/*
 * Stores the applications the user has added as JSON strings in a string set under key "aas" in
 * the private "applicationinfo" preferences. Adding gives each item a serial one above the current
 * set size. Reading parses every string back and sorts by serial in descending order, so the
 * latest addition comes first. isAddedList builds on that read, and the icon lookup asks the
 * PackageManager directly.
 */
package com.mivivel.business.applicationinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.base.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ApplicationListPresent {

    /**
     * 添加应用到已添加列表
     */
    public static void addItemToApplicationSet(ApplicationListItem item){
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("applicationinfo", Context.MODE_PRIVATE);
        Set<String> stringSet = sp.getStringSet("aas", null);
        if(stringSet==null){
            stringSet=new HashSet<>();
        }
        // Clearing the icon keeps the Drawable out of the JSON. It also changes the caller's item,
        // so its icon is null after this call.
        item.setIcon(null);
        // If the set already holds 3 entries, the new item gets serial 4.
        item.serial=stringSet.size()+1;
        String itemJson=  GsonUtils.toJson(item);
        System.out.println(itemJson);
        stringSet.add(itemJson);
        SharedPreferences.Editor edit = sp.edit();
        // The key is removed before the set is stored again. This makes the edit a real change
        // even when stringSet is the same instance the preferences returned.
        edit.putStringSet("aas",null);
        edit.apply();
        edit.putStringSet("aas",stringSet);
        edit.apply();
    }

    public static ArrayList<ApplicationListItem> getApplicationList(){
        ArrayList<ApplicationListItem> list=new ArrayList<>();
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("applicationinfo", Context.MODE_PRIVATE);
        Set<String> stringSet = sp.getStringSet("aas", null);
        if(stringSet==null){
            // Returns null instead of an empty list when nothing was ever saved, so callers must
            // check for null, as isAddedList does.
            return null;
        }
        Iterator<String> it=stringSet.iterator();
        while (it.hasNext()){
            String temp=it.next();
            ApplicationListItem item=GsonUtils.fromJson(temp,ApplicationListItem.class);
            list.add(item);
        }

        Collections.sort(list, new Comparator<ApplicationListItem>() {
            @Override
            public int compare(ApplicationListItem item1, ApplicationListItem item2) {
                // Sorts by serial in descending order, so an item with serial 5 comes before one
                // with serial 2, and equal serials count as equal.
                return item1.serial>item2.serial?-1:item1.serial==item2.serial?0:1;
            }
        });
        return list;
    }

    public static boolean isAddedList(String packageName){
        ArrayList<ApplicationListItem> list=getApplicationList();
        if(list==null){
            return false;
        }else {
           for (int i=0;i<list.size();i++){
                // packageName must not be null, since equals is called on it.
                if(packageName.equals(list.get(i).getPackageName())){
                    return true;
                }
           }
           return false;
        }
    }

    /**
     * Throws NameNotFoundException when no installed package has this name. Flags 0 requests no
     * extra package details.
     */
    public static Drawable getAppIconByPackageName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info = packageManager.getPackageInfo(packageName, 0);
        return info.applicationInfo.loadIcon(packageManager);
    }
}
