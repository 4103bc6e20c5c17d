/*
 * Pages through the anchor list of one category and keeps the merged result. request posts lid,
 * the category id and the page number. Page 0 replaces the stored list, while later pages append
 * anchors not yet listed. Each batch gets its unlock state from the ad setting and the
 * unlocked-anchor set. An empty batch sets finished, after which requests only call the callback.
 * loaded records that any response, success or failure, has arrived.
 */
package app.ixrilio.anchor;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorItem;
import com.mivivel.business.ixrilio.anchor.IxmeLinAnchorListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// 主播音包加载器
public class AnchorListLoader {

    public IxriLioCategoryItem category;

    public IxmeLinAnchorListItem listItem;
    public int page = 0;
    public boolean loaded = false;
    public boolean finished = false;

    public AnchorListLoader(Context context, IxriLioCategoryItem category) {

        this.category = category;

    }

    /**
     * Needs a loaded list and an index in range.
     */
    public IxmeLinAnchorItem getItem(int pos) {
        return listItem.list.get(pos);
    }

    public ArrayList<IxmeLinAnchorItem> getItems() {

        // Returns a new empty list before the first successful load, so callers can iterate
        // without a null check.
        if (listItem == null) return new  ArrayList();

        return listItem.list;
    }

    public int getPage() {
        return page;
    }

    /**
     * Anchors match by id alone. For example, existing ids 1 and 2 plus a new batch of 2 and 3
     * gives 1, 2, 3.
     */
    private boolean containsAnchor(IxmeLinAnchorItem candidate) {
        for (IxmeLinAnchorItem existing : listItem.list) {
            if (existing.id == candidate.id) {
                return true;
            }
        }
        return false;
    }

    /**
     * With ads on, an anchor is unlocked only if its id, as a string, is in the stored unlocked
     * set, and a missing set locks every anchor. With ads off, every anchor is unlocked.
     */
    public final void updateUnlockStates(ArrayList<IxmeLinAnchorItem> list) {

        for (IxmeLinAnchorItem item : list) {


            if (AdManager.getInstance().isNeedShowAD()) {
                Set<String> unlocks = AccountManager.getUnlockedAnchorSet();

                if (unlocks != null) {
                    item.isUnlocked = unlocks.contains(String.valueOf(item.id));
                } else {
                    item.isUnlocked = false;
                }
            } else {
                item.isUnlocked = true;
            }

        }
    }


    /**
     * Returns true with refreshed unlock states when items exist. Otherwise it returns true only
     * until the first response, so an empty or failed first load gives false.
     */
    public boolean hasCachedItems() {

        if (listItem != null && listItem.list.size() > 0) {
            updateUnlockStates(listItem.list);

            return true;
        }

        return !loaded;
    }

    public void lastPage(OnUpdateDataCallback callback) {
        // Page 1 is the lowest page this steps back to; at page 1 or 0 it only calls the callback.
        if (page > 1) {
            page--;
            request(callback);
        } else {
            callback.onFinish();
        }
    }

    public void nextPage(OnUpdateDataCallback callback) {
        // The page is incremented before the request, so from page 0 the first call fetches page
        // 1.
        page++;
        request(callback);
    }


    public void request(OnUpdateDataCallback callback) {

        // Once finished is set, no request is sent, including from lastPage.
        if (finished) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        if (category == null) {
            if (callback != null) {
                callback.onFinish();
            }
            return;
        }

        Map<String, Object> infoMap = new HashMap<>();
        infoMap.put("lid", listItem != null ? listItem.lid : 0);
        infoMap.put("pcid", category.id);
        infoMap.put("pi", page);


        NetWork.requestWithToken(NetWork.CATEGORY, JSON.toJSONString(infoMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {

                // Set before parsing, so hasCachedItems stops reporting pending data even after an
                // error response.
                loaded = true;

                IxmeLinAnchorListItem item = baseItem.getError() != 0 ? null : JSON.parseObject(baseItem.getData(), IxmeLinAnchorListItem.class);
                if (item == null) {
                    LogUtils.e("==  请求失败 ==");
                } else if (item.list != null) {

                    if (item.list.size() > 0) {

                        updateUnlockStates(item.list);

                        // Page 0 or an empty list replaces the data; later pages append items not
                        // already listed and advance lid so the next request continues after them.
                        if (listItem != null && listItem.list.size() > 0  && page != 0) {
                            for (IxmeLinAnchorItem newItem : item.list) {
                                if (!containsAnchor(newItem)) {
                                    listItem.list.add(newItem);
                                }
                            }
                            listItem.lid = item.lid;
                        } else {
                            listItem = item;

                        }

                        // Runs on the stored list after either the replacement or the append.
                        listItem.updateSerial();

                    } else {
                        // An empty batch ends paging, and page keeps the value that returned
                        // nothing.
                        finished = true;
                    }
                }


                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                // A failure also counts as loaded, so hasCachedItems returns false when nothing
                // was stored.
                loaded = true;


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
