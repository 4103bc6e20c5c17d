/*
 * Fetches the top-level voice category list from the server and hands it to the UI through an
 * OnGetNameListListener. request posts lid, a fixed cid of 0 and the page index as JSON with the
 * user token. A successful response that has a list replaces categoryListItem, and the first such
 * response also builds categoryTitleList, which the listener receives together with the category
 * items. getList returns the cached list, or starts a request and returns null when nothing is
 * cached, so the data then arrives only through the listener.
 */
package com.mivivel.business.ixrilio;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseItem;
import com.mivivel.base.BasePresenter;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IxriLioPresenter implements BasePresenter {

    public List<String>                   categoryTitleList;
    public IxriLioCategoryListItem   categoryListItem;
    public int                            pageIndex                  = 0;
    public IxriLioPresenter.OnGetNameListListener listListener;

    public interface OnGetNameListListener {
        public void OnGetIt(List<String> nameList,ArrayList<IxriLioCategoryItem> list);
    }

    public IxriLioPresenter(Context context) {
    }

    public void request(OnUpdateDataCallback callBack) {
        Map<String, Object> requestParams = new HashMap<>();
        // lid comes from the previous response and is 0 before any data has been loaded.
        requestParams.put("lid", categoryListItem != null ? categoryListItem.lid : 0);
        requestParams.put("cid", 0);
        requestParams.put("pi", pageIndex);
        NetWork.requestWithToken("https://api.example/voice/category", JSON.toJSONString(requestParams),
                new TaskCallback<BaseItem>() {
                    @Override
                    public void onSuccess(BaseItem item) {
                        IxriLioCategoryListItem newItem = JSON.parseObject(item.getData(),
                                IxriLioCategoryListItem.class);
                        if (newItem != null && newItem.list != null) {
                            categoryListItem = newItem;
                        }
                        // newItem is checked again here because categoryListItem was just set to
                        // it, and addItem reads categoryListItem.list rather than newItem.
                        if (listListener != null && newItem != null && newItem.list != null) {
                            addItem();
                            listListener.OnGetIt(categoryTitleList , newItem.list);
                        }

                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failure whose message is the text 401 is treated as an expired login
                        // and clears the stored account; any other failure only ends the request.
                        if (String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        }

                        if (callBack != null) {
                            callBack.onFinish();
                        }
                    }
                });
    }

    public ArrayList<IxriLioCategoryItem> getList() {
        if (categoryListItem != null && categoryListItem.list != null) {
            return categoryListItem.list;
        }
        // The callback is a no-op, so a caller of getList must rely on listListener to learn when
        // the list is ready.
        request(() -> {});
        return null;
    }

    public void addItem() {
        // Titles are built only once: later responses replace categoryListItem but leave this list
        // as it was first filled. Null items are skipped, so it can be shorter than the category
        // list.
        if (categoryTitleList == null) {
            categoryTitleList = new ArrayList<>();
            for (int i = 0; i < categoryListItem.list.size(); i++) {
                IxriLioCategoryItem item = categoryListItem.list.get(i);
                if (item != null) {
                    categoryTitleList.add(item.title);
                }
            }
        }
    }

    public void setListListener(IxriLioPresenter.OnGetNameListListener nameListListener) {
        this.listListener = nameListListener;
    }
}
