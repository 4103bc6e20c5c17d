/*
 * Holds one shared instance that measures audio length by preparing a short-lived MediaPlayer on a
 * URI, and it caches two category lists in static fields. The getters start a CategoryLoader
 * request whenever their cache is null and return the cached value right away. That value stays
 * null until the matching setter stores a list.
 */
package com.mivivel.business.dub;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.utils.TimeUtil;

import app.ixrilio.CategoryLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DubManager {
    public static DubManager mInstance;
    public static synchronized DubManager getInstance(){
        if(null == mInstance){
            mInstance = new DubManager();
        }
        return mInstance ;
    }

    /**
     * prepare() runs synchronously, so this blocks until the source is ready. On an IOException it
     * returns the empty string, and the player is released in every case.
     */
    public String getVoiceTime(Context context,String url){
        String s = "";
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepare();
            s= TimeUtil.getData(mediaPlayer.getDuration());

        } catch (IOException e){
            e.printStackTrace();
        } finally {
            mediaPlayer.release();
        }
        return s;
    }

    public int getVoiceDuration(Context context,String url){
        long s = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(context, Uri.parse(url));
            mediaPlayer.prepare();
            // toSeconds on SECONDS leaves the millisecond value from getDuration unchanged.
            // Dividing by 1000 then truncates, so 2500 ms becomes 2 seconds.
            s= TimeUnit.SECONDS.toSeconds(mediaPlayer.getDuration());
            s/=1000;
            return (int)s;
        } catch (IOException e){
            e.printStackTrace();
            return 0;
        } finally {
            mediaPlayer.release();
        }
    }

    /**
     * 获取声音包类别列表
     * @return 获取到的列表(没有就回去网上请求)
     */
    public static List<String> categoryList;
    /**
     * While the cache is null, each call starts a new request and returns null; the list comes
     * back only after setVPCategoryList has stored it.
     */
    public List<String> getVPCategoryList(Context context, CategoryLoader.CategoryListener listListener){
        if(categoryList==null){
            CategoryLoader presenter=new CategoryLoader(context);
            presenter.setListListener(listListener);
            presenter.request(()->{});

        }
        return categoryList;
    }

    public void setVPCategoryList(List<String> list){
        categoryList=list;
    }

    public static ArrayList<IxriLioCategoryItem> list;
    /**
     * Works like getVPCategoryList: while list is null, every call starts a request and returns
     * null until setList fills the cache.
     */
    public ArrayList<IxriLioCategoryItem> getList(Context context, CategoryLoader.CategoryListener listListener){
        if(list==null){
            CategoryLoader presenter=new CategoryLoader(context);
            presenter.setListListener(listListener);
            presenter.request(()->{});

        }
        return list;
    }

    public void setList(ArrayList<IxriLioCategoryItem> list){
        DubManager.list=list;
    }

}
