/*
 * Wraps the customized dubbing-order network calls and a local store of saved orders in one
 * stateful repository. Each request method builds a parameter map (or multipart HttpParams for
 * files), sends it through NetWork with the user token, and stores the parsed result in a public
 * field. It then calls the caller's OnUpdateDataCallback on both the success and failure paths, so
 * callers read the fields after onFinish. The order list is paged with a LastId cursor taken from
 * the last loaded order. Applying an order sets selectedVoices, syncVoiceIds copies server ids
 * into them, and uploadResourceFile then sends those voices one at a time. Saved orders are JSON
 * strings in a SharedPreferences string set, kept in order by a serial number.
 */
package dub.order.customized;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import com.mivivel.business.account.AccountManager;
import app.order.accept.personal.PersonalResultItem;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import app.service.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.model.HttpParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance should be shared across the request methods, because results written by one call
 * (resourceDetail, selectedVoices) are read by later calls.
 */
public class CustomizedOrderRepo {

    /**
     * Takes the first non-empty page as is. requestOrderList then appends to it for type 1 or
     * replaces its contents for other types. loadMoreOrders reads its last element as the paging
     * cursor.
     */
    public List<DubOrderItem> orderList;
    /**
     * The last DubResourceItem parsed from an uploadCustomizedOrder response; it keeps its old
     * value when the response data does not parse.
     */
    public DubResourceItem resource;
    /**
     * Set by submitApplyOrder. Its resourceItems bound the upload loop in uploadResourceFile and
     * supply the ids that syncVoiceIds copies.
     */
    public DubResourceItem resourceDetail;
    public List<MadeVoiceItem> madeVoices;
    public List<ApplyOrderItem> applyOrderList;
    /**
     * Written by loadCustomizedVoices only when the response holds at least one voice, so an empty
     * response leaves the previous list in place.
     */
    public List<MadeVoiceItem> voiceItems;
    public String payInfo;
    public List<PersonalResultItem> personalResults;
    /**
     * Filled by toVoiceParams when an order is applied; uploadResourceFile reads it at index page
     * - 1.
     */
    public List<MadeVoiceItem> selectedVoices;

    public OrderListener listener;

    /**
     * 上传时重名提示
     */
    public boolean sameNameFound = false;

    /**
     * 用于循环上传voice 的序号
     */
    public int page = 1;
    /**
     * 分页加载 页数计count
     */
    public int pageCount = 0;
    /**
     * 最后一页？
     */
    public boolean noMoreOrders = false;
    /**
     * Holds the server message after an error-1 response from uploadCustomizedOrder and is reset
     * to empty by any other successful response.
     */
    public String errorMessage = "";


    /**
     * Notified from loadCustomizedVoices when the server answers with error 3.
     */
    public interface OrderListener {

        void onOrderCompleted();
    }

    public CustomizedOrderRepo() {
    }



