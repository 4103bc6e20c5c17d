/*
 * Holds the state and server calls behind self-made voice packages. It pages through uploaded
 * packages by cursor, fetches and deletes their voices, and creates a package before uploading its
 * cover and voice files one after another. It also fetches and reports a track activation code.
 * Drafts not yet uploaded are stored as JSON strings in a shared-preferences string set, ordered
 * by a 1-based serial. Results land in public fields and callers learn of completion through
 * onFinish, which every failure path calls after a failure message of 401 resets account data.
 * requestUploadSM records the voice list and resource ids through getVoiceMap and
 * setMadeVoiceResource, so it must finish before requestUploadFile reads them.
 */
package com.mivivel.business.dub.selfmade;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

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
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.business.dub.SelfMadeItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.PreferencesUtil;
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

public class SelfMadePresenter implements BasePresenter {

    /**
     * Index into lastIds of the page being requested. nextPage advances it and lastPage resets it
     * to 0.
     */
    public int pageIndex = 0;
    /**
     * Cursors sent as LastId, one per page. Index 0 is seeded with 0 by getLastIds, and each
     * loaded non-empty page appends the lastId of its first item as the cursor for the following
     * page.
     */
    public List<Integer> lastIds;
    /**
     * Set once a page comes back empty. requestAlreadyUpload then finishes at once until lastPage
     * clears it.
     */
    public boolean isLastPage = false;
    /**
     * Position in the upload chain of requestUploadFile. The cover upload takes it from 1 to 0,
     * and each successful upload adds one, so afterwards it holds the 1-based number of the voice
     * to send next.
     */
    public int needUploadTime = 1;

    /**
     * Packages from all loaded pages in load order. It is null until the first non-empty page and
     * again after lastPage.
     */
    public List<SelfMadeItem> alreadyUploadItems;
    public List<MadeVoiceItem> uploadedVoiceItems;
    /**
     * Server resources from the last successful create call; their ids are copied onto
     * madeVoiceItems by codeName.
     */
    public DubResourceItem resourceItem;
    /**
     * Voice list recorded by getVoiceMap, which setMadeVoiceResource and the upload chain read by
     * index.
     */
    public List<MadeVoiceItem> madeVoiceItems;

    public SelfMadePresenter(Context context) {
    }

