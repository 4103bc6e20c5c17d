/*
 * Holds the state for building and uploading self-made voice packages: local drafts in
 * SharedPreferences, a paged list of uploaded packages fetched from the server, and a chained
 * upload of voice files. createPackage sends the package with its voice metadata, stores the
 * resources the server returns, and copies their ids onto madeVoiceItems by codeName. uploadVoice
 * then walks madeVoiceItems using uploadIndex. Results come back through
 * OnUpdateDataCallback.onFinish, and a network failure whose message is "401" resets account data.
 * Drafts are stored as a string set of JSON items ordered by serial: additions get size+1, and
 * removals shift later serials down.
 */
package app.dub.selfmade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

import app.common.UiUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.lzy.okgo.model.HttpParams;
import app.service.ToastHelper;
import app.service.CacheUtil;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.account.AccountManager;
import com.alibaba.fastjson.JSON;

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

public class SelfMadePackageManager {
    /**
     * Set only by loadUploadedVoices, and only when it receives a non-empty list, so an empty
     * reply keeps the earlier details.
     */
    public List<MadeVoiceItem> voiceDetails;
    /**
     * Replaced only when a create reply carries non-null resourceItems; syncResourceIds reads it
     * and expects it to be set.
     */
    public DubResourceItem dubResource;
    /**
     * Set as a side effect of buildVoiceParams. uploadVoice and getMadeVoiceItem index into it.
     */
    public List<MadeVoiceItem> madeVoiceItems;

    /**
     * Pages are appended here as they arrive; lastPage sets it to null to start over.
     */
    public List<SelfMadeItem> selfMadeItems;

    /**
     * Position in lastIds of the page last requested.
     */
    public int pageIndex = 0;
    /**
     * Entry n is the LastId cursor sent for page n. Entry 0 is seeded as 0 on first use, and each
     * non-empty page appends the next cursor.
     */
    public List<Integer> lastIds;
    public boolean noMore = false;
    /**
     * 1-based position in madeVoiceItems of the next voice file to upload; reset by createPackage
     * and moved by uploadVoice.
     */
    public int uploadIndex = 1;
    public String errorMessage = "";

    public SelfMadePackageManager(Context context) {
    }

