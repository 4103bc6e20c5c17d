/*
 * Persists anchor, detail and order favorites in SharedPreferences as Gson JSON strings. Small
 * per-kind wrappers delegate to generic add, list and remove methods, and these branch on the key.
 * Adding stamps an entry with a serial one past the current set size. Listing parses every string
 * back and sorts by serial. Removing rebuilds the whole set without the matching id and renumbers
 * from 1. Nothing is cached in the class, so every call reads the stored state fresh.
 */
package com.mivivel.business.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.GsonUtils;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Favorites are stored as sets of JSON strings in SharedPreferences, one preferences file and key
 * per kind: "favoriteAnchor"/"fas", "favoriteIxriLio"/"fds", "agreeOrder"/"aosk". Order is
 * kept by each item's serial, since the set itself has no order.
 */
public class FavoriteManager {

    /**
     * 添加到收藏集合：keyType = "fas"
     * favoriteAnchor
     *
     * @param item
     */
    public static void addAnchorItemToFavorite(IxmeLinAnchorItem item) {
        addItemToFavoriteSet(item, "favoriteAnchor", "fas");
    }

    /**
     * 添加到收藏集合：keyType = "fds"
     * favoriteIxriLio
     *
     * @param item
     */
    public static void addDetailItemToFavorite(IxmeLinDetailItem item) {
        addItemToFavoriteSet(item, "favoriteIxriLio", "fds");
    }

    public static void addOrderItemToFavorite(ApplyOrderItem item) {
        addItemToFavoriteSet(item, "agreeOrder", "aosk");
    }

    /**
     * 添加对象到指定集合
     *
     * @param item
     * @param sharedPreName
     * @param keyType
     */
    public static void addItemToFavoriteSet(BaseItem item, String sharedPreName, String keyType) {
        String json;
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified in place, so a copy is edited here.
        // The copy is then written back in place of the stored set.
        Set<String> set = new HashSet<>(sp.getStringSet(keyType, new HashSet<String>()));
        if (set == null) {
            set = new HashSet<>();
        }
        // The key alone picks the branch and the cast, so item must be the kind that matches
        // keyType; any key other than "fas" or "fds" is treated as an order item.
        if (keyType.equals("fas")) {
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;
            // The caller's anchor object itself takes the new serial, e.g. with two stored entries
            // it becomes 3; the detail and order branches stamp a copy instead, leaving the
            // caller's serial unchanged.
            anchorItem.serial = set.size() + 1;
            json = GsonUtils.toJson(anchorItem);
        } else {
            if (keyType.equals("fds")) {
                IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
                // Only the values passed to this constructor carry over into the stored copy.
                IxmeLinDetailItem item1 = new IxmeLinDetailItem(detailItem.serial, detailItem.id, detailItem.title, detailItem.url, detailItem.isFavorite, detailItem.playTime);
                item1.serial = set.size() + 1;
                json = GsonUtils.toJson(item1);
            } else {
                ApplyOrderItem orderItem = (ApplyOrderItem) item;
                ApplyOrderItem item1 = new ApplyOrderItem(orderItem.id, orderItem.userId, orderItem.orderVpName, orderItem.voiceItems);
                item1.serial = set.size() + 1;
                json = GsonUtils.toJson(item1);
            }
        }

        System.out.println(json);
        // A set drops only identical strings, and the serial differs on each add. Adding an item
        // that is already stored therefore keeps the old entry and adds a second one with a higher
        // serial.
        set.add(json);
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(keyType, null);
        editor.apply();
        editor.putStringSet(keyType, set);
        editor.apply();
    }

    /**
     * The cast relies on getFavoriteList building an ArrayList of the matching element type for
     * this key; the result is null when the key has never been written.
     */
    public static ArrayList<IxmeLinAnchorItem> getAnchorItemList() {
        return (ArrayList<IxmeLinAnchorItem>) getFavoriteList("favoriteAnchor", "fas");
    }

    public static ArrayList<IxmeLinDetailItem> getDetailItemList() {
        return (ArrayList<IxmeLinDetailItem>) getFavoriteList("favoriteIxriLio", "fds");
    }

    public static ArrayList<ApplyOrderItem> getOrderItemList() {
        return (ArrayList<ApplyOrderItem>) getFavoriteList("agreeOrder", "aosk");
    }

