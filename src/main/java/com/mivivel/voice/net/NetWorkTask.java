/*
 * Network task that sends one request through HttpHelper and turns every outcome into a BaseItem
 * passed to handleCallback. The URL, optional header and form body are fixed at construction, and
 * execute performs the send with them.
 */
package com.mivivel.voice.net;

import androidx.annotation.Nullable;

import c.a.a.a;
import common.platform.core.util.HttpHelper;

import com.mivivel.voice.base.BaseItem;
import com.mivivel.voice.common.task.TaskStatus;

/**
 * 网络请求任务
 */
public class NetWorkTask extends TaskStatus
{
    public String header;
    public String url;
    public String formBody;

    public NetWorkTask(String url, @Nullable String header, String formBody)
    {
        this.url = url;
        this.formBody = formBody;
        this.header = header;
    }

    @Override
    public void execute() throws Exception
    {
        HttpHelper.send(url, header, formBody, new NetWorkInterface()
        {
            @Override
            public void onSuccess(String data)
            {
                // When a.a(data, BaseItem.class) yields null, the callback still receives an item:
                // code -1, an empty message, and the retry text placed in data. NetWork's login
                // handler checks for that -1.
                BaseItem item = a.a(data, BaseItem.class);
                if (item != null)
                {
                    handleCallback(item);
                }
                else
                {
                    BaseItem errorItem = new BaseItem();
                    errorItem.setCode(-1);
                    errorItem.setMessage("");
                    errorItem.setData("网络质量不佳，请稍后重试");
                    handleCallback(errorItem);
                }
            }

            @Override
            public void onFailed(int code, String msg)
            {
                // Transport failures are also delivered as a BaseItem rather than as an exception,
                // carrying HttpHelper's code and message unchanged.
                BaseItem errorItem = new BaseItem();
                errorItem.setCode(code);
                errorItem.setMessage(msg);
                handleCallback(errorItem);
            }
        });
    }
}
