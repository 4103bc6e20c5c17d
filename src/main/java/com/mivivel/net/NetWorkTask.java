/*
 * Runs one API call as a TaskStatus. execute posts either a JSON body or, for uploads, form params
 * through NetWorkUtil, then turns the reply into a BaseItem for handleCallback. A reply is an
 * outer BaseItem whose data is decrypted with the app key and parsed as the inner BaseItem that
 * callers receive. Unreadable replies and transport errors arrive as a BaseItem carrying an error
 * code, -1 for the reply cases.
 */
package com.mivivel.net;

import androidx.annotation.Nullable;

import com.mivivel.base.BaseItem;
import com.mivivel.common.task.TaskStatus;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.model.HttpParams;
import lib.core.util.CryptoUtils;
import com.mivivel.utils.NetWorkUtil;

/**
 * 进行网络请求
 */
public class NetWorkTask extends TaskStatus {

    private String url;
    private HttpParams httpParams;
    private String formBody;
    private String header;
    private boolean isUpload;

    public NetWorkTask(String url, @Nullable String header, String body) {
        this.url = url;
        this.formBody = body;
        this.header = header;
    }

    /**
     * The HttpParams constructor marks an upload, which goes through sendAuthorizedRequest with the form
     * params. The String constructor leaves isUpload false, so the body is posted as JSON.
     */
    public NetWorkTask(String url, @Nullable String header, HttpParams body) {
        this.url = url;
        this.httpParams = body;
        this.header = header;
        isUpload = true;
    }

    /**
     * A new listener is built on each execute. It decrypts with the same app key that getLastUrl
     * encrypts with.
     */
    private NetWorkInterface getCallBack() {
        return new NetWorkInterface() {
            @Override
            public void onSuccess(String str) {
                BaseItem baseItem = JSON.parseObject(str, BaseItem.class);
                if (baseItem == null) {
                    // An unparseable outer reply is passed on as a transport error.
                    onFailed(-1, "");
                    return;
                }
                try {
                    String base64Decode = CryptoUtils.decrypt(baseItem.getData(), CryptoUtils.getKey());
                    BaseItem content = JSON.parseObject(base64Decode, BaseItem.class);
                    if (content != null) {
                        handleCallback(content);
                    } else {
                        // An inner object that does not parse gets error -1 and empty data, like
                        // the other reply failures, but also a user-facing message.
                        BaseItem errItem = new BaseItem();
                        errItem.setError(-1);
                        errItem.setData("");
                        errItem.setMessage("网络质量不佳，请稍后重试");
                        NetWorkTask.this.handleCallback(errItem);
                    }
                } catch (Exception e) {
                    // A reply that cannot be decrypted is passed on as a transport error.
                    e.printStackTrace();
                    onFailed(-1, "");
                }
            }

            @Override
            public void onFailed(int err, String errMsg) {
                // errMsg is stored as data, not message, so a caller reading the text uses
                // getData.
                BaseItem item = new BaseItem();
                item.setError(err);
                item.setData(errMsg);
                NetWorkTask.this.handleCallback(item);
            }
        };
    }

    @Override
    public void execute() throws Exception {
        if (isUpload) {
            NetWorkUtil.postFileHttp(url, header, httpParams, getCallBack());
        } else {
            NetWorkUtil.postHttp(url, header, formBody, getCallBack());
        }
    }
}
