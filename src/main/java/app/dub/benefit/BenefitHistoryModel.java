/*
 * Fetches two trade histories, dubbing benefits and cash-outs, and caches the latest parsed list
 * of each on this model. requestBenefit and requestCashOut each post the same fixed body through
 * NetWork.requestWithToken and parse the response data into TradeHistoryItem lists. The callback's
 * onFinish fires on both success and failure. The caller should therefore read getBenefitItems or
 * getCashOutItems after onFinish rather than assume new data arrived. A failure whose message is
 * "401" also resets account data before onFinish runs.
 */
package app.dub.benefit;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.benefit.TradeHistoryItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.account.AccountManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenefitHistoryModel {
    /**
     * Written only from requestBenefit's success path; stays null until a response parses to a
     * non-null list.
     */
    public List<TradeHistoryItem> benefitItems;
    public List<TradeHistoryItem> cashOutItems;

    /**
     * Returns the field as is, so it is null before the first successful parse and callers must
     * handle that.
     */
    public List<TradeHistoryItem> getBenefitItems() {
        if (benefitItems != null) {
            return benefitItems;
        }
        return null;
    }

    public List<TradeHistoryItem> getCashOutItems() {
        if (cashOutItems != null) {
            return cashOutItems;
        }
        return null;
    }

    /**
     * 配音收益
     */
    public void requestBenefit(final OnUpdateDataCallback finishCallback) {
        // The body serialises to the JSON text {"LastId":0}, and the value is fixed, so every call
        // sends the same request.
        Map<String, Object> params = new HashMap<>();
        params.put("LastId", 0);

        NetWork.requestWithToken(NetWork.BENEFIT_RECORD, JSON.toJSONString(params),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        // A null parse result leaves the earlier list in place, so older data is
                        // kept rather than cleared.
                        List<TradeHistoryItem> items = JSON.parseArray(baseItem.getData(), TradeHistoryItem.class);
                        if (items != null) {
                            benefitItems = items;
                        }
                        // Reached whether or not the list changed, so onFinish alone does not
                        // signal new data.
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // Only an exception whose message is exactly "401" resets account data;
                        // any other failure just finishes.
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        }
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
    }

    /**
     * 提现收益
     */
    public void requestCashOut(final OnUpdateDataCallback finishCallback) {
        Map<String, Object> params = new HashMap<>();
        params.put("LastId", 0);

        // Same flow as requestBenefit, but uses CASH_OUT_RECORD and fills cashOutItems instead.
        NetWork.requestWithToken(NetWork.CASH_OUT_RECORD, JSON.toJSONString(params),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem baseItem) {
                        List<TradeHistoryItem> items = JSON.parseArray(baseItem.getData(), TradeHistoryItem.class);
                        if (items != null) {
                            cashOutItems = items;
                        }
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        }
                        if (finishCallback != null) {
                            finishCallback.onFinish();
                        }
                    }
                });
    }
}
