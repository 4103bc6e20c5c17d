/*
 * Persists three kinds of items in SharedPreferences as sets of JSON strings, with one preference
 * file and key per kind: anchors, detail entries and agreed orders. The public add, get and remove
 * wrappers only choose the file name and key. saveFavorite, loadFavorites and removeFavorite
 * branch on the key to pick the item type: "fas" means anchors, "fds" means details, and any other
 * key means orders. A string set keeps no order, so each stored item carries a serial number.
 * Saving appends the next serial, loading sorts by it, and removal renumbers the remaining items
 * from 1.
 */
package ixrilio.list;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FavoriteStore {

    public static void addFavoriteAnchor(IxmeLinAnchorItem item) {
        saveFavorite(item, "favoriteAnchor", "fas");
    }

    public static void addFavoriteDetail(IxmeLinDetailItem item) {
        saveFavorite(item, "favoriteIxriLio", "fds");
    }

    /**
     * Appends one item, whose serial becomes the current stored count plus one; with three entries
     * stored, the new one gets 4. The key decides the cast, so the item must be of the kind the
     * key stands for, or a ClassCastException is thrown.
     */
    public static void saveFavorite(BaseItem item, String sharedName, String key) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be changed in place. A copy is filled here and
        // written back below.
        Set<String> storedItems = new HashSet<>(sharedPreferences.getStringSet(key, new HashSet<String>()));
        if (storedItems == null) {
            storedItems = new HashSet<>();
        }
        String itemJson = null;
        if (key.equals("fas")) {
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;
            // The anchor is serialized as passed in, so the caller's object keeps the new serial.
            // The other two kinds are copied first, and the caller's object keeps its old serial.
            anchorItem.serial = storedItems.size() + 1;
            itemJson = JSON.toJSONString(anchorItem);
        } else if (key.equals("fds")) {
            IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
            IxmeLinDetailItem detailCopy = new IxmeLinDetailItem(detailItem.serial, detailItem.id, detailItem.title, detailItem.url, detailItem.isFavorite, detailItem.playTime);
            detailCopy.serial = storedItems.size() + 1;
            itemJson = JSON.toJSONString(detailCopy);
        } else {
            ApplyOrderItem orderItem = (ApplyOrderItem) item;
            ApplyOrderItem orderCopy = new ApplyOrderItem(orderItem.id, orderItem.userId, orderItem.orderVpName, orderItem.voiceItems);
            orderCopy.serial = storedItems.size() + 1;
            itemJson = JSON.toJSONString(orderCopy);
        }
        System.out.println(itemJson);
        // Entries are distinct only as whole JSON strings. Adding the same item twice gives it a
        // different serial each time, so both copies are stored.
        storedItems.add(itemJson);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        // A null value removes the key. The full set, including the new entry, is then put on the
        // same editor and applied asynchronously.
        edit.putStringSet(key, null);
        edit.apply();
        edit.putStringSet(key, storedItems);
        edit.apply();
    }

    public static void addAgreedOrder(ApplyOrderItem item) {
        saveFavorite(item, "agreeOrder", "aosk");
    }

    public static ArrayList<IxmeLinAnchorItem> getFavoriteAnchors() {
        return (ArrayList<IxmeLinAnchorItem>) loadFavorites("favoriteAnchor", "fas");
    }

    public static ArrayList<IxmeLinDetailItem> getFavoriteDetails() {
        return (ArrayList<IxmeLinDetailItem>) loadFavorites("favoriteIxriLio", "fds");
    }

    /**
     * Reads the set stored under the key and rebuilds typed items, sorted by ascending serial. It
     * returns null when the key has never been written and an empty list when the stored set is
     * empty. The public getters cast the result, so each must pass the key that matches its
     * element type.
     */
    public static ArrayList<? extends BaseItem> loadFavorites(String sharedName, String key) {
        ArrayList items = null;
        if (key.equals("fas")) {
            items = new ArrayList<IxmeLinAnchorItem>();
            SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(sharedName, Context.MODE_PRIVATE);

            // The returned set is only iterated here and is not modified.
            Set<String> storedItems = sharedPreferences.getStringSet(key, null);
            if (storedItems == null) {
                return null;
            }

            Iterator<String> iterator = storedItems.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                IxmeLinAnchorItem anchorItem = JSON.parseObject(item, IxmeLinAnchorItem.class);
                items.add(anchorItem);
            }

            // Sorting restores insertion order, which the set does not keep. Items with equal
            // serials compare as 0 and stay in whatever order the set returned them.
            Collections.sort(items, new Comparator<IxmeLinAnchorItem>() {
                @Override
                public int compare(IxmeLinAnchorItem o1, IxmeLinAnchorItem o2) {
                    if (o1.serial < o2.serial) return -1;
                    if (o1.serial == o2.serial) return 0;
                    return 1;
                }
            });


        } else if (key.equals("fds")) {
            items = new ArrayList<IxmeLinDetailItem>();
            SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(sharedName, Context.MODE_PRIVATE);

            Set<String> storedItems = sharedPreferences.getStringSet(key, null);
            if (storedItems == null) {
                return null;
            }

            Iterator<String> iterator = storedItems.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();

                IxmeLinDetailItem detailItem = JSON.parseObject(item, IxmeLinDetailItem.class);
                items.add(detailItem);
            }

            Collections.sort(items, new Comparator<IxmeLinDetailItem>() {
                @Override
                public int compare(IxmeLinDetailItem o1, IxmeLinDetailItem o2) {
                    if (o1.serial < o2.serial) return -1;
                    if (o1.serial == o2.serial) return 0;
                    return 1;
                }
            });
        } else {
            // Any key other than the two above is read as orders.
            items = new ArrayList<ApplyOrderItem>();
            SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(sharedName, Context.MODE_PRIVATE);

            Set<String> storedItems = sharedPreferences.getStringSet(key, null);
            if (storedItems == null) {
                return null;
            }

            Iterator<String> iterator = storedItems.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                ApplyOrderItem orderItem = JSON.parseObject(item, ApplyOrderItem.class);
                items.add(orderItem);
            }

            Collections.sort(items, new Comparator<ApplyOrderItem>() {
                @Override
                public int compare(ApplyOrderItem o1, ApplyOrderItem o2) {
                    if (o1.serial < o2.serial) return -1;
                    if (o1.serial == o2.serial) return 0;
                    return 1;
                }
            });
        }

        return items;
    }

    public static ArrayList<ApplyOrderItem> getAgreedOrders() {
        return (ArrayList<ApplyOrderItem>) loadFavorites("agreeOrder", "aosk");
    }

    /**
     * 判断当前订单是否已经被同意，若没有同意返回false，否则返回true；
     */
    public static boolean isAgreedOrder(ApplyOrderItem item) {
        // Loads and parses the whole stored order list on every call. An order counts as agreed
        // when any stored order has the same id.
        ArrayList<ApplyOrderItem> agreedOrders = getAgreedOrders();
        if (agreedOrders == null || agreedOrders.size() <= 0) {
            return false;
        }
        boolean isAgreed = false;
        for (int i = 0; i < agreedOrders.size(); i++) {
            if (agreedOrders.get(i).id == item.id) {
                isAgreed = true;
                break;
            }
        }

        return isAgreed;
    }

    public static void removeFavoriteAnchor(IxmeLinAnchorItem item) {
        removeFavorite(item, "favoriteAnchor", "fas");
    }

    public static void removeFavoriteDetail(IxmeLinDetailItem item) {
        removeFavorite(item, "favoriteIxriLio", "fds");
    }

    /**
     * Rewrites the stored set without any entry whose id equals the given item's id, and renumbers
     * the remaining entries in sorted order. If the stored serials are 1, 2 and 3 and the second
     * entry is removed, the other two are saved with serials 1 and 2. Nothing is written when the
     * key has no stored set.
     */
    public static void removeFavorite(BaseItem item, String sharedName, String key) {
        SharedPreferences sharedPreferences = BaseApplication.getInstance().getSharedPreferences(sharedName, Context.MODE_PRIVATE);
        Set<String> set = new HashSet<String>();
        ArrayList<BaseItem> items = new ArrayList<BaseItem>();
        if (key.equals("fas")) {
            items = (ArrayList<BaseItem>) loadFavorites(sharedName, key);
            IxmeLinAnchorItem anchorItem = (IxmeLinAnchorItem) item;
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                IxmeLinAnchorItem anchor = (IxmeLinAnchorItem) items.get(i);
                if (anchor.id != anchorItem.id) {
                    // Each kept item gets a new serial, so its JSON differs from every earlier
                    // string and set.size() grows by one per kept item, giving 1, 2, 3 and so on.
                    anchor.serial = set.size() + 1;
                    System.out.println("serial: " + anchor.serial + " title: " + anchor.title);
                    set.add(JSON.toJSONString(anchor));
                }
            }
        } else if (key.equals("fds")) {
            items = (ArrayList<BaseItem>) loadFavorites(sharedName, key);
            IxmeLinDetailItem detailItem = (IxmeLinDetailItem) item;
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                IxmeLinDetailItem detail = (IxmeLinDetailItem) items.get(i);
                if (detail.id != detailItem.id) {
                    detail.serial = set.size() + 1;
                    System.out.println("serial: " + detail.serial + " title: " + detail.title);
                    set.add(JSON.toJSONString(detail));
                }
            }
        } else {
            // Any key other than the two above is handled as orders, as in loadFavorites.
            items = (ArrayList<BaseItem>) loadFavorites(sharedName, key);
            ApplyOrderItem orderItem = (ApplyOrderItem) item;
            if (items == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                ApplyOrderItem order = (ApplyOrderItem) items.get(i);
                if (order.id != orderItem.id) {
                    order.serial = set.size() + 1;
                    System.out.println("serial: " + order.serial + " title: " + order.orderVpName);
                    set.add(JSON.toJSONString(order));
                }
            }
        }


        SharedPreferences.Editor edit = sharedPreferences.edit();
        // This is the same clear-then-write sequence as in saveFavorite, but the final write uses
        // commit, which writes synchronously.
        edit.putStringSet(key, null);
        edit.apply();
        edit.putStringSet(key, set);
        edit.commit();
    }

}