    /**
     * Reads the set under keyType, parses each string into the class for that key, and sorts
     * ascending by serial, so the set's lack of order does not matter. It returns null only when
     * the key is absent. Once a set has been written, even an empty one after the last removal,
     * the result is a list, possibly empty.
     */
    public static ArrayList<? extends BaseItem> getFavoriteList(String sharedPreName, String keyType) {
        Set<String> set;
        ArrayList<? extends BaseItem> list = null;
        if (keyType.equals("fas")) {
            list = new ArrayList<IxmeLinAnchorItem>();
            SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
            set = sp.getStringSet(keyType, null);
            if (set == null) {
                return null;
            }
            for (String s : set) {
                IxmeLinAnchorItem item = GsonUtils.fromJson(s, IxmeLinAnchorItem.class);
                ((ArrayList<IxmeLinAnchorItem>) list).add(item);
            }

            Collections.sort(((ArrayList<IxmeLinAnchorItem>) list), new Comparator<IxmeLinAnchorItem>() {
                @Override
                public int compare(IxmeLinAnchorItem ixmeLinDetailItem, IxmeLinAnchorItem t1) {
                    // Three-way compare on serial, the same ordering as Integer.compare; entries
                    // with equal serials keep their relative order because Collections.sort is
                    // stable.
                    return ixmeLinDetailItem.serial < t1.serial ? -1 : (ixmeLinDetailItem.serial == t1.serial ? 0 : 1);
                }
            });
            return list;

        } else {
            if (keyType.equals("fds")) {
                list = new ArrayList<IxmeLinDetailItem>();
                SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
                set = sp.getStringSet(keyType, null);
                if (set == null) {
                    return null;
                }
                for (String s : set) {
                    IxmeLinDetailItem item = GsonUtils.fromJson(s, IxmeLinDetailItem.class);
                    ((ArrayList<IxmeLinDetailItem>) list).add(item);
                }

                Collections.sort(((ArrayList<IxmeLinDetailItem>) list), new Comparator<IxmeLinDetailItem>() {
                    @Override
                    public int compare(IxmeLinDetailItem ixmeLinDetailItem, IxmeLinDetailItem t1) {
                        return ixmeLinDetailItem.serial < t1.serial ? -1 : (ixmeLinDetailItem.serial == t1.serial ? 0 : 1);
                    }
                });
                return list;
            } else {
                // Any key other than "fas" and "fds" is parsed as ApplyOrderItem.
                list = new ArrayList<ApplyOrderItem>();
                SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
                set = sp.getStringSet(keyType, null);
                if (set == null) {
                    return null;
                }
                for (String s : set) {
                    ApplyOrderItem item = GsonUtils.fromJson(s, ApplyOrderItem.class);
                    ((ArrayList<ApplyOrderItem>) list).add(item);
                }

                Collections.sort(((ArrayList<ApplyOrderItem>) list), new Comparator<ApplyOrderItem>() {
                    @Override
                    public int compare(ApplyOrderItem orderItem, ApplyOrderItem t1) {
                        return orderItem.serial < t1.serial ? -1 : (orderItem.serial == t1.serial ? 0 : 1);
                    }
                });
                return list;
            }
        }
    }

    public static void removeAnchorItemFromFavorite(IxmeLinAnchorItem item) {
        removeItemFromFavoriteSet(item, "favoriteAnchor", "fas");
    }

    public static void removeDetailItemFromFavorite(IxmeLinDetailItem item) {
        removeItemFromFavoriteSet(item, "favoriteIxriLio", "fds");
    }

    /**
     * 从收藏集合移除对象
     *
     * @param item
     * @param sharedPreName
     * @param keyType
     */
    public static void removeItemFromFavoriteSet(BaseItem item, String sharedPreName, String keyType) {

        // The set is rebuilt from the sorted list rather than by deleting one string, because the
        // stored JSON of the target may carry a different serial than the item passed in; matching
        // is by id only.
        SharedPreferences sp = MainApplication.getInstance().getSharedPreferences(sharedPreName, Context.MODE_PRIVATE);
        // The new set is filled in serial order, so set.size() + 1 renumbers the survivors from 1
        // without gaps: stored serials 1, 2, 3 with the middle id removed become 1 and 2.
        Set<String> set = new HashSet<>();

        List<String> jsonList = new ArrayList<>();
        if (keyType.equals("fas")) {
            ArrayList<IxmeLinAnchorItem> list = (ArrayList<IxmeLinAnchorItem>) getFavoriteList(sharedPreName, keyType);
            IxmeLinAnchorItem item1 = (IxmeLinAnchorItem) item;
            // Nothing has ever been stored under this key, so there is nothing to remove and
            // nothing is written.
            if (list == null) {
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                IxmeLinAnchorItem item2 = list.get(i);
                // Every entry with the removed id is skipped, so duplicates left by repeated adds
                // all go at once.
                if (item2.id != item1.id) {
                    item2.serial = set.size() + 1;
                    System.out.println("serial: " + item2.serial + " title: " + item2.title);
                    set.add(GsonUtils.toJson(item2));
                }
            }
        } else {
            if (keyType.equals("fds")) {
                ArrayList<IxmeLinDetailItem> list = (ArrayList<IxmeLinDetailItem>) getFavoriteList(sharedPreName, keyType);
                IxmeLinDetailItem item1 = (IxmeLinDetailItem) item;

                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    IxmeLinDetailItem item2 = list.get(i);
                    if (item2.id != item1.id) {
                        item2.serial = set.size() + 1;
                        System.out.println("serial: " + item2.serial + " title: " + item2.title);
                        set.add(GsonUtils.toJson(item2));
                    }
                }
            } else {
                ArrayList<ApplyOrderItem> list = (ArrayList<ApplyOrderItem>) getFavoriteList(sharedPreName, keyType);
                ApplyOrderItem item1 = (ApplyOrderItem) item;

                if (list == null) {
                    return;
                }
                for (int i = 0; i < list.size(); i++) {
                    ApplyOrderItem item2 = list.get(i);
                    if (item2.id != item1.id) {
                        item2.serial = set.size() + 1;
                        System.out.println("serial: " + item2.serial + " title: " + item2.orderVpName);
                        set.add(GsonUtils.toJson(item2));
                    }
                }
            }
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet(keyType, null);
        editor.apply();
        editor.putStringSet(keyType, set);
        // Unlike the add path, this write ends with commit, which persists synchronously before
        // returning.
        editor.commit();
    }

    /**
     * Scans the stored order list for an equal id; false when no order has been stored or the list
     * is empty.
     */
    public static boolean judgeOrderItemSaved(ApplyOrderItem orderItem) {
        boolean isSaved = false;
        ArrayList<ApplyOrderItem> list = getOrderItemList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == orderItem.id) {
                    isSaved = true;
                    break;
                }
            }
        }
        return isSaved;
    }
}
