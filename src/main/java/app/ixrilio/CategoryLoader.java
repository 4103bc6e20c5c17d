/*
 * Loads the category list from the network and turns it into page titles. request posts lid, a
 * fixed cid of 0 and pageIndex. A good response replaces listItem, and then buildTitles runs and
 * the listener receives the titles and items. getItems returns the cached list, or starts a
 * request and returns null, leaving the result to arrive through the listener.
 */
package app.ixrilio;

import android.content.Context;

import com.mivivel.base.BaseItem;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.business.ixrilio.IxriLioCategoryListItem;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.account.AccountManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryLoader {
    public interface CategoryListener {
        void onTitlesLoaded(List<String> titles,ArrayList<IxriLioCategoryItem> items);
    }


    public IxriLioCategoryListItem listItem;
    public int pageIndex = 0;

    public List<String> titles;
    public CategoryListener listListener;


    public CategoryLoader(Context context) {
    }

    /**
     * Titles are built only while titles is null, so later loads keep the first titles. Null
     * entries are skipped, so titles can be shorter than the item list. listItem must already be
     * set.
     */
    public void buildTitles() {
        if (titles == null) {

            titles = new ArrayList<String>();

            for (int i = 0; i < listItem.list.size(); i++) {
                IxriLioCategoryItem item = listItem.list.get(i);

                if (item != null) {
                    titles.add(item.title);
                }
            }
        }
    }

    public ArrayList<IxriLioCategoryItem> getItems(){
        if (listItem != null && listItem.list != null){
            return listItem.list;
        }

        // The empty callback means the caller gets null now and receives the data only through
        // listListener when the response arrives.
        this.request(()->{

        });

        return null;
    }


    public void request(OnUpdateDataCallback callback) {

        Map<String, Object> infoMap = new HashMap<>();
        // lid comes from the last loaded list, or 0 before any load.
        infoMap.put("lid", listItem != null ? listItem.lid : 0);
        infoMap.put("cid", 0);
        infoMap.put("pi", pageIndex);


        NetWork.requestWithToken(NetWork.CATEGORY, JSON.toJSONString(infoMap), new TaskCallback<BaseItem>() {
            @Override
            public void onSuccess(BaseItem baseItem) {

                // A transport failure arrives here with its error text as data, not JSON.
                IxriLioCategoryListItem list = baseItem.getError() != 0 ? null : JSON.parseObject(baseItem.getData(), IxriLioCategoryListItem.class);

                // A failed or list-less response keeps the previous listItem.
                if (list != null && list.list != null) {
                    listItem = list;
                }

                // The listener still fires with the earlier data when a list was loaded before but
                // this response brought none.
                if (listListener != null && listItem != null) {
                    buildTitles();

                    listListener.onTitlesLoaded(titles,listItem.list);

                }

                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Status 401 arrives as the exception message; it clears the stored user.
                if (String.valueOf(401).equals(e.getMessage())) {
                    AccountManager.resetAccountData(null);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    public void setListListener(CategoryListener listListener) {
        this.listListener = listListener;
    }
}
