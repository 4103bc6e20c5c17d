/*
 * Sends HTTP POST requests to the server and reports each outcome to a NetWorkInterface callback,
 * with -2 meaning no connection and -1 any other failure. postHttp does a blocking JSON post
 * through a fresh OkHttp client, and postHttpThread runs it on a new thread so it stays off the
 * caller's thread. postFileHttp sends a multipart form through OkGo, which retries and delivers
 * its results asynchronously. Every request is preceded by the hasNet check, which asks
 * ConnectivityManager whether any network is connected, and carries the vapi and pkg headers, plus
 * Authorization when a token is given.
 */
package com.mivivel.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.mivivel.base.BaseApplication;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.net.NetWork;
import com.mivivel.net.NetWorkInterface;
import com.mivivel.voice.R;

import java.io.IOException;

import lib.core.config.store.AppConfig;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetWorkUtil {

    /**
     * post异步请求
     */
    public static void postHttpThread(final String url, @Nullable final String token, final String formBody, final NetWorkInterface callback) {
        // The callback is invoked on this new thread, not on the caller's, so UI work inside it
        // must be posted back to the main thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                postHttp(url, token, formBody, callback);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * postHttp 同步请求
     */
    public static void postHttp(String url, @Nullable String token, String formBody, NetWorkInterface callback) {

        // A missing connection is reported as -2 with the no_network text, and no request is built
        // or sent.
        if (!hasNet()) {
            if (callback != null) {
                callback.onFailed(-2, ResourceHelper.getString(R.string.no_network));
            }
            return;
        }
        // A new client carrying NetWork.SERVER_INTERCEPTOR is built on every call, so each request
        // passes through that interceptor.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(NetWork.SERVER_INTERCEPTOR).build();
        MediaType JSON_MediaType = MediaType.parse("application/json");
        // formBody is sent unchanged with an application/json type, so callers pass already
        // serialized JSON text.
        RequestBody requestBody = RequestBody.create(JSON_MediaType, formBody);

        Call call = null;
        // The two builders differ only in the Authorization header, which is added when token is
        // non-null; a null token sends the request without it.
        if (token != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", token)
                    .addHeader("vapi", "1")
                    .addHeader("pkg", AppConfig.getInstance().bundleId)
                    .post(requestBody)
                    .build();
            call = client.newCall(request);
        } else {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("vapi", "1")
                    .addHeader("pkg", AppConfig.getInstance().bundleId)
                    .post(requestBody)
                    .build();
            call = client.newCall(request);
        }
        try {
            // execute blocks until the response arrives, which is why postHttpThread exists; on
            // Android a network call on the main thread throws NetworkOnMainThreadException.
            Response response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    // Inside isSuccessful only 2xx codes arrive, so the 401 branch below cannot
                    // match here; other 2xx codes report -1 with an empty message.
                    if (response.code() == 200) {
                        try {
                            // string() reads the whole body and closes the response, so this path
                            // needs no separate close.
                            String responseBody = response.body().string();
                            callback.onSuccess(responseBody);
                        } catch (IOException ie) {
                            callback.onFailed(-1, "");
                            ie.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        response.close();
                        callback.onFailed(-1, ResourceHelper.getString(R.string.login_time_out));
                    } else {
                        response.close();
                        callback.onFailed(-1, "");
                    }
                } else {
                    callback.onFailed(-1, "");
                }
            } else {
                response.close();
                // Non-2xx codes end here: 401 maps to the login_time_out text and any other code
                // to an empty message, both with -1.
                callback.onFailed(-1, response.code() == 401 ? ResourceHelper.getString(R.string.login_time_out) : "");
            }
        } catch (IOException e) {
            // Connection errors and timeouts thrown by execute are reported as -1 with an empty
            // message.
            callback.onFailed(-1, "");
            e.printStackTrace();
        }
    }

    /**
     * post异步请求
     */
    public static void postFileHttp(final String url, String token, HttpParams params, final NetWorkInterface callback) {

        if (!hasNet()) {
            if (callback != null) {
                callback.onFailed(-2, ResourceHelper.getString(R.string.no_network));
            }
            return;
        }
        // OkGo runs the multipart upload asynchronously with two retries, so this method returns
        // before any callback fires.
        OkGo.<String>post(url)       // 请求方式和请求url
                .isMultipart(true)
                .retryCount(2)
                .headers("Authorization", token)
                .headers("vapi", "1")
                .headers("pkg", AppConfig.getInstance().bundleId)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        // The callback runs only for a non-null body; status 200 hands the body to
                        // onSuccess, and other codes give -1.
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                if (response.code() == 200) {
                                    String responseBody = response.body();
                                    callback.onSuccess(responseBody);
                                } else if (response.code() == 401) {
                                    callback.onFailed(-1, ResourceHelper.getString(R.string.login_time_out));
                                } else {
                                    callback.onFailed(-1, "");
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        // Failures reported by OkGo become -1 with an empty message.
                        super.onError(response);
                        callback.onFailed(-1, "");
                    }
                });
    }

    /**
     * Returns exactly what isNetworkAvailable returns.
     */
    public static boolean hasNet() {

        if (isNetworkAvailable()) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable() {
        // The application instance serves as the context, so this can be called from any component
        // without passing a Context.
        Context context = BaseApplication.getInstance();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            // 获取NetworkInfo对象
            NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

            // True as soon as one listed network reports connected; a missing ConnectivityManager,
            // a null or empty list, or no connected entry all give false.
            if (networkInfo != null && networkInfo.length > 0) {
                for (int i = 0; i < networkInfo.length; i++) {
                    // 判断当前网络状态是否为连接状态
                    if (networkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
