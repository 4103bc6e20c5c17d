/*
 * Fetches two lists of trade history records from two token-authenticated endpoints: earnings and
 * cash-outs. Each request parses the response data as a JSON array of TradeHistoryItem and stores
 * it in its own public field, and the getters read those fields. Success and failure both end with
 * the caller's onFinish(), which does not say which one happened. Callers should therefore read
 * the getters after onFinish to see any new data. A failure whose message is "401" clears the
 * account data before the callback runs.
 */
package com.mivivel.business.dub.benefit;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenefitRecordPresenter implements BasePresenter {

    public List<TradeHistoryItem> benefitRecordItems; // 收益记录
    public List<TradeHistoryItem> cashOutRecordItems; // 提现记录


    public BenefitRecordPresenter() {
    }

    /**
     * 获取收益明细
     * @param callback 数据更新回调
     */
    public void requestBenefit(final OnUpdateDataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // LastId is always sent as 0, so each call asks for the same starting point and no later
        // id is passed.
        params.put("LastId", 0);
        NetWork.requestWithToken("https://api.example/voice/homemade/ixrilio-cost", JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem object) {
                List<TradeHistoryItem> tradeHistoryItems = JSON.parseArray(object.getData(), TradeHistoryItem.class);
                // A null parse result leaves the previous list in place, so the getter keeps
                // returning older data rather than null.
                if (tradeHistoryItems != null) {
                    benefitRecordItems = tradeHistoryItems;
                }
                // onFinish runs whether or not the list was replaced, so the callback alone does
                // not mean new data arrived.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // HTTP_UNAUTHORIZED is 401, so this matches only a failure whose message is
                // exactly the text "401". Any other failure just finishes.
                if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 获取提现记录
     * @param callback 数据更新回调
     */
    public void requestCashOut(final OnUpdateDataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        // LastId is 0 here too, as in the earnings request.
        params.put("LastId", 0);
        NetWork.requestWithToken("https://api.example/voice/extract-record", JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem object) {
                List<TradeHistoryItem> tradeHistoryItems = JSON.parseArray(object.getData(), TradeHistoryItem.class);
                if (tradeHistoryItems != null) {
                    cashOutRecordItems = tradeHistoryItems;
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Returns null until a request has parsed a non-null list. Otherwise it returns the stored
     * list itself, not a copy.
     */
    public List<TradeHistoryItem> getBenefitRecordItems() {
        if (benefitRecordItems != null) {
            return benefitRecordItems;
        }
        return null;
    }

    public List<TradeHistoryItem> getCashOutRecordItems() {
        if (cashOutRecordItems != null) {
            return cashOutRecordItems;
        }
        return null;
    }
}
