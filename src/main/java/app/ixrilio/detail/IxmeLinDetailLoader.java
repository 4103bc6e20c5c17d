/*
 * Loads a paged voice list for one anchor through NetWork and merges the pages into detailList. It
 * also checks whether the anchor is subscribed and queries or sends its appreciate status. request
 * sends lid, cid and pi, and nextPage and lastPage move pageIndex before calling it. Merged items
 * are kept unique by id, renumbered through updateSerial, and marked as favorites from
 * FavoriteStore. After an empty page allLoaded is set, and further requests only run the callback.
 */
package app.ixrilio.detail;

import android.content.Context;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailItem;
import com.mivivel.business.ixrilio.detail.IxmeLinDetailListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import app.core.base.AppreciateCallback;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.account.AccountManager;
import ixrilio.list.FavoriteStore;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IxmeLinDetailLoader {
    /**
     * Stays null until the first non-empty page arrives.
     */
    public IxmeLinDetailListItem detailList;
    /**
     * Starts at 0 and nextPage increments it before requesting, so the first nextPage call asks
     * for page 1.
     */
    public int pageIndex = 0;
    /**
     * Nothing here resets it, so once it is true every request only calls back.
     */
    public boolean allLoaded = false; // 全部加载完成
    public IxmeLinAnchorItem anchor;

    public IxmeLinDetailLoader(Context context, IxmeLinAnchorItem anchor) {
        this.anchor = anchor;
    }

    /**
     * Returns the live merged list, or null before any page has loaded.
     */
    public ArrayList<IxmeLinDetailItem> getDetailItems() {
        if (detailList == null) {
            return null;
        }
        return detailList.list;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * The anchor counts as subscribed when any favorite anchor in FavoriteStore has the same id.
     */
    public boolean isSubscribed() {
        ArrayList<IxmeLinAnchorItem> items = FavoriteStore.getFavoriteAnchors();
        if (items != null && items.size() > 0) {
            for (IxmeLinAnchorItem item : items) {
                if (item.id == anchor.id) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called only from the merge branch, where detailList is non-null. Each check scans the whole
     * list.
     */
    private boolean containsDetail(IxmeLinDetailItem candidate) {
        for (IxmeLinDetailItem existing : detailList.list) {
            if (existing.id == candidate.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets isFavorite only to true and never clears it. Needs detailList to be non-null.
     */
    public final void markFavorites() {
        ArrayList<IxmeLinDetailItem> items = FavoriteStore.getFavoriteDetails();
        if (items != null && items.size() > 0) {
            for (IxmeLinDetailItem item : items) {
                for (IxmeLinDetailItem detailItem : detailList.list) {
                    if (item.id == detailItem.id) {
                        detailItem.isFavorite = true;
                    }
                }
            }
        }
    }

    /**
     * The callback gets the server's "live" value, or 0 on a request failure or a parse failure.
     */
    public void isAppreciate(AppreciateCallback callback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cid", anchor.id);
        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE_STATUS, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                try {
                    JSONObject json = new JSONObject(result.getData());
                    int status = json.getInt("live");
                    // Reports the "live" field as the status. On a JSON error the status is 0.
                    callback.onFinish(status, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFinish(0, "");
                }
            }

            @Override
            public void onFailed(Exception e) {
                callback.onFinish(0, "");
            }
        });
    }

    /**
     * Goes back one page only when pageIndex is above 1. At 1 or 0 the callback runs at once
     * without a request.
     */
    public void lastPage(OnUpdateDataCallback callback) {
        if (pageIndex > 1) {
            pageIndex = pageIndex - 1;
            request(callback);
        } else {
            callback.onFinish();
        }
    }

    public void nextPage(OnUpdateDataCallback callback) {
        pageIndex++;
        request(callback);
    }

    /**
     * On success the status is queried again, so the callback receives the current value. Errors
     * report 2 with the server message or a fixed text.
     */
    public void onAppreciate(AppreciateCallback callback){
        Map<String,Object> params = new HashMap<String, Object>();
        params.put("type",1);
        params.put("event_data",anchor.id);
        NetWork.requestWithToken(NetWork.PACKAGE_APPRECIATE, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                if(result.getError() == 0){
                    isAppreciate(callback);
                } else {
                    callback.onFinish(2, result.getMessage().isEmpty() ? "操作失败" : result.getMessage());
                }
            }
            @Override
            public void onFailed(Exception e) {
                callback.onFinish(2,"操作失败");
            }
        });
    }

    public void request(@Nullable final OnUpdateDataCallback callback) {
        // With no anchor it returns without running the callback.
        if (anchor == null) {
            return;
        }

        if (allLoaded) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        Map<String, Object> params = new HashMap<>();
        // lid is 0 until a list has been loaded.
        params.put("lid", detailList != null ?detailList.lid : 0);
        params.put("cid", anchor.id);
        params.put("pi", pageIndex);
        NetWork.requestWithToken(NetWork.PACKAGE, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // A transport failure arrives here with its error text as data, not JSON.
                IxmeLinDetailListItem item = result.getError() != 0 ? null : JSON.parseObject(result.getData(), IxmeLinDetailListItem.class);
                // A null response or null list changes nothing and does not set allLoaded, but the
                // callback still runs.
                if (item != null && item.list != null) {
                    if (item.list.size() > 0) {
                        // Later pages append the items not already listed and update lid. The
                        // first non-empty page replaces detailList. Serials are then renumbered
                        // across the whole list.
                        if(detailList != null && detailList.list.size() > 0){
                            for (IxmeLinDetailItem newItem : item.list) {
                                if (!containsDetail(newItem)) {
                                    detailList.list.add(newItem);
                                }
                            }
                            detailList.lid = item.lid;
                        }else {
                            detailList = item;
                        }
                        detailList.updateSerial();
                        markFavorites();
                    } else {
                        // An empty page is the only thing that marks the list as fully loaded.
                        allLoaded = true;
                    }
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A failure whose message is "401" also resets the stored account data.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