    /**
     * Sends vpid, uid and status to ORDER_UPDATE. The response body is ignored, and the callback
     * fires whether the request succeeds or fails.
     */
    public void updateOrderStatus(final int vpId, int uId, int status, final OnUpdateDataCallback finishCallback) {
        Map<String,Object> map = new HashMap<>();
        map.put("vpid",vpId);
        map.put("uid", uId);
        map.put("status", status);

        NetWork.requestWithToken(NetWork.ORDER_UPDATE, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                if(finishCallback != null){
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                // A failure whose message is exactly "401" resets the stored account data before
                // the callback runs; every request below repeats this check.
                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }

                if(finishCallback != null){
                    finishCallback.onFinish();
                }
            }
        });

    }

    /**
     * Publishes a new order with Type fixed at 2; voiceTitleItems is serialized by fastjson as
     * given.
     */
    public void uploadCustomizedOrder(DubOrderItem dubOrderItem, final OnUpdateDataCallback finishCallback) {
        Map<String,Object> map = new HashMap<>();
        map.put("Title", dubOrderItem.orderIxriLio);  // 配音包名称
        map.put("Type", 2);
        map.put("Content", dubOrderItem.orderRequire);
        map.put("Cost", dubOrderItem.orderPrice);
        map.put("Voice", dubOrderItem.voiceTitleItems);

        NetWork.requestWithToken(NetWork.UPLOAD_CUSTOMIZED, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Error 2 shows the same-name toast and sets sameNameFound, which then stays true
                // for this instance. Only error 1 keeps the server message, so an error-2 response
                // leaves errorMessage empty.
                if (result.getError() == 2) {
                    ToastHelper.showToast(StringUtils.getString(R.string.toast_same_name));
                    sameNameFound = true;
                }
                if (result.getError() == 1) {
                    errorMessage = result.getMessage();
                } else {
                    errorMessage = "";
                }
                // The data is parsed whatever the error code was; resource changes only when
                // parsing yields an object.
                DubResourceItem dubResourceItem = JSON.parseObject(result.getData(), DubResourceItem.class);
                if (dubResourceItem != null) {
                    resource = dubResourceItem;
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }

                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    /**
     * Asks CUSTOMIZED_VOICE for the voices of one order and stores them in voiceItems.
     */
    public void loadCustomizedVoices(int vpId, final OnUpdateDataCallback finishCallback) {
        Map<String,Object>map = new HashMap<>();
        map.put("vpid",vpId);

        NetWork.requestWithToken(NetWork.CUSTOMIZED_VOICE, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MadeVoiceItem> madeVoiceItems = JSON.parseArray(result.getData(), MadeVoiceItem.class);
                if(madeVoiceItems!=null&&madeVoiceItems.size()>0){
                    voiceItems = madeVoiceItems;
                }
                // Runs after the voices are stored, so the listener already sees them. The finish
                // callback is still called after the listener.
                if(result.getError() == 3){
                    ToastHelper.showToast(StringUtils.getString(R.string.toast_order_already_completed));
                    if(listener!=null){
                        listener.onOrderCompleted();
                    }
                }
                if (finishCallback != null)
                    finishCallback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null)
                    finishCallback.onFinish();
            }
        });
    }

    /**
     * A sourceType of 1 treats filePath as a URI string and turns it into a File with UriUtils;
     * any other value treats it as a plain path. The recursive calls pass 2, so every file after
     * the first is read as a path.
     */
    public void uploadResourceFile(int resId, final int vpId, int sourceType, String filePath, final OnUpdateDataCallback finishCallback) {

        HttpParams body = new HttpParams();
        body.put("resid", resId);
        body.put("vpid", vpId);
        body.put("type", 2);
        body.put("restype", sourceType);
        if (sourceType == 1) {
            body.put("file", UriUtils.uri2File(Uri.parse(filePath)));
        } else {
            body.put("file", new File(filePath));
        }
        NetWork.requestFileWithToken(NetWork.UPLOAD_VIDEO, body, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Each successful upload advances page, which then indexes the next voice. Example
                // with three resource items and page starting at 1: after the first upload page is
                // 2, and 2 <= 3 sends selectedVoices[1]; after the third upload page is 4 > 3, so
                // the chain stops and onFinish fires.
                ++page;
                final List<DubResourceItem.ResourceItem> items = getResourceItems();
                // 有 data 且还有未上传的音频时继续上传下一条
                if (result.getData() != null && items != null && page <= items.size()) {
                    // The id comes from the voice itself, and syncVoiceIds must have filled it
                    // from resourceDetail beforehand; vpId and finishCallback pass through
                    // unchanged to the next call.
                    MadeVoiceItem item = selectedVoices.get(page - 1);
                    uploadResourceFile(item.id, vpId, 2, item.sourceUrl, finishCallback);
                }
                // The same conditions that stop the chain trigger the callback, so a run of
                // uploads ends in one onFinish: after the last file or after a response with null
                // data.
                if (finishCallback != null && (items == null || page > items.size() || result.getData() == null)) {
                    finishCallback.onFinish();
                }
            }

            // A failed upload ends the chain at once; later voices are not sent, and page keeps
            // its value.
            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }


    /**
     * LastId is always 0 here, so only the first page is fetched. vpid is left out when it is 0;
     * for example, vpId 0 sends only {"LastId":0}.
     */
    public void loadPersonalResults(final int vpId, final OnUpdateDataCallback finishCallback) {
        Map<String,Object> map = new HashMap<>();
        map.put("LastId", 0);
        if (vpId != 0) {
            map.put("vpid", vpId);
        }
        NetWork.requestWithToken(NetWork.PERSONAL_RESULT, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<PersonalResultItem> personalResultItems = JSON.parseArray(result.getData(), PersonalResultItem.class);
                if (personalResultItems != null) {
                    personalResults = personalResultItems;
                }
                if (finishCallback != null)
                    finishCallback.onFinish();
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null)
                    finishCallback.onFinish();
            }
        });
    }

    /**
     * For payType 1 the data is a JSON object whose "body" field is kept as payInfo. Any other
     * type keeps the raw data. If that JSON cannot be parsed, finishCallback is still called.
     */
    public void payOrder(int itemId, final int payType, final OnUpdateDataCallback finishCallback) {
        // payOrder stores the payment data for the caller to pick up through getPayInfo after
        // onFinish.
        Map<String, Object> map = new HashMap<>();
        map.put("id", itemId);
        map.put("ty", payType);

        NetWork.requestWithToken(NetWork.ORDER_PAY, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                try {
                    if (payType == 1) {
                        // JSONObject throws JSONException for malformed data, and getString throws
                        // it when "body" is missing. In both cases payInfo keeps its previous
                        // value.
                        JSONObject jsonObject = new JSONObject(result.getData());
                        payInfo = jsonObject.getString("body");
                    } else {
                        payInfo = result.getData();
                    }
                    if (finishCallback != null){
                        finishCallback.onFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (finishCallback != null) {
                        finishCallback.onFinish();
                    }
                }

            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null)
                    finishCallback.onFinish();
            }
        });
    }

    /**
     * Fetches the first page without resetting pageCount, noMoreOrders or the current list; the
     * response is merged by the rules in requestOrderList.
     */
    public void loadOrderList(int type, final OnUpdateDataCallback finishCallback) {
        requestOrderList(type, 0, finishCallback);
    }


    /**
     * The vpId of the last loaded order serves as the LastId cursor for the next page. Nothing is
     * requested while orderList is still null or empty.
     */
    public void loadMoreOrders(final int type, final OnUpdateDataCallback finishCallback) {
        List<DubOrderItem> dubOrderItems = orderList;
        if (dubOrderItems == null || dubOrderItems.isEmpty()) {
            Log.d("TAG", "loadMoreOrderList: ");
        } else {
            // pageCount grows before the request is sent, so it also counts pages that fail or
            // come back empty. Example: if the last loaded order has vpId 87, the request carries
            // LastId 87.
            pageCount = pageCount + 1;
            int vpid = dubOrderItems.get(dubOrderItems.size() - 1).vpId;
            requestOrderList(type, vpid, finishCallback);
        }
    }

    /**
     * Resets the paging state before requesting the first page again.
     */
    public void refreshOrders(final int type, final OnUpdateDataCallback finishCallback) {
        pageCount = 0;
        noMoreOrders = false;
        // Clearing in place leaves the list empty, so requestOrderList then replaces it with the
        // new page instead of merging into it.
        if (orderList != null) {
            orderList.clear();
        }
        requestOrderList(type, 0, finishCallback);
    }


    /**
     * Only type 1 sends a Page size of 10; lastId 0 asks for the first page.
     */
    public void requestOrderList(final int type, int lastId, final OnUpdateDataCallback finishCallback) {
        Map<String, Object> map = new HashMap<>();
        if (type == 1) {
            map.put("Page", 10);
        }
        map.put("LastId", lastId);
        map.put("Type", type);

        NetWork.requestWithToken(NetWork.ORDER_LIST, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<DubOrderItem> dubOrderItems = JSON.parseArray(result.getData(), DubOrderItem.class);
                // A null or empty page marks noMoreOrders and leaves the list as it was. When
                // there is nothing loaded yet, the page becomes the list. Otherwise type 1
                // appends, so pages of 10 add up to 20, 30 and so on, while other types clear the
                // list and keep only the new page.
                if (dubOrderItems != null && dubOrderItems.size() > 0) {
                    if (getOrderList() == null || getOrderList().size() <= 0) {
                        orderList = dubOrderItems;
                    } else {
                        if (type != 1) {
                            getOrderList().clear();
                        }
                        getOrderList().addAll(dubOrderItems);
                    }
                } else {
                    noMoreOrders = true;
                }

                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    /**
     * toVoiceParams also stores voices as selectedVoices before the request is sent; null voices
     * send a null Voice entry.
     */
    public void submitApplyOrder(int itemId, List<MadeVoiceItem> voices, final OnUpdateDataCallback finishCallback) {
        Map<String, Object> map = new HashMap<>();
        map.put("PackageId", itemId);
        map.put("Voice", toVoiceParams(voices));
        NetWork.requestWithToken(NetWork.APPLY_ORDER, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Only error 0 updates resourceDetail. Any other code shows the server message,
                // and the previous resourceDetail stays.
                if(result.getError() == 0) {
                    DubResourceItem dubResourceItem = JSON.parseObject(result.getData(), DubResourceItem.class);
                    if (dubResourceItem != null) {
                        resourceDetail = dubResourceItem;
                        // Must run after resourceDetail is assigned, because syncVoiceIds reads
                        // its resourceItems directly.
                        syncVoiceIds();
                    }
                }else {
                    ToastHelper.showToast(result.getMessage());
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    /**
     * Loads the applications for one published order from PUBLISH_DETAIL, always from LastId 0.
     */
    public void loadApplyOrders(int itemId, final OnUpdateDataCallback finishCallback) {
        Map<String,Object>map = new HashMap<>();
        map.put("LastId", 0);
        map.put("vpid", itemId);

        NetWork.requestWithToken(NetWork.PUBLISH_DETAIL, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<ApplyOrderItem> applyOrderItems = JSON.parseArray(result.getData(), ApplyOrderItem.class);
                if (applyOrderItems != null) {
                    applyOrderList = applyOrderItems;
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }


    /**
     * Loads the voices one user made for an order into madeVoices; a response that does not parse
     * keeps the old list.
     */
    public void loadVoiceDetails(final int vpId, int uId, final OnUpdateDataCallback finishCallback) {
        Map <String, Object>map=new HashMap<>();
        map.put("vpid", vpId);
        map.put("uid", uId);

        NetWork.requestWithToken(NetWork.ORDER_DETAIL, JSON.toJSONString(map), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MadeVoiceItem> madeVoiceItems = JSON.parseArray(result.getData(), MadeVoiceItem.class);
                if (madeVoiceItems != null) {
                    madeVoices = madeVoiceItems;
                }
                if (finishCallback != null){
                    finishCallback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {

                if(String.valueOf(401).equals(e.getMessage())){
                    AccountManager.resetAccountData(null);
                }
                if (finishCallback != null) {
                    finishCallback.onFinish();
                }
            }
        });
    }

    /**
     * The new serial is the current count plus one; for example, with two saved orders the new one
     * gets serial 3. deleteOrder renumbers the rest, so serials stay contiguous.
     */
    public void saveOrderToPrefs(DubOrderItem dubOrderItem) {
        SharedPreferences pre = BaseApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);

        Set<String> storedOrders = pre.getStringSet("scosk", null);
        Set<String> savedOrders = new HashSet<>();
        if (storedOrders != null)
            savedOrders = storedOrders;
        dubOrderItem.serial = savedOrders.size() + 1;

        savedOrders.add(GsonUtils.toJson(dubOrderItem));


        SharedPreferences.Editor editor = pre.edit();
        // 清空已存的值
        editor.putStringSet("scosk", null);
        editor.apply();

        // The full set, including the new entry, is written back and saved synchronously with
        // commit().
        editor.putStringSet("scosk", savedOrders);
        editor.commit();
        // Shows a long toast confirming the save.
        ToastUtils.showLong("收藏成功");
    }

    /**
     * Matches the order to remove by serial, not by vpId, and returns without writing or toasting
     * when nothing is saved.
     */
    public void deleteOrder(DubOrderItem dubOrderItem) {
        SharedPreferences pre = BaseApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);

        Set<String> savedOrders = new HashSet<>();

        ArrayList<DubOrderItem> oldDubOrderItems = loadSavedOrders();
        if(oldDubOrderItems == null){
            return;
        }
        Iterator i = oldDubOrderItems.iterator();
        while (i.hasNext()) {
            DubOrderItem dubOrderItem1 = (DubOrderItem) i.next();
            if (dubOrderItem1.serial == dubOrderItem.serial) {
                continue;
            }else if (dubOrderItem1.serial > dubOrderItem.serial) {
                dubOrderItem1.serial = dubOrderItem1.serial - 1;
            }


            savedOrders.add(GsonUtils.toJson(dubOrderItem1));
        }


        SharedPreferences.Editor editor = pre.edit();
        // 清空已存的值
        editor.putStringSet("scosk", null);
        editor.apply();

        editor.putStringSet("scosk", savedOrders);
        editor.commit();
        ToastUtils.showLong(StringUtils.getString(R.string.toast_order_deleted));
    }

    /**
     * Returns null when the key has never been written, and an empty list when the stored set is
     * empty. Sorting is needed because a set gives no order, so the result runs by ascending
     * serial.
     */
    public ArrayList<DubOrderItem> loadSavedOrders() {
        SharedPreferences pre = BaseApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);

        Set<String> storedOrders = pre.getStringSet("scosk", null);
        if (storedOrders == null) {
            return null;
        } else {
            ArrayList<DubOrderItem> dubOrderItems = new ArrayList<>();
            Iterator i = storedOrders.iterator();
            while (i.hasNext()) {
                dubOrderItems.add(GsonUtils.fromJson((String) i.next(), DubOrderItem.class));
            }

            /**
             * 将配音单按serial顺序排序
             */
            Collections.sort(dubOrderItems, new Comparator<DubOrderItem>() {
                @Override
                public int compare(DubOrderItem o1, DubOrderItem o2) {
                    // Compares explicitly and returns -1, 0 or 1.
                    return o1.serial < o2.serial ? -1 : (o1.serial == o2.serial ? 0 : 1);
                }
            });
            return dubOrderItems;
        }
    }

    /**
     * Returns the serial of the first saved order with this vpId, in serial order, or -1 when
     * nothing is saved or nothing matches.
     */
    public int getSerialByVpId(int vpId) {
        ArrayList<DubOrderItem> dubOrderItems = loadSavedOrders();
        if (dubOrderItems == null || dubOrderItems.size() == 0) {
            return -1;
        }

        for (DubOrderItem dubOrderItem : dubOrderItems) {
            if (dubOrderItem.vpId == vpId) {
                return dubOrderItem.serial;
            }
        }

        return -1;
    }

    public List<MadeVoiceItem> getMadeVoices() {
        return madeVoices == null ? null : madeVoices;
    }

    public List<ApplyOrderItem> getApplyOrderList() {
        return applyOrderList == null ? null : applyOrderList;
    }

    public DubResourceItem getResource() {
        return resource == null ? null : resource;
    }

    public List<DubOrderItem> getOrderList() {
        return orderList == null ? null : orderList;
    }

    /**
     * Returns null when either resourceDetail or its resourceItems is null.
     */
    public List<DubResourceItem.ResourceItem> getResourceItems() {
        return resourceDetail == null ? null : resourceDetail.resourceItems == null ? null : resourceDetail.resourceItems;
    }

    public List<MadeVoiceItem> getVoiceItems() {
        return voiceItems == null ? null : voiceItems;
    }

    public boolean isSameNameFound() {
        return sameNameFound;
    }

    public String getPayInfo() {
        return payInfo == null ? null : payInfo;
    }

    public List<PersonalResultItem> getPersonalResults() {
        return personalResults == null ? null : personalResults;
    }

    /**
     * Checks only resourceDetail, so resourceItems must be non-null and index must be within its
     * size.
     */
    public DubResourceItem.ResourceItem getResourceItem(int index) {
        return resourceDetail == null ? null : resourceDetail.resourceItems.get(index);
    }

    /**
     * Copies ids from resourceDetail into selectedVoices by matching codeName. When several
     * resource items share a codeName the last one wins, and a voice with no match keeps its old
     * id. resourceDetail must be non-null before this runs.
     */
    public void syncVoiceIds() {
        if (selectedVoices == null || selectedVoices.size() < 0) {
            return;
        }
        for (int i = 0; i < selectedVoices.size(); i++) {
            for (int j = 0; j < resourceDetail.resourceItems.size(); j++) {
                if (selectedVoices.get(i).codeName.equals(resourceDetail.resourceItems.get(j).codeName)) {
                    selectedVoices.get(i).id = resourceDetail.resourceItems.get(j).id;
                }
            }
        }
    }

    public void setListener(OrderListener listener) {
        this.listener = listener;
    }

    public void setSelectedVoices(List<MadeVoiceItem> selectedVoices) {
        this.selectedVoices = selectedVoices;
    }

    /**
     * Returns null for null input without touching selectedVoices. Otherwise it stores the list as
     * selectedVoices and maps each voice's title, fileSize and times to Title, FileSize and
     * PlayTime, in the same order.
     */
    public List<Map<String, Object>> toVoiceParams(List<MadeVoiceItem> voiceItems) {
        if (voiceItems == null) {
            return null;
        }
        setSelectedVoices(voiceItems);

        List<Map<String, Object>> voiceParams = new ArrayList<>();
        for (int i = 0; i < voiceItems.size(); i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("Title", voiceItems.get(i).title);
            item.put("FileSize", voiceItems.get(i).fileSize);
            item.put("PlayTime", voiceItems.get(i).times);
            voiceParams.add(item);
        }

        return voiceParams;
    }




}