    /**
     * The "id" key is sent only when id is non-zero. A failed reply or transport failure leaves
     * dubResource and the voice ids unchanged, but onFinish still runs.
     */
    public void createPackage(int id, SelfMadeItem item, List<Integer> publishVoice,final OnUpdateDataCallback callback) {

        Map<String, Object> paramMap = new HashMap<>();
        if (id != 0)
            paramMap.put("id", id);
        paramMap.put("Title", item.title);
        paramMap.put("Type", 1);
        paramMap.put("CategoryId", item.categoryId);
        // buildVoiceParams also replaces madeVoiceItems with item.voiceItems, which the success
        // handler's syncResourceIds and the later uploadVoice chain depend on.
        paramMap.put("Voice", buildVoiceParams(item.voiceItems));

        if (publishVoice != null)
            paramMap.put("PublishVoice", publishVoice);

        errorMessage = "";
        // Each upload's chain of files starts again from the first line, also after a failed one.
        uploadIndex = 1;
        NetWork.requestWithToken(NetWork.CREATE_PACKAGE, JSON.toJSONString(paramMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // A non-zero error shows and keeps the server message; errorMessage stays empty on
                // success.
                if (result.getError() != 0) {
                    ToastHelper.showToast(result.getMessage());
                    errorMessage = result.getMessage();
                } else {
                    DubResourceItem resourceItem = JSON.parseObject(result.getData(), DubResourceItem.class);
                    if (null != resourceItem && resourceItem.resourceItems != null) {
                        dubResource = resourceItem;
                        // Must run after dubResource is set, because it copies ids from it onto
                        // madeVoiceItems.
                        syncResourceIds();
                    }
                }
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }


    /**
     * Gives the draft serial = number of stored drafts + 1; for example, with 2 saved the new one
     * gets 3. commit writes synchronously, so a loadSelfMadeItems call right after sees the new
     * entry.
     */
    public SelfMadeItem addSelfMadeItem(SelfMadeItem item) {

        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> set = sp.getStringSet("ssmsk", null);
        if (set == null) {
            set = new HashSet<>();
        }
        item.serial = set.size() + 1;

        set.add(GsonUtils.toJson(item));
        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("ssmsk", null);
        editor.apply();
        editor.putStringSet("ssmsk", set);
        editor.commit();
        ToastUtils.showLong("保存成功");
        return item;
    }

    public void setMadeVoiceItems(List<MadeVoiceItem> madeVoiceItems) {
        this.madeVoiceItems = madeVoiceItems;
    }

    /**
     * For each made voice, scans every returned resource and takes the id of one with the same
     * codeName; if several match, the last one wins, and voices with no match keep their id. For
     * example, a voice "a" and a resource {codeName "a", id 42} give the voice id 42.
     */
    public void syncResourceIds() {
        if (madeVoiceItems != null && madeVoiceItems.size() >= 0) {
            for (int i = 0; i < madeVoiceItems.size(); i++) {
                for (int j = 0; j < dubResource.resourceItems.size(); j++) {
                    if (madeVoiceItems.get(i).codeName.equals(dubResource.resourceItems.get(j).codeName)) {
                        int id = dubResource.resourceItems.get(j).id;
                        madeVoiceItems.get(i).id = id;
                    }
                }
            }
        }
    }

    /**
     * 修改保存
     */
    public SelfMadeItem updateSelfMadeItem(SelfMadeItem item) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>();
        ArrayList<SelfMadeItem> list = loadSelfMadeItems();
        if (list == null) {
            return null;
        }

        for (SelfMadeItem itemSaved : list) {
            if (itemSaved.serial == item.serial) {
                itemSaved = item;
            }
            set.add(GsonUtils.toJson(itemSaved));
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("ssmsk", null);

        editor.apply();
        editor.putStringSet("ssmsk", set);
        editor.commit();
        ToastUtils.showLong("保存成功");
        return item;
    }

    /**
     * 移除
     */

    public void removeSelfMadeItem(SelfMadeItem item) {
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> set = new HashSet<>();
        ArrayList<SelfMadeItem> list = loadSelfMadeItems();
        if (list == null) {
            return;
        }

        for (SelfMadeItem itemSaved : list) {
            if (itemSaved.serial == item.serial) {
                continue;
            } else if (itemSaved.serial > item.serial) {
                itemSaved.serial--;
            }
            set.add(GsonUtils.toJson(itemSaved));
        }

        SharedPreferences.Editor editor = sp.edit();
        editor.putStringSet("ssmsk", null);

        editor.apply();
        editor.putStringSet("ssmsk", set);
        editor.commit();
    }

    /**
     * Null until a page with items has arrived.
     */
    public List<SelfMadeItem> getSelfMadeItems() {
        if (selfMadeItems != null) {
            return selfMadeItems;
        }
        return null;
    }

    /**
     * Clears the cursors, the end flag and the list, then requests the first page with LastId 0.
     */
    public void lastPage(final OnUpdateDataCallback callback) {
        lastIds = null;
        pageIndex = 0;
        noMore = false;
        selfMadeItems = null;
        requestAlreadyUpload(callback);
    }

    /**
     * When the next page has no cursor yet and a callback is given, this finishes at once and
     * leaves pageIndex unchanged. For example, after one non-empty page, lastIds is [0,x];
     * nextPage requests with x, and if that page is empty, the next call finds no cursor at index
     * 2.
     */
    public void nextPage(final OnUpdateDataCallback callback) {
        if (getLastId(pageIndex + 1) == -1 && callback != null) {
            callback.onFinish();
            return;
        }
        pageIndex++;
        requestAlreadyUpload(callback);
    }

    /**
     * -1 means no cursor is known for that page. The first call creates [0], so page 0 always asks
     * for LastId 0.
     */
    public int getLastId(int pageIndex) {
        if (lastIds == null) {
            lastIds = new ArrayList<>();
            lastIds.add(0);
        }
        if (pageIndex > lastIds.size() - 1) {
            return -1;
        }
        return lastIds.get(pageIndex);
    }

    public List<MadeVoiceItem> getMadeVoiceItems() {
        if (madeVoiceItems == null) {
            return null;
        }
        return madeVoiceItems;
    }

    /**
     * Returns null for an index past the end or when no voices are set.
     */
    public MadeVoiceItem getMadeVoiceItem(int index) {
        if (madeVoiceItems == null || index > madeVoiceItems.size() - 1)
            return null;
        return madeVoiceItems.get(index);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Stops immediately once noMore is set. Each non-empty page appends the cursor for the next
     * page. An empty page sets noMore, which lastPage resets.
     */
    public void requestAlreadyUpload(final OnUpdateDataCallback callback) {
        if (noMore) {
            if (callback != null)
                callback.onFinish();
            return;
        }
        Map<String, Object> paramMap = new HashMap<>();
        int lastId = getLastId(pageIndex);
        if (lastId == -1 && callback != null) {
            callback.onFinish();
            return;
        }
        paramMap.put("LastId", lastId);
        NetWork.requestWithToken(NetWork.ALREADY_UPLOAD, JSON.toJSONString(paramMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Null data gives a null list, which neither appends a cursor nor sets noMore.
                List<SelfMadeItem> madeItems = JSON.parseArray(result.getData(), SelfMadeItem.class);
                if (null != madeItems) {
                    if (madeItems.size() > 0) {
                        // The cursor for the following page is read from the first item of this
                        // page.
                        lastIds.add(madeItems.get(0).lastId);//添加最后一个lastId
                        // A null or empty list is replaced by the page list itself instead of
                        // being appended to.
                        if (selfMadeItems != null && selfMadeItems.size() > 0) {
                            selfMadeItems.addAll(madeItems);
                        } else {
                            selfMadeItems = madeItems;
                        }
                    } else {
                        noMore = true;
                    }
                }
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {

                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * 本地读取缓存数据
     */
    public ArrayList<SelfMadeItem> loadSelfMadeItems() {
        ArrayList<SelfMadeItem> list = new ArrayList<>();
        SharedPreferences sp = BaseApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> set = sp.getStringSet("ssmsk", null);
        if (set == null) {
            return null;
        }
        Iterator<String> iterator = set.iterator();
        while (iterator.hasNext()) {
            SelfMadeItem item = GsonUtils.fromJson(iterator.next(), SelfMadeItem.class);
            list.add(item);
        }
        Collections.sort(list, new Comparator<SelfMadeItem>() {
            @Override
            public int compare(SelfMadeItem o1, SelfMadeItem o2) {

                if (o1.serial < o2.serial) {
                    return -1;
                } else if (o1.serial == o2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return list;
    }


    public List<MadeVoiceItem> getVoiceDetails() {
        if (voiceDetails != null) {
            return voiceDetails;
        }
        return null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * A null list returns null and leaves madeVoiceItems as it was. Otherwise the maps keep the
     * input order, so map i describes madeVoiceItems item i, and its PlayTime is taken from times.
     */
    public List<Map<String, Object>> buildVoiceParams(List<MadeVoiceItem> voiceItems) {
        if (voiceItems == null)
            return null;
        setMadeVoiceItems(voiceItems);

        List<Map<String, Object>> voiceMaps = new ArrayList<>();
        for (int i = 0; i < voiceItems.size(); i++) {
            Map<String, Object> voiceMap = new HashMap<>();
            voiceMap.put("Title", voiceItems.get(i).title);
            voiceMap.put("FileSize", voiceItems.get(i).fileSize);
            voiceMap.put("PlayTime", voiceItems.get(i).times);
            voiceMaps.add(voiceMap);
        }
        return voiceMaps;
    }

    /**
     * 回传指定点数据
     */
    public void reportVoiceTrack(int trackType, int voiceId, OnUpdateDataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("TrackType", trackType);
        params.put("TrackCode", CacheUtil.getFlowTrackCode());
        params.put("VoiceId", voiceId);

        NetWork.requestWithTokenEncode(NetWork.SM_TRACK_CALLBACK, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * A reply without a TrackCode string is logged and keeps the previously cached code; onFinish
     * still runs.
     */
    public void fetchTrackCode(int trackType, final OnUpdateDataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("TrackType", trackType);
        NetWork.requestWithTokenEncode(NetWork.SM_FLOW_TRACK, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // Missing data returns early after calling the callback.
                if (result.getData() == null) {
                    if (callback != null)
                        callback.onFinish();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result.getData());
                    CacheUtil.setFlowTrackCode(jsonObject.getString("TrackCode"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * 已经发布声音的从线上读
     */
    public void loadUploadedVoices(final int vpid, final OnUpdateDataCallback callback) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("vpid", vpid);
        NetWork.requestWithToken(NetWork.ALREADY_UPLOAD_VOICE_DETAIL, JSON.toJSONString(paramMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                List<MadeVoiceItem> voiceItems = JSON.parseArray(result.getData(), MadeVoiceItem.class);
                if (null != voiceItems && voiceItems.size() > 0) {
                    voiceDetails = voiceItems;
                }
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });
    }


    /**
     * onFinish also runs on transport failure, so it does not by itself mean the voice was
     * deleted.
     */
    public void deleteVoice(int vid, final OnUpdateDataCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("vid", vid);
        NetWork.requestWithToken(NetWork.VOICE_DELETE, JSON.toJSONString(params), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                // The callback runs only on error 0; any other error shows a delete-failure toast.
                if (result.getError() == 0) {
                    if (null != callback)
                        callback.onFinish();
                } else {
                    ToastHelper.showToast(UiUtils.getStringById(R.string.toast_delete_error));
                }
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null)
                    callback.onFinish();
            }
        });

    }

    /**
     * restype 1 turns sourceUrl into a File through a Uri; other types use it as a plain path.
     * Each successful upload starts the next voice in madeVoiceItems with restype 2 and that
     * voice's id, and onFinish fires once when the chain passes the end. For example, with 2
     * voices and uploadIndex 1, the first call (restype 1) is followed by voices 0 and 1, and then
     * uploadIndex becomes 3.
     */
    public void uploadVoice(int resId, int vpid, int restype, String sourceUrl, final OnUpdateDataCallback callback) {
        HttpParams paramMap = new HttpParams();
        paramMap.put("resid", resId);
        paramMap.put("vpid", vpid);
        paramMap.put("type", 1);
        paramMap.put("restype", restype);

        if (restype == 1) {
            paramMap.put("file", UriUtils.uri2File(Uri.parse(sourceUrl)));
            // The success handler adds 1 back, so a restype-1 file does not move the chain forward
            // through madeVoiceItems.
            uploadIndex--;
        } else {
            paramMap.put("file", new File(sourceUrl));
        }
        errorMessage = "";

        NetWork.requestFileWithToken(NetWork.UPLOAD_VIDEO, paramMap, new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem result) {
                uploadIndex++;
                // The chain continues only while there is data, an empty message, and items
                // remaining. On any other result, the index jumps past the end so the callback
                // fires.
                // A transport failure arrives with no message at all.
                String message = result.getMessage() == null ? UiUtils.getStringById(R.string.toast_operator_error) : result.getMessage();
                // uploadIndex is 1-based after the increment, so it points one past the voice to
                // send next, at uploadIndex - 1.
                if (result.getData() != null && message.isEmpty() && uploadIndex <= getMadeVoiceItems().size()) {
                    MadeVoiceItem item = getMadeVoiceItem(uploadIndex - 1);
                    uploadVoice(item.id, vpid, 2, item.sourceUrl, callback);
                } else {
                    errorMessage = message;
                    // Reached on any error and also on normal completion, when the stored message
                    // is the empty one. Moving past the end makes the check below fire the
                    // callback.
                    uploadIndex = getMadeVoiceItems().size() + 1;
                }
                // Successes in the middle of the chain do not call back; only the last one, or a
                // stop, does.
                if (null != callback && uploadIndex > getMadeVoiceItems().size()) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception ex) {
                if (String.valueOf(401).equals(ex.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                // A transport failure ends the chain at once, leaving uploadIndex mid-way and
                // errorMessage as cleared before the request.
                if (callback != null)
                    callback.onFinish();
            }
        });
    }

    /**
     * Null until createPackage gets a reply with resources.
     */
    public DubResourceItem getDubResource() {

        if (dubResource != null) {
            return dubResource;
        }

        return null;
    }
}
