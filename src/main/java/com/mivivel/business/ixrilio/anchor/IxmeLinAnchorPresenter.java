/*
 * Loads the anchors of one category page by page and keeps them in anchorListItem for a list
 * screen. request sends lid from the last response, the category id as pcid, and pageIndex. Page 0
 * replaces the list, later pages append only anchors whose id is not yet listed, and an empty page
 * sets isLastPage, after which each request just reports finish. Every loaded batch gets its
 * isUnlocked flags from the ad setting and the account's unlocked anchor set. nextPage and
 * lastPage move pageIndex before requesting.
 */
package com.mivivel.business.ixrilio.anchor;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IxmeLinAnchorPresenter implements BasePresenter {

    public int                       pageIndex        = 0;
    public boolean                   isLastPage       = false;
    /**
     * Set by the first response, whether it succeeds or fails; updateUnlockedStatus() uses it to
     * tell still loading apart from loaded nothing.
     */
    public boolean                   isFirstRequestFinish  = false;
    public IxriLioCategoryItem  categoryItem;
    public IxmeLinAnchorListItem   anchorListItem;

    public IxmeLinAnchorPresenter(Context context, IxriLioCategoryItem item) {
        categoryItem = item;
    }

    public void request(OnUpdateDataCallback callBack) {
        if (isLastPage) {
            if (callBack != null) {
                callBack.onFinish();
            }
            return;
        }

        // With no category there is nothing to ask for, and the callback is not called, so a
        // caller waiting on onFinish gets no signal.
        if (categoryItem == null) {
            return;
        }

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("lid", anchorListItem != null ? anchorListItem.lid : 0);
        requestParams.put("pcid", categoryItem.id);
        requestParams.put("pi", pageIndex);
        NetWork.requestWithToken("https://api.example/voice/category", JSON.toJSONString(requestParams),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        isFirstRequestFinish = true;
                        // An error code of -1 keeps the list as it is; the caller is still told
                        // the request finished.
                        if (item.getError() == -1) {
                            LogUtils.e("==  请求失败 ==");
                            if (callBack != null) {
                                callBack.onFinish();
                            }
                            return;
                        }

                        IxmeLinAnchorListItem newItem = JSON.parseObject(item.getData(),
                                IxmeLinAnchorListItem.class);
                        // A response with a null list changes nothing and does not end paging;
                        // only a list that is present but empty marks the last page.
                        if (newItem.list != null) {

                            if (newItem.list.size() > 0) {
                                updateUnlockedStatus(newItem.list);
                                // Page 0 or an empty current list replaces the data; later pages
                                // append the items not already listed and move lid forward to the
                                // newest response.
                                if (anchorListItem == null || anchorListItem.list.size() <=0 || pageIndex == 0) {
                                    anchorListItem = newItem;
                                }
                                else {
                                    for (IxmeLinAnchorItem anchor : newItem.list) {
                                        if (!containsAnchor(anchor)) {
                                            anchorListItem.list.add(anchor);
                                        }
                                    }
                                    anchorListItem.lid = newItem.lid;
                                }
                                anchorListItem.updateSerial();
                            }
                            else {
                                isLastPage = true;
                            }
                        }

                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        isFirstRequestFinish = true;
                        if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        }

                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    /**
     * Matches by id with a linear scan of the current list, so merging m new anchors into n
     * existing ones takes about n times m comparisons. Items with equal ids count as the same
     * anchor even if their other fields differ.
     */
    private boolean containsAnchor(IxmeLinAnchorItem candidate) {
        for (IxmeLinAnchorItem existing : anchorListItem.list) {
            if (existing.id == candidate.id) {
                return true;
            }
        }
        return false;
    }

    // 判断是否有更新内容
    public boolean updateUnlockedStatus() {
        if (null != anchorListItem && anchorListItem.list.size() > 0) {
            updateUnlockedStatus(anchorListItem.list);
            return true;
        } else {
            return !isFirstRequestFinish;
        }
    }

    // 更新主播是否解锁状态
    public final void updateUnlockedStatus(ArrayList<IxmeLinAnchorItem> listData) {
        // When ads are required, an anchor counts as unlocked only if its id, as a string, is in
        // the account's unlocked set, and a null set leaves every anchor locked. Without ads,
        // every anchor is unlocked.
        for (IxmeLinAnchorItem item : listData) {
            if (AdManager.getInstance().isNeedShowAD()) {
                Set<String> unlockedAnchorSet = AccountManager.getUnlockedAnchorSet();
                if (null != unlockedAnchorSet && unlockedAnchorSet.contains(String.valueOf(item.id))) {
                    item.isUnlocked = true;
                } else {
                    item.isUnlocked = false;
                }
            } else {
                item.isUnlocked = true;
            }
        }
    }

    /**
     * Only valid once a page has loaded and for a position inside the current list; otherwise the
     * lookup throws.
     */
    public IxmeLinAnchorItem getAnchorItem(int clickPosition) {
        return anchorListItem.list.get(clickPosition);
    }

    public ArrayList<IxmeLinAnchorItem> getList() {
        if (anchorListItem == null) {
            // The empty list is a new object, so adding to it does not change the presenter's
            // data.
            return new ArrayList<>();
        }
        return anchorListItem.list;
    }

    public void nextPage(OnUpdateDataCallback updateDataCallback){
        // Once isLastPage is set, the index still grows but request returns at once, so no further
        // pages are fetched.
        pageIndex++;
        request(updateDataCallback);
    }

    public void lastPage(OnUpdateDataCallback updateDataCallback){
        // pageIndex never drops below 1 here: from 2 it goes to 1 and requests, while from 1 or 0
        // it only reports finish. Only page 0 replaces the list, so the page requested here is
        // merged into what is already shown, with duplicates skipped by id.
        if (pageIndex > 1){
            pageIndex --;
            request(updateDataCallback);
        }else{
            updateDataCallback.onFinish();
        }
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
