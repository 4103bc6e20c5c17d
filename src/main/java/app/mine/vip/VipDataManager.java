/*
 * Holds the VIP purchase options and payment type names. They are seeded from CacheUtil on
 * construction, refreshed by a token-authenticated RECHARGE_INFO request, and written back to the
 * cache. The loaded flag separates data fetched by this instance from cached data, so even a full
 * cache triggers one network refresh. The lookup methods return null rather than an empty list
 * when nothing is available.
 */
package app.mine.vip;

import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import com.alibaba.fastjson.JSON;
import app.service.CacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipDataManager{
    public ArrayList<PurchaseVipItem> vipItems;
    public ArrayList<String> paymentTypes;

    /**
     * Set only after a successful parse in requestPurchaseVipItems; until then every request goes
     * to the network.
     */
    public boolean loaded = false;

    public VipDataManager() {
        // Both casts require CacheUtil to return ArrayList instances or null; any other List type
        // throws ClassCastException here.
        vipItems = (ArrayList<PurchaseVipItem>) CacheUtil.getPurchaseItems();
        paymentTypes = (ArrayList<String>) CacheUtil.getPaymentList();
    }

    public PurchaseVipItem getLifetimeItem() {
        if (vipItems != null) {
            for (PurchaseVipItem item : vipItems) {
                // The first match in list order wins; the result is null when the list is null or
                // holds no such item.
                if (item.getDays() == 36500) {
                    return item;
                }
            }
        }
        return null;
    }

    public ArrayList<String> findPaymentTypes() {
        if (paymentTypes != null && paymentTypes.size() > 0) {
            return paymentTypes;
        }
        return null;
    }

    public PurchaseVipItem getItem(int pos){
        // Only the upper bound is checked; with 3 items, pos 3 returns null and pos 2 returns the
        // third item.
        if(pos >= vipItems.size()){
            return null;
        }
        return vipItems.get(pos);
    }

    public ArrayList<PurchaseVipItem> getNonEmptyVipItems(){
        if(vipItems != null && vipItems.size() > 0){
            return vipItems;
        }

        return null;
    }

    public void requestPurchaseVipItems(final OnUpdateDataCallback callback) {
        // Existing lists are reused only when they are non-empty and were already loaded by this
        // instance.
        if (vipItems == null || vipItems.size() == 0 || !loaded) {
            NetWork.requestWithToken(NetWork.RECHARGE_INFO, "", new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    try {
                        JSONObject recharge = new JSONObject(item.getData());
                        JSONArray ps = recharge.getJSONArray("payment");

                        if (vipItems == null) {
                            vipItems = new ArrayList<>();
                        }
                        if (paymentTypes == null) {
                            paymentTypes = new ArrayList<>();
                        }
                        // An empty "payment" array keeps the previous payment types instead of
                        // clearing them.
                        if (ps.length() > 0) {
                            paymentTypes.clear();
                            for (int i = 0; i < ps.length(); i++) {
                                final String payType = ps.getString(i);
                                paymentTypes.add(payType);
                            }
                        }
                        List<PurchaseVipItem> items = JSON.parseArray(recharge.getString("list"), PurchaseVipItem.class);
                        // An empty or null parse leaves the current items in place, though the raw
                        // "list" string is still cached below.
                        if (items != null && items.size() > 0) {
                            vipItems.clear();
                            vipItems.addAll(items);
                        }

                        String cache = recharge.getString("list");
                        CacheUtil.savePurchaseItem(cache);
                        CacheUtil.savePaymentList(paymentTypes);
                        callback.onFinish();

                        loaded = true;

                    } catch (JSONException e) {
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

    public void requestUserInfo(final OnUpdateDataCallback callback){
        // The bound method reference dereferences callback at once, so a null callback throws
        // NullPointerException before any request.
        NetWork.requestUserInfo(callback::onFinish);
    }
}
