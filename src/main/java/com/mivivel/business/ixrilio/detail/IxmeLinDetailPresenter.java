/*
 * Loads pages of voice package items for one anchor and collects them in detailListItem, skipping
 * items whose id is already present and renumbering serials after each page. Each request sends
 * the anchor id, pageIndex and the lid from the last merged page. An empty page sets isLastPage,
 * and after that request only invokes the callback. isAppreciate and onAppreciate read and record
 * the anchor's live state and report an integer state and a message through OnEventCallback.
 * Favorite flags for the loaded items and the anchor come from FavoriteManager.
 */
package com.mivivel.business.ixrilio.detail;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.favorite.FavoriteManager;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IxmeLinDetailPresenter implements BasePresenter {

    /**
     * Null until the first non-empty page arrives; it then holds all merged items.
     */
    public IxmeLinDetailListItem detailListItem;
    /**
     * Sent as "pi"; starts at 0 and is changed only by nextPage and lastPage.
     */
    public int pageIndex = 0;
    public IxmeLinAnchorItem anchorItem;
    /**
     * Set by an empty page; nothing in this class sets it back to false.
     */
    public boolean isLastPage = false;

    public IxmeLinDetailPresenter(Context context, IxmeLinAnchorItem anchorItem) {
        this.anchorItem = anchorItem;
    }

    @SuppressWarnings("unchecked")
    public void request(@Nullable OnUpdateDataCallback callBack) {
        // With no anchor the callback is not invoked, unlike the last-page and failure paths.
        if (anchorItem == null) {
            return;
        }

        if (isLastPage) {
            // 已请求到最后一页
            if (callBack != null) {
                callBack.onFinish();
            }
            return;
        }

        Map<String, Object> map = new HashMap<>();

        // Sends lid 0 before any page is loaded, and afterwards the lid of the most recent merged
        // page.
        map.put("lid", detailListItem != null ? detailListItem.lid : 0);
        map.put("cid", anchorItem.id);
        map.put("pi", pageIndex);

        NetWork.requestWithToken("https://voicechat.example/voice/package", JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                // The response data is parsed with fastjson into a page object.
                IxmeLinDetailListItem tempItem = JSON.parseObject(item.getData(), IxmeLinDetailListItem.class);

                // A non-empty page replaces an empty or missing list, or else its items not already
                // listed are appended. Serials and favorite flags are then recomputed over the whole
                // list.
                if (tempItem != null && tempItem.list != null) {
                    if (tempItem.list.size() > 0) {
                        // Example of merging: with ids {1, 2} already loaded and a page of {2, 3},
                        // only 3 is appended.
                        if (detailListItem == null || detailListItem.list.size() <= 0) {
                            detailListItem = tempItem;
                        } else {
                            for (IxmeLinDetailItem detail : tempItem.list) {
                                if (!containsDetail(detail)) {
                                    detailListItem.list.add(detail);
                                }
                            }
                            detailListItem.lid = tempItem.lid;
                        }
                        detailListItem.updateSerial();
                        updateDetailFavoriteStatus();
                    } else {
                        isLastPage = true;
                    }
                }

                // Invoked on every success, including a null page or null list, which leave all
                // state unchanged.
                if (callBack != null) {
                    callBack.onFinish();
                }
            }

            @Override
            public void onFailed(Exception error) {
                // A failure whose message is "401" clears the account data before the callback
                // runs.
                if(String.valueOf(401).equals(error.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (callBack != null) {
                    callBack.onFinish();
                }
            }
        });
    }

    /**
     * Sends the anchor id and reports the integer under "live" with an empty message; a failed
     * request reports 0.
     */
    public void isAppreciate(OnEventCallback callback){
        Map<String, Object> map = new HashMap<>();
        map.put("cid", anchorItem.id);

        NetWork.requestWithToken("https://voicechat.example/voice/live", JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                try {
                    JSONObject jsonObject = new JSONObject(item.getData());
                    // A JSON parse error reports state 0.
                    int state = jsonObject.getInt("live");
                    callback.onFinish(state, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFinish(0, "");
                }
            }

            @Override
            public void onFailed(Exception error) {
                callback.onFinish(0, "");
            }
        });
    }

    /**
     * Posts type 1 with the anchor id as event_data. On error code 0 it queries isAppreciate
     * again, so the callback gets the current live state. Otherwise it reports 2 with the server
     * message, or "操作失败" when that message is empty or the request failed.
     */
    public void onAppreciate(OnEventCallback callback){
        Map<String, Object> map = new HashMap<>();
        map.put("type", 1);
        map.put("event_data", anchorItem.id);

        NetWork.requestWithToken("https://voicechat.example/user/behavior", JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem item) {
                if( 0 == item.getError()){
                    isAppreciate(callback);
                }else{
                    // 返回错误
                    String message = item.getMessage().isEmpty()?"操作失败" :item.getMessage();
                    callback.onFinish(2, message);
                }

            }

            @Override
            public void onFailed(Exception error) {
                callback.onFinish(2, "操作失败");
            }
        });

    }

    /**
     * Linear scan by id over the merged list; only called from the merge branch, where
     * detailListItem is already non-null.
     */
    private boolean containsDetail(IxmeLinDetailItem candidate) {
        for (IxmeLinDetailItem existing : detailListItem.list) {
            if (existing.id == candidate.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets isFavorite to true on loaded items whose id is in the favorites list. Flags are never
     * cleared here, so removing a favorite does not unset a loaded item's flag.
     */
    public final void updateDetailFavoriteStatus() {
        ArrayList<IxmeLinDetailItem> detailItemList = FavoriteManager.getDetailItemList();
        if (detailItemList != null && detailItemList.size() > 0) {
            for (IxmeLinDetailItem item : detailItemList) {
                for (IxmeLinDetailItem item1 : detailListItem.list) {
                    if (item.id == item1.id) {
                        item1.isFavorite = true;
                    }
                }
            }
        }
    }

    /**
     * True only when the anchor's id appears in the favorite anchor list; an empty or null list
     * gives false.
     */
    public boolean updateAnchorFavoriteStatus() {
        ArrayList<IxmeLinAnchorItem> anchorItemList = FavoriteManager.getAnchorItemList();
        if (anchorItemList != null && anchorItemList.size() > 0) {
            for (IxmeLinAnchorItem item : anchorItemList) {
                if (item.id == anchorItem.id) {
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public ArrayList<IxmeLinDetailItem> getList() {
        // Returns the presenter's own list object, or null before the first non-empty page.
        if (detailListItem == null) {
            return null;
        }
        return detailListItem.list;
    }

    public void nextPage(OnUpdateDataCallback callBack) {
        // Increments before requesting, so the first call from the initial 0 asks for page 1.
        pageIndex++;
        request(callBack);
    }

    public void lastPage(OnUpdateDataCallback callBack) {
        // Goes back only while above 1; for example 3 becomes 2, while 1 stays 1 and the callback
        // is invoked without a request. A request is still skipped after isLastPage has been set.
        if (pageIndex > 1) {
            pageIndex--;
            request(callBack);
        } else {
            callBack.onFinish();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
