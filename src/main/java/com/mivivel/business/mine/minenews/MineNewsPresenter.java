/*
 * Fetches the user's notification list with the stored token and keeps the parsed result in
 * newsItems for the view to read. The caller passes a callback whose onFinish runs after success
 * and after failure alike, and then reads getNewsItems. A failure or a null parse result leaves
 * the previous list in place.
 */
package com.mivivel.business.mine.minenews;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineNewsPresenter implements BasePresenter {
    public List<MineNewsItem> newsItems;

    public void requestMineNews(OnUpdateDataCallback onUpdateDataCallback) {
        Map<String, Object> data = new HashMap<>();
        // LastId is always 0 here, and the data field of the response is parsed as a JSON array of
        // MineNewsItem.
        data.put("LastId", 0);
        NetWork.requestWithToken(NetWork.MINE_NEWS, JSON.toJSONString(data), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MineNewsItem> remoteNewsItemList = JSON.parseArray(
                        result.getData(), MineNewsItem.class);
                if (remoteNewsItemList != null) {
                    newsItems = remoteNewsItemList;
                }

                if (onUpdateDataCallback != null)
                    onUpdateDataCallback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {
                // 401: the token is no longer valid, so the stored account is cleared
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (onUpdateDataCallback != null)
                    onUpdateDataCallback.onFinish();
            }
        });
    }

    /**
     * Returns null until a request has succeeded with a non-null list.
     */
    public List<MineNewsItem> getNewsItems() {
        if (newsItems != null)
            return newsItems;
        return null;
    }
}
