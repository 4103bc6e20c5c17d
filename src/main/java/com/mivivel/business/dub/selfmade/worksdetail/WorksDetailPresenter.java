/*
 * Fetches the works-detail list over the network and keeps it for the screen. requestWorksDetail
 * sends a token-authenticated request, parses the response data into worksDetailItems, and calls
 * the callback's onFinish after both success and failure. The caller then reads the list through
 * getWorksDetailItems.
 */
package com.mivivel.business.dub.selfmade.worksdetail;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorksDetailPresenter implements BasePresenter {

    /**
     * Replaced only when parsing gives a non-null list, so a failed request or a null parse result
     * keeps the previous list.
     */
    public List<WorksDetailItem> worksDetailItems;

    public void requestWorksDetail(OnUpdateDataCallback callback) {
        Map<String, Object> reqBean = new HashMap<>();
        // LastId is fixed at 0 on every call.
        reqBean.put("LastId", 0);
        NetWork.requestWithToken(NetWork.WORKS_DETAIL, JSON.toJSONString(reqBean), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {
                List<WorksDetailItem> tempData = JSON.parseArray(baseItem.getData(), WorksDetailItem.class);
                if (tempData != null){
                    worksDetailItems = tempData;
                }
                // The callback is optional; a null callback is skipped on both paths.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // A message of "401" resets the account data; an exception with a null message
                // does not.
                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Returns null until a request has succeeded with parseable data.
     */
    public List<WorksDetailItem> getWorksDetailItems() {
        if (worksDetailItems != null){
            return worksDetailItems;
        }else{
            return null;
        }
    }
}
