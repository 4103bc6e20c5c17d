/*
 * Keeps the VIP purchase options and payment method names, first loaded from preferences and then
 * refreshed from the server. requestPurchaseVipItems fetches the recharge endpoint. It replaces
 * each list only when the response holds entries, saves both lists back to preferences and then
 * calls the callback. Once a fetch succeeds and items exist, later calls skip the network and
 * finish at once. The getters return null instead of an empty list.
 */
package com.mivivel.business.mine.purchasevip;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title : PurchaseVipPresenter
 * @Package : com.mivivel.business.mine.purchasevip
 */
public class PurchaseVipPresenter implements BasePresenter {

    public ArrayList<PurchaseVipItem> items;
    public ArrayList<String> paymentList;
    /**
     * Set only after a response parses, so each presenter instance fetches at least once even when
     * cached items exist.
     */
    public boolean isRequested = false;

    public PurchaseVipPresenter() {
        // The cached values may be null. requestPurchaseVipItems creates empty lists in that case,
        // but the getters below that read items before a fetch do not.
        this.items = (ArrayList<PurchaseVipItem>) PreferencesUtil.getPurchaseItems();
        this.paymentList = (ArrayList<String>) PreferencesUtil.getPaymentList();
    }

    public void requestUserInfo(OnUpdateDataCallback callback) {
        NetWork.requestUserInfo(() -> callback.onFinish());
    }

    public void requestPurchaseVipItems(OnUpdateDataCallback callback) {
        // A network request is made when there are no cached items or no successful fetch yet on
        // this instance; otherwise the callback runs immediately.
        if (items == null || items.size() <= 0 || !isRequested) {
            NetWork.requestWithToken("https://app-backend.example/user/RechargeItem", "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem baseItem) {
                    try {
                        JSONObject jsonObject = new JSONObject(baseItem.getData());
                        JSONArray jsonArray = jsonObject.getJSONArray("payment");

                        //物品列表
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        //支付方式列表
                        if (paymentList == null) {
                            paymentList = new ArrayList<>();
                        }
                        // An empty payment array keeps the cached payment methods instead of
                        // clearing them.
                        if (jsonArray.length() > 0) {
                            paymentList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                paymentList.add(jsonArray.getString(i));
                            }
                        }
                        // An empty or unparseable list keeps the previous items. The raw list
                        // string is still saved as received.
                        List<PurchaseVipItem> purchaseVipItems = JSON.parseArray(jsonObject.getString("list"), PurchaseVipItem.class);
                        if (purchaseVipItems != null && purchaseVipItems.size() > 0) {
                            items.clear();
                            items.addAll(purchaseVipItems);
                        }
                        PreferencesUtil.savePurchaseVipItems(jsonObject.getString("list"));
                        PreferencesUtil.savePaymentList(paymentList);
                        // onFinish runs before isRequested is set, so a callback that re-enters
                        // requestPurchaseVipItems fetches again.
                        callback.onFinish();
                        isRequested = true;
                    } catch (JSONException e) {
                        // A missing "payment" or "list" key lands here. In that case, and in
                        // onFailed below, the callback is never called.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Exception e) {

                }
            });
        } else {
            callback.onFinish();
        }
    }

    public PurchaseVipItem getPurchaseVipItem(int position) {
        // A position at or past the end yields null.
        if (position >= items.size()) return null;
        return items.get(position);
    }

    public ArrayList<PurchaseVipItem> getPurchaseVipItems() {
        // Returns the shared list itself, so caller changes affect the presenter.
        if (items.size() > 0) {
            return items;
        } else {
            return null;
        }
    }

    public ArrayList<String> getPaymentList() {
        if (paymentList != null && paymentList.size() > 0) {
            return paymentList;
        } else {
            return null;
        }
    }

    public PurchaseVipItem getOneLifeRecharge() {
        if (items != null) {
            for (PurchaseVipItem rechargeItem : items) {
                // Returns the first item whose days equal 36500, or null if none does or items is
                // null.
                if (rechargeItem.getDays() == 36500) {
                    return rechargeItem;
                }
            }
        }
        return null;
    }
}