    /**
     * Requests the page at pageIndex, using the cursor getLastIds returns for it. A cursor of -1
     * means no cursor was recorded for that page.
     */
    public void requestAlreadyUpload(OnUpdateDataCallback callback) {
        if (isLastPage) {       // 最后一页则取消后续操作
            if (callback != null) {
                callback.onFinish();
            }

            return;
        }

        Map<String, Object> map = new HashMap<>();
        int lastId = getLastIds(pageIndex);
        if (lastId == -1 && callback != null) { // 最后一页，取消
            callback.onFinish();
            return;
        }

        map.put("LastId", lastId);

        NetWork.requestWithToken("https://api.example/voice/homemade/ixrilio",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {

                    @Override
                    public void onSuccess(BaseItem item) {

                        List<SelfMadeItem> items = JSON.parseArray(item.getData(), SelfMadeItem.class);
                        if (null != items) {
                            if (items.size() > 0) {
                                // Example: the first page, sent with cursor 0, returns items whose
                                // first has lastId 57. lastIds becomes [0, 57], and nextPage will
                                // then send 57.
                                lastIds.add(items.get(0).lastId);
                                // Later pages are appended to the existing list. An empty or
                                // missing list is replaced by this page's list, and an unparsable
                                // body changes nothing but still finishes.
                                if (alreadyUploadItems != null && alreadyUploadItems.size() > 0) {
                                    alreadyUploadItems.addAll(items);
                                } else {// 第一次加载时
                                    alreadyUploadItems = items;
                                }
                            } else {        // 不再返回数据，标识为最后一页
                                isLastPage = true;
                            }
                        }

                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failure whose message is the text 401 resets account data before the
                        // caller is notified. The other requests below handle failures the same
                        // way.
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
     * Fetches the voices of package vpId. A non-empty result replaces uploadedVoiceItems, while an
     * empty or unparsable one leaves the previous list in place.
     */
    public void requestAlreadyDetail(int vpId, OnUpdateDataCallback callback) {

        Map<String, Object> map = new HashMap<>();
        map.put("vpid", vpId);

        NetWork.requestWithToken("https://api.example/voice/homemade/voice",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {

                    @Override
                    public void onSuccess(BaseItem item) {

                        List<MadeVoiceItem> items = JSON.parseArray(item.getData(), MadeVoiceItem.class);
                        if (null != items) {
                            if (items.size() > 0) {
                                uploadedVoiceItems = items;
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
     * Deletes voice voiceId on the server. Unlike an error response, a network failure still calls
     * the callback.
     */
    public void requestDeleteVoice(int voiceId, OnUpdateDataCallback callback) {

        Map<String, Object> map = new HashMap<>();
        map.put("vid", voiceId);

        NetWork.requestWithToken("https://api.example/voice/homemade/voice/delete",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {

                    @Override
                    public void onSuccess(BaseItem item) {

                        // Only a non-zero error shows the delete-error toast; the callback runs
                        // only on success.
                        if (item.getError() != 0) {
                            ToastUtil.show(StringUtils.getString(R.string.toast_delete_error));
                        } else if (callback != null) {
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
     * Creates or updates a package. id is sent only for a non-zero vpId, and PublishVoice only
     * when ids are given. Building the Voice entries also stores item.voiceItems in
     * madeVoiceItems.
     */
    public void requestUploadSM(int vpId, SelfMadeItem item, List<Integer> publishVoiceIds,
                         final OnUpdateDataCallback callback) {

        Map<String, Object> map = new HashMap<>();
        if (vpId != 0) {
            map.put("id", vpId);
        }
        map.put("Title", item.title);
        map.put("Type", 1);
        map.put("CategoryId", item.categoryId);
        map.put("Voice", getVoiceMap(item.voiceItems));
        if (publishVoiceIds != null) {
            map.put("PublishVoice", publishVoiceIds);
        }

        NetWork.requestWithToken("https://api.example/voice/homemade/create",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {

                    @Override
                    public void onSuccess(BaseItem item) {

                        if (item.getError() != 0) {
                            // An error response shows the server's message and leaves resourceItem
                            // as it was, but the callback below still runs.
                            ToastUtil.show(item.getMessage());
                        } else {
                            // The returned resources are kept only when their list is present.
                            // Their ids are then copied onto the matching local voices, which
                            // gives requestUploadFile the resource ids it sends.
                            DubResourceItem resourceItem = JSON.parseObject(item.getData(), DubResourceItem.class);
                            if (null != resourceItem && resourceItem.resourceItems != null) {
                                SelfMadePresenter.this.resourceItem = resourceItem;
                                setMadeVoiceResource();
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
     * Uploads one file and then, one at a time, each remaining voice. Type 1 is the cover, read
     * from a content Uri, and counts needUploadTime down first; type 2 is a voice read from a
     * plain file path. Example with two voices: the cover upload takes the counter from 1 to 0,
     * its success makes it 1 and sends voice 1, the next success makes it 2 and sends voice 2, and
     * the last makes it 3, which exceeds 2, so onFinish runs once.
     */
    public void requestUploadFile(int resourceId, int vpId, int resourceType, String path, final OnUpdateDataCallback callback) {

        HttpParams params = new HttpParams();
        params.put("resid", resourceId);
        params.put("vpid", vpId);
        params.put("type", 1);
        params.put("restype", resourceType);  //1.头像，2.语音
        if (resourceType == 1) {
            params.put("file", UriUtils.uri2File(Uri.parse(path)));
            needUploadTime--;
        } else {
            params.put("file", new File(path));
        }

        NetWork.requestFileWithToken("https://api.example/voice/upload", params,
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {

                        // Each success moves the chain forward. A null data field stops the chain
                        // instead of sending the next voice.
                        needUploadTime++;
                        if (item.getData() != null && needUploadTime <= getMadeVoiceItems().size()) {        // 后续语音的上传
                            MadeVoiceItem voiceItem = getMadeVoiceItem(needUploadTime - 1);
                            requestUploadFile(voiceItem.id, vpId, 2, voiceItem.sourceUrl, callback);
                        }

                        // Intermediate successes don't finish. Only the last upload, a null data
                        // response or a failure reaches onFinish.
                        if (callback != null && (item.getData() == null || needUploadTime > getMadeVoiceItems().size())) {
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
     * 发布接口激活码获取
     */
    public void requestActivateCode(int trackType, OnUpdateDataCallback callback) {

        // Requests a track code for trackType. On success, the TrackCode field of the returned
        // JSON is stored in preferences for requestActivateCallback.
        Map<String, Object> map = new HashMap<>();
        map.put("TrackType", trackType);

        NetWork.requestWithTokenEncode("https://api.example/voice/track/activate",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        // With no data the callback is called and the stored track code stays as
                        // it was.
                        if (item.getData() == null) {
                            if (callback != null) {
                                callback.onFinish();
                            }
                            return;
                        }
                        try {
                            JSONObject jb = new JSONObject(item.getData());
                            PreferencesUtil.setFlowTrackCode(jb.getString("TrackCode"));
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    public void requestActivateCallback(int trackType, int voiceId, OnUpdateDataCallback callback) {
        // Reports the stored track code together with voiceId. The response body is ignored, and
        // the callback runs on both success and failure.
        Map<String, Object> map = new HashMap<>();
        map.put("TrackType", trackType);
        map.put("TrackCode", PreferencesUtil.getFlowTrackCode());
        map.put("VoiceId", voiceId);

        NetWork.requestWithTokenEncode("https://api.example/voice/track/activate-callback",
                JSON.toJSONString(map),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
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
     * Turns voices into Voice entries of Title, FileSize and PlayTime, in list order. As a side
     * effect it records the list in madeVoiceItems; a null list returns null and leaves
     * madeVoiceItems unchanged.
     */
    public List<Map<String, Object>> getVoiceMap(List<MadeVoiceItem> items) {
        if (items == null) {
            return null;
        }

        setMadeVoiceItems(items);
        List<Map<String, Object>> maps = new ArrayList<>();

        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("Title", items.get(i).title);
            map.put("FileSize", items.get(i).fileSize);
            map.put("PlayTime", items.get(i).times);
            maps.add(map);
        }

        return maps;
    }

    public void setMadeVoiceItems(List<MadeVoiceItem> items) {
        this.madeVoiceItems = items;
    }

    public List<MadeVoiceItem> getMadeVoiceItems() {
        return this.madeVoiceItems == null ? null : madeVoiceItems;
    }

    /**
     * Returns null for a null list or a position past the last index, such as position 2 of a
     * two-voice list.
     */
    public MadeVoiceItem getMadeVoiceItem(int position) {
        return madeVoiceItems != null && position <= madeVoiceItems.size() - 1
                ? madeVoiceItems.get(position) : null;
    }

    /**
     * Copies each server resource's id onto every local voice with an equal codeName. If several
     * resources share a codeName the last match wins, and a voice without a match keeps its id.
     * resourceItem must already be set, as requestUploadSM does before calling this.
     */
    public void setMadeVoiceResource() {
        if (madeVoiceItems != null && madeVoiceItems.size() >= 0) {
            for (int i = 0; i < madeVoiceItems.size(); i++) {
                for (int j = 0; j < resourceItem.resourceItems.size(); j++) {
                    if (madeVoiceItems.get(i).codeName.equals(resourceItem.resourceItems.get(j).codeName)) {
                        madeVoiceItems.get(i).id = resourceItem.resourceItems.get(j).id;
                    }
                }
            }
        }
    }

    public DubResourceItem getDubResourceItem() {
        return resourceItem;
    }

    public List<SelfMadeItem> getAlreadyUploadItems() {
        return alreadyUploadItems != null ? alreadyUploadItems : null;
    }

    public List<MadeVoiceItem> getUploadedVoiceItems() {
        return uploadedVoiceItems != null ? uploadedVoiceItems : null;
    }

    /**
     * Adds a draft with serial size+1, so drafts are numbered 1..n in save order; with two drafts
     * stored, the new one gets 3. The key is cleared and applied first, then the full set is put
     * and committed on the same editor.
     */
    public SelfMadeItem saveSelfMadeItem(SelfMadeItem item) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> selfMades = preferences.getStringSet("ssmsk", null);
        if (selfMades == null) {
            selfMades = new HashSet<>();
        }
        item.serial = selfMades.size() + 1;
        selfMades.add(GsonUtils.toJson(item));

        SharedPreferences.Editor editor = preferences.edit();
        // Putting null removes the key in this editor before the updated set is written.
        editor.putStringSet("ssmsk", null);
        editor.apply();

        editor.putStringSet("ssmsk", selfMades);
        // commit 同步写入本地文件
        editor.commit();
        ToastUtils.showLong("保存成功");
        return item;
    }

    /**
     * Returns null when nothing was ever stored. Otherwise it returns all drafts sorted by
     * ascending serial, since the stored set keeps no order.
     */
    public ArrayList<SelfMadeItem> getSelfMadeItems() {
        ArrayList<SelfMadeItem> items = new ArrayList<>();
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> selfMades = preferences.getStringSet("ssmsk", null);
        if (selfMades == null) {
            return null;
        }

        for (String selfMade : selfMades) {
            items.add(GsonUtils.fromJson(selfMade, SelfMadeItem.class));
        }

        Collections.sort(items, new Comparator<SelfMadeItem>() {
            @Override
            public int compare(SelfMadeItem s1, SelfMadeItem s2) {
                if (s1.serial < s2.serial) {
                    return -1;
                } else if (s1.serial == s2.serial) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return items;
    }

    /**
     * Rewrites the whole stored set with the draft whose serial matches item replaced by item. If
     * no serial matches, the same drafts are written back. It returns null without writing when
     * nothing is stored.
     */
    public SelfMadeItem updateSelfMadeItem(SelfMadeItem item) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> selfMades = new HashSet<>();

        ArrayList<SelfMadeItem> items = getSelfMadeItems();
        if (items == null) {
            return null;
        }
        for (SelfMadeItem selfMadeItem : items) {
            if (selfMadeItem.serial == item.serial) {
                selfMades.add(GsonUtils.toJson(item));
            } else {
                selfMades.add(GsonUtils.toJson(selfMadeItem));
            }
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("ssmsk", null);
        editor.apply();

        editor.putStringSet("ssmsk", selfMades);
        editor.commit();
        ToastUtils.showLong("保存成功");
        return item;
    }

    /**
     * Removes the draft with item's serial and shifts each higher serial down by one. This keeps
     * serials contiguous, so the next saveSelfMadeItem's size+1 is unused; deleting serial 2 of 1,
     * 2, 3 leaves 1, 2.
     */
    public void deleteSelfMadeItem(SelfMadeItem item) {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences("saveSelfMade", Context.MODE_PRIVATE);
        Set<String> selfMades = new HashSet<>();

        ArrayList<SelfMadeItem> items = getSelfMadeItems();
        if (items == null) {
            return;
        }
        for (SelfMadeItem selfMadeItem : items) {
            if (selfMadeItem.serial == item.serial) {
                continue;
            } else if (selfMadeItem.serial > item.serial) {
                selfMadeItem.serial = selfMadeItem.serial - 1;
            }
            selfMades.add(GsonUtils.toJson(selfMadeItem));
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("ssmsk", null);
        editor.apply();

        editor.putStringSet("ssmsk", selfMades);
        editor.commit();
    }

    /**
     * Returns the cursor for page position, lazily seeding [0] for the first page. -1 means no
     * cursor is known yet, as for position 1 while lastIds is [0].
     */
    public int getLastIds(int position) {
        if (lastIds == null) {
            lastIds = new ArrayList<>();
            lastIds.add(0);
        }

        return position > lastIds.size() - 1 ? -1 : lastIds.get(position);
    }

    /**
     * Advances only when the following page already has a recorded cursor, so it moves at most one
     * page past the last loaded one. When a callback is given and the cursor is missing, it
     * finishes without advancing.
     */
    public void nextPage(OnUpdateDataCallback callback) {
        if (getLastIds(pageIndex + 1) == -1 && callback != null) {
            callback.onFinish();
            return;
        }
        pageIndex += 1;
        requestAlreadyUpload(callback);
    }

    /**
     * Resets every paging field and reloads from the first page, whose cursor getLastIds seeds
     * again as 0.
     */
    public void lastPage(OnUpdateDataCallback callback) {
        lastIds = null;
        isLastPage = false;
        pageIndex = 0;
        alreadyUploadItems = null;
        requestAlreadyUpload(callback);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
