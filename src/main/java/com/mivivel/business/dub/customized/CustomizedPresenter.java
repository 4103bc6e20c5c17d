/*
 * Presenter for custom-made dubbing orders: each request method builds a parameter map, serialises
 * it to JSON (or multipart params for uploads), sends it through NetWork with the user's token,
 * stores the parsed response in a public field and then calls the caller's onFinish, which carries
 * no data, so callers read results from the fields or getters after the callback. Every network
 * failure whose message is "401" resets the account data, and the callback still fires. The apply
 * flow depends on call order: requestApplyOrder records the chosen voice items through
 * getVoiceMap, copies server-assigned ids onto them by codeName, and requestUploadFile then
 * uploads them one after another using the needUploadTime counter. Favourite orders are kept
 * separately in SharedPreferences as a set of JSON strings whose serial fields give their display
 * order.
 */
package com.mivivel.business.dub.customized;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.lzy.okgo.model.HttpParams;
import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.customized.wantaccept.personalresult.PersonalResultItem;
import com.mivivel.business.dub.customized.wantcustoized.ApplyOrderItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizedPresenter implements BasePresenter {

    /**
     * Set by requestOrderCreate only when the response data parses to a non-null object, so a
     * failed parse leaves the previous order's value in place.
     */
    public DubResourceItem createOrderResourceItem;
    /**
     * Filled by requestApplyOrder on success; its resource list supplies the server ids for
     * setItemUploadResource and bounds the upload chain in requestUploadFile.
     */
    public DubResourceItem uploadVoiceResourceItem;

    /**
     * Payment payload from requestOrderPay: the "body" field for pay type 1, the raw data string
     * otherwise.
     */
    public String orderInfo;

    /**
     * 1-based position in the upload chain; each successful upload increments it, and the next
     * file is needUploadItems at index needUploadTime - 1.
     */
    public int needUploadTime = 1;
    /**
     * Set to true when order creation returns error code 2; nothing in this class sets it back to
     * false.
     */
    public boolean isRename = false;

    /**
     * Paged order list; requestOrderList either appends to it or replaces it depending on the
     * model type.
     */
    public List<DubOrderItem> dubOrderItems;
    public List<ApplyOrderItem> applyOrderItems;

    public List<PersonalResultItem> personalResultItems;

    public List<MadeVoiceItem> orderDetailItems;
    public List<MadeVoiceItem> applyDetailItems;
    /**
     * Same list reference passed to getVoiceMap, later updated in place with server ids and read
     * by the upload chain.
     */
    public List<MadeVoiceItem> needUploadItems;

    /**
     * Incremented by loadMoreOrderList but not sent to the server; paging uses the LastId cursor
     * instead.
     */
    public int pageIndex = 0;
    public boolean isLastPage = false;

    /**
     * Notified when an order-detail response reports error code 3, before the request callback
     * runs.
     */
    public customizedPresenterListener listener;

    public interface customizedPresenterListener {
        void onOrderCompleted();
    }

    /**
     * 发布订单
     *
     * @param dubOrderItem
     * @param callback
     */
    public void requestOrderCreate(DubOrderItem dubOrderItem, final OnUpdateDataCallback callback) {
        // The voice title list is put in the map as-is and serialised by fastjson along with the
        // other fields.
        Map<String, Object> param = new HashMap<>();
        param.put("Title", dubOrderItem.orderIxriLio);
        param.put("Type", 2);
        param.put("Content", dubOrderItem.orderRequire);
        param.put("Cost", dubOrderItem.orderPrice);
        param.put("Voice", dubOrderItem.voiceTitleItems);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/publish", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Error code 2 is not treated as a failure: the toast is shown and the flag set,
                // but the data is still parsed and the callback still runs.
                if (result.getError() == 2) {
                    ToastUtil.showLoadingToast(StringUtils.getString(R.string.toast_same_name));
                    isRename = true;
                }
                DubResourceItem itemResult = JSON.parseObject(result.getData(), DubResourceItem.class);
                if (itemResult != null) {
                    createOrderResourceItem = itemResult;
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // The exception message is compared with the string "401"; any other failure only
                // notifies the caller.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 支付
     *
     * @param orderId
     * @param payType
     * @param callback
     */
    public void requestOrderPay(int orderId, final int payType, final OnUpdateDataCallback callback) {
        // The server expects the short keys "id" and "ty"; payType is also kept final because the
        // response handler branches on it.
        Map<String, Object> param = new HashMap<>();
        param.put("id", orderId);
        param.put("ty", payType);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/user/UnifiedOrderVoice", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                try {
                    // Pay type 1 returns a JSON object whose "body" field is the order info, while
                    // other types return the data string as-is. If parsing fails, the callback is
                    // still called.
                    if (payType == 1) {
                        JSONObject object = new JSONObject(result.getData());
                        orderInfo = object.getString("body");
                    } else {
                        orderInfo = result.getData();
                    }

                    if (callback != null) {
                        callback.onFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

        });
    }

    /**
     * 第一次请求订单列表
     *
     * @param modelType
     * @param callback
     */
    public void refreshOrderList(int modelType, final OnUpdateDataCallback callback) {
        // Resetting the cursor state and clearing the list before requesting with LastId 0 makes
        // requestOrderList take its empty-list branch and assign the fresh page.
        pageIndex = 0;
        isLastPage = false;
        if (dubOrderItems != null) {
            dubOrderItems.clear();
        }
        requestOrderList(modelType, 0, callback);
    }

    /**
     * 根据模式加载更多订单
     *
     * @param modelType
     * @param callback
     */
    public void loadMoreOrderList(int modelType, final OnUpdateDataCallback callback) {
        // With no loaded orders there is no last vpId to use as the cursor, so the call does
        // nothing apart from a log line.
        if (dubOrderItems != null && dubOrderItems.size() > 0) {
            pageIndex++;
            // Passes the vpId of the last loaded order as the server cursor, so the list must be
            // non-empty here.
            requestOrderList(modelType, dubOrderItems.get(dubOrderItems.size() - 1).vpId, callback);
        } else {
            Log.d("TAG", "loadMoreOrderList: ");
        }
    }


    /**
     * 请求订单列表
     *
     * @param modelType
     * @param id
     * @param callback
     */
    public void requestOrderList(final int modelType, int id, final OnUpdateDataCallback callback) {
        Map<String, Object> param = new HashMap<>();
        // Only model type 1 sends a page size of 10, and it is also the only type whose results
        // are appended in onSuccess.
        if (modelType == 1) {
            param.put("Page", 10);
        }
        param.put("LastId", id);
        param.put("Type", modelType);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/publish-list", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // fastjson returns null for null data, so a null or empty result is treated the
                // same way: it marks the last page and leaves the list unchanged.
                List<DubOrderItem> list = JSON.parseArray(result.getData(), DubOrderItem.class);

                if (list != null && list.size() > 0) {
                    // When the list already holds items, model type 1 appends, for example 10
                    // loaded plus 10 new gives 20, while other types clear first so the list holds
                    // only the new page; an empty or null field is replaced by the parsed list
                    // itself.
                    if (dubOrderItems != null && dubOrderItems.size() > 0) {
                        if (modelType != 1) {
                            dubOrderItems.clear();
                        }
                        dubOrderItems.addAll(list);
                    } else {
                        dubOrderItems = list;
                    }
                } else {
                    isLastPage = true;
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * 请求订单列表（从头开始）
     *
     * @param modelType
     * @param callback
     */
    public void requestOrderList(int modelType, final OnUpdateDataCallback callback) {
        requestOrderList(modelType, 0, callback);
    }

    /**
     * 我应征的订单的申请
     *
     * @param order_id
     * @param callback
     */
    public void requestApplyList(int order_id, final OnUpdateDataCallback callback) {
        // LastId is fixed at 0, so this always asks for applications from the start without
        // paging.
        Map<String, Object> param = new HashMap<>();
        param.put("LastId", 0);
        param.put("vpid", order_id);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/publish-detail", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<ApplyOrderItem> list = JSON.parseArray(result.getData(), ApplyOrderItem.class);
                // A non-null parse replaces the field even when empty; null data keeps the
                // previous list.
                if (list != null) {
                    applyOrderItems = list;
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * 我的订单
     *
     * @param order_id
     * @param callback
     */
    public void requestPersonalResultList(int order_id, final OnUpdateDataCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("LastId", 0);
        // An order id of 0 omits "vpid" entirely, so the request is not filtered to one order.
        if (order_id != 0) {
            param.put("vpid", order_id);
        }
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/order-list", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<PersonalResultItem> list = JSON.parseArray(result.getData(), PersonalResultItem.class);
                if (list != null) {
                    personalResultItems = list;
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 质检，配音模块的申请详情
     *
     * @param vpid
     * @param callback
     */
    public void requestApplyDetail(int vpid, int uid, final OnUpdateDataCallback callback) {
        // Details are looked up per order and per applicant, identified by vpid and uid.
        Map<String, Object> param = new HashMap<>();
        param.put("vpid", vpid);
        param.put("uid", uid);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/order-detail", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MadeVoiceItem> list = JSON.parseArray(result.getData(), MadeVoiceItem.class);
                if (list != null) {
                    applyDetailItems = list;
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * 质检，配音模块订单详情
     */
    public void requestOrderDetail(final int order_id, final OnUpdateDataCallback callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("vpid", order_id);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/publish-voice", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MadeVoiceItem> list = JSON.parseArray(result.getData(), MadeVoiceItem.class);
                // Only a non-empty list replaces the stored details, so an empty response keeps
                // what was shown before.
                if (list != null && list.size() > 0) {
                    orderDetailItems = list;
                }

                // The already-completed case is reported through the listener and a toast, and the
                // callback still fires afterwards, so the caller is notified twice.
                if (result.getError() == 3) { // 代表已经质检完成
                    ToastUtil.show(StringUtils.getString(R.string.toast_order_already_completed));
                    if (listener != null) {
                        listener.onOrderCompleted();
                    }
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }


    /**
     * 申请订单
     * 在质检，配音模块
     */
    public void requestApplyOrder(int vpId, List<MadeVoiceItem> item, final OnUpdateDataCallback callback) {
        // getVoiceMap must run here, before the request is sent, because it stores the item list
        // as needUploadItems, which setItemUploadResource updates once the response arrives.
        Map<String, Object> param = new HashMap<>();
        param.put("PackageId", vpId);
        param.put("Voice", getVoiceMap(item));
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/create-order", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Only error code 0 stores the resource item and maps ids; any other code shows
                // the server's message, and the callback fires in both cases.
                if (result.getError() == 0) {
                    DubResourceItem itemResult = JSON.parseObject(result.getData(), DubResourceItem.class);
                    if (itemResult != null) {
                        uploadVoiceResourceItem = itemResult;
                        setItemUploadResource();
                    }
                } else {
                    ToastUtil.show(result.getMessage());
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 上传文件
     *
     * @param resId
     * @param vpId
     * @param type 1-url地址， 2-本地机器
     */
    public void requestUploadFile(int resId, final int vpId, int type, String filePath, final OnUpdateDataCallback callback) {
        // 文件上传接口
        HttpParams params = new HttpParams();
        // "type" is always sent as 2, while the method's type argument is sent as "restype".
        params.put("resid", resId);
        params.put("vpid", vpId);
        params.put("type", 2);
        params.put("restype", type);    // 1-url地址， 2-本地机器
        // Type 1 treats filePath as a URI string and converts it to a File through UriUtils; any
        // other type uses it directly as a file-system path.
        if (type == 1) {
            File file = UriUtils.uri2File(Uri.parse(filePath));
            params.put("file", file);
        } else {
            File file = new File(filePath);
            params.put("file", file);
        }

        NetWork.requestFileWithToken("https://voicechat.example/voice/upload", params, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Chain example with three server resources: the caller's first upload succeeds
                // and the counter goes to 2, uploading needUploadItems[1]; then 3 uploads
                // needUploadItems[2]; then 4 is past the size 3, so nothing more is sent and the
                // callback fires. needUploadItems must hold at least as many entries as the
                // resource list, because only that list's size bounds the index.
                needUploadTime++;
                List<DubResourceItem.ResourceItem> uploadResourceItems = getListResourceItem();
                if (result.getData() != null && uploadResourceItems != null && needUploadTime <= uploadResourceItems.size()) {
                    MadeVoiceItem resourceItem = needUploadItems.get(needUploadTime - 1);
                    // Every chained upload passes restype 2, so each item's sourceUrl is read as a
                    // local file path whatever type the first call used.
                    requestUploadFile(resourceItem.id, vpId, 2, resourceItem.sourceUrl, callback);
                }

                // The callback fires only once the chain is exhausted (counter past the list size)
                // or when there is no resource list, so intermediate uploads do not notify the
                // caller. A null result data stops the chain and also notifies the caller.
                if (callback != null && (uploadResourceItems == null || result.getData() == null || needUploadTime > getListResourceItem().size())) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                // A failure anywhere in the chain ends it and notifies the caller; the counter
                // keeps the value it reached.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 质检，配音 接受/拒绝 申请
     *
     * @param vpId
     * @param uid
     * @param status
     * @param callback
     */
    public void requestApplyStatus(int vpId, int uid, int status, final OnUpdateDataCallback callback) {
        // The status value is passed straight through; the meaning of accept versus reject is set
        // by the server.
        Map<String, Object> param = new HashMap<>();
        param.put("vpid", vpId);
        param.put("uid", uid);
        param.put("status", status);
        String json = JSON.toJSONString(param);
        NetWork.requestWithToken("https://voicechat.example/voice/custommade/order-update", json, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // The response body is not read; the caller is only told the request has finished.
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }

                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * Builds the "Voice" array for create-order with each item's title, file size and play time,
     * keeping the input order. A null list returns null and leaves needUploadItems untouched;
     * otherwise the same list reference becomes needUploadItems as a side effect.
     */
    public List<Map<String, Object>> getVoiceMap(List<MadeVoiceItem> getList) {
        if (getList == null) {
            return null;
        }

        setNeedUploadItems(getList);

        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < getList.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("Title", getList.get(i).title);
            map.put("FileSize", getList.get(i).fileSize);
            map.put("PlayTime", getList.get(i).times);
            list.add(map);
        }

        return list;
    }

    /**
     * 储存订单对象
     *
     * @param dubOrderItem
     */
    public void saveCustomizedOrder(DubOrderItem dubOrderItem) {
        // 获取私有权限的SharedPreferences
        SharedPreferences prefer = MainApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);
        //通过SharedPreference创建SharedPreference.Editor对象。
        SharedPreferences.Editor editor = prefer.edit();
        //给SharedPreference添加数据。

        //取出保存的集合
        Set<String> stringSet = prefer.getStringSet("scosk", null);
        // No saved set yet means this is the first favourite, which therefore gets serial 1.
        if (stringSet == null) {
            stringSet = new HashSet<>();
        }
        // 序号按已收藏数量递增
        dubOrderItem.serial = stringSet.size() + 1;

        //设置要添加的键的值
        stringSet.add(GsonUtils.toJson(dubOrderItem));

        // 更改数据
        //清空数据
        editor.putStringSet("scosk", null);
        // The key is first written as null and applied, then the updated set is written and
        // committed synchronously.
        editor.apply();
        //添加新数据
        editor.putStringSet("scosk", stringSet);
        //提交数据
        editor.commit();

        // The success toast text is a literal string here, not a string resource.
        ToastUtils.showLong("收藏成功");
    }


    /**
     * 获取收藏的对象
     */
    public ArrayList<DubOrderItem> getFavoriteOrderItems() {
        // Returns null when nothing has ever been saved but an empty list when the stored set is
        // empty, so callers must handle both.
        ArrayList<DubOrderItem> items = new ArrayList<>();
        // 获取私有权限的SharedPreferences
        SharedPreferences prefer = MainApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);

        //取出保存的集合,Set不会保证排序
        Set<String> strings = prefer.getStringSet("scosk", null);

        if (strings == null) {
            return null;
        }
        //遍历
        for (String string : strings) {
            // Each stored string is parsed back with Gson; the entries come out in no set order,
            // which is why they are sorted by serial below.
            items.add(GsonUtils.fromJson(string, DubOrderItem.class));
        }
        //对list排序，按照serial升序排序
        Collections.sort(items, new Comparator<DubOrderItem>() {
            @Override
            public int compare(DubOrderItem o1, DubOrderItem o2) {
                // Serials are compared explicitly rather than by subtraction, giving ascending
                // order with equal serials treated as equal.
                if (o1.serial < o2.serial) {
                    return -1;
                } else if (o1.serial == o2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return items;
    }

    /**
     * Removes the favourite whose serial matches the given item's, not its vpId, and renumbers the
     * rest so serials stay contiguous: serials 1, 2 and 3 with 2 deleted become 1 and 2.
     */
    public void deleteCustomizedOrder(DubOrderItem dubOrderItem) {
        // 获取私有权限的SharedPreferences
        SharedPreferences prefer = MainApplication.getInstance().getSharedPreferences("saveCustomizedOrder", Context.MODE_PRIVATE);
        //通过SharedPreference读取SharedPreference.Editor对象。
        SharedPreferences.Editor editor = prefer.edit();
        //给SharedPreference添加数据。
        Set<String> stringSet = new HashSet<>();
        ArrayList<DubOrderItem> orderItems = getFavoriteOrderItems();
        // With no stored favourites the method returns early, so no toast is shown.
        if (orderItems == null) return;
        for (DubOrderItem bean : orderItems) {
            if (bean.serial == dubOrderItem.serial) {
                continue;
            }
            if (bean.serial > dubOrderItem.serial) {
                // Shifting every later serial down by one fills the gap, so the next save's size +
                // 1 serial does not collide with an existing one.
                bean.serial = bean.serial -1;
            }
            stringSet.add(GsonUtils.toJson(bean));
        }

        // 更改数据
        //清空数据
        editor.putStringSet("scosk", null);
        // The rebuilt set replaces the stored one completely; it is written the same way as in
        // saveCustomizedOrder, cleared first and then committed.
        editor.apply();
        //添加新数据
        editor.putStringSet("scosk", stringSet);
        //提交数据
        editor.commit();

        ToastUtils.showLong(StringUtils.getString(R.string.toast_order_deleted));

    }

    /**
     * 判断订单是否在收藏中
     *
     * @param vpId
     * @return 收藏序号，不在收藏中时为 -1
     */
    public int judgeIsInFavorite(int vpId) {
        // Because the list comes back sorted, a vpId saved more than once returns its lowest
        // serial; the serial is what deleteCustomizedOrder matches on.
        ArrayList<DubOrderItem> orderItems = getFavoriteOrderItems();
        if (orderItems == null || orderItems.size() == 0) {
            return -1;
        } else {
            for (DubOrderItem bean : orderItems) {
                if (bean.vpId == vpId) {
                    return bean.serial;
                }
            }
            return -1;
        }
    }


    public boolean isRename() {
        return isRename;
    }

    /**
     * Like the getters below, this returns the field as it is, which stays null until the matching
     * request has stored a result.
     */
    public DubResourceItem getCreateOrderResourceItem() {
        if (this.createOrderResourceItem != null) {
            return this.createOrderResourceItem;
        }
        return null;
    }

    public String getOrderInfo() {
        if (this.orderInfo != null) {
            return this.orderInfo;
        }
        return null;
    }

    public List<DubOrderItem> getDubOrderItems() {
        if (this.dubOrderItems != null) {
            return this.dubOrderItems;
        }
        return null;
    }

    public List<ApplyOrderItem> getApplyOrderItems() {
        if (this.applyOrderItems != null) {
            return this.applyOrderItems;
        }
        return null;
    }

    public List<PersonalResultItem> getPersonalResultItems() {
        if (this.personalResultItems != null) {
            return this.personalResultItems;
        }
        return null;
    }

    public List<MadeVoiceItem> getOrderDetailItems() {
        if (this.orderDetailItems != null) {
            return orderDetailItems;
        }
        return null;
    }

    public List<MadeVoiceItem> getApplyDetailItems() {
        if (this.applyDetailItems != null) {
            return applyDetailItems;
        }
        return null;
    }

    /**
     * Copies server ids onto the pending voice items by matching codeName, so that
     * requestUploadFile sends each file under its resource id. uploadVoiceResourceItem must be
     * non-null and each pending item's codeName non-null; when several resources share a codeName
     * the last one wins, and unmatched items keep their old id.
     */
    public void setItemUploadResource() {
        if (needUploadItems != null && needUploadItems.size() >= 0 && uploadVoiceResourceItem.resourceItems != null) {
            for (int i = 0; i < needUploadItems.size(); i++) {
                for (int j = 0; j < uploadVoiceResourceItem.resourceItems.size(); j++) {
                    if (needUploadItems.get(i).codeName.equals(uploadVoiceResourceItem.resourceItems.get(j).codeName)) {
                        needUploadItems.get(i).id = uploadVoiceResourceItem.resourceItems.get(j).id;
                    }
                }
            }
        }
    }

    /**
     * Null when no apply response has been stored or it has no resource list; the upload chain
     * reads this null case as the point to stop and notify.
     */
    public List<DubResourceItem.ResourceItem> getListResourceItem() {
        if (this.uploadVoiceResourceItem != null) {
            if (uploadVoiceResourceItem.resourceItems != null) {
                return uploadVoiceResourceItem.resourceItems;
            }
        }
        return null;
    }

    public DubResourceItem.ResourceItem getResourceItem(int pos) {
        if (this.uploadVoiceResourceItem != null) {
            // Assumes the resource list is non-null and pos is within range; otherwise the list
            // access throws.
            return this.uploadVoiceResourceItem.resourceItems.get(pos);
        }
        return null;
    }

    public void setNeedUploadItems(List<MadeVoiceItem> getList) {
        // Stores the reference without copying, so later id updates also show up in the caller's
        // list.
        this.needUploadItems = getList;
    }

    public void setListener(customizedPresenterListener listener) {
        this.listener = listener;
    }
}
