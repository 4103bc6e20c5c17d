/*
 * Recognizes speech in one audio file in two network steps. startSpeech requests an OAuth access
 * token using the API key and secret from ConfigInfo, and its success callback passes the token to
 * speech. speech then posts the file as base64 JSON to the recognition endpoint. Each outcome
 * reaches the listener on the UI thread, either as onSpeechSuccess with the first result or as
 * onSpeechFailed through failed. A missing key, an unreadable or empty file, an HTTP failure and a
 * reply without the expected field all end as failures, and with a null listener the results are
 * dropped.
 */
package com.mivivel.business.speech;

import android.util.Log;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWorkInterface;
import com.mivivel.utils.NetWorkUtil;
import com.mivivel.voice.R;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音任务
 */

public class SpeechTask {
    public OnSpeechListener listener;
    public String filePath;

    /**
     * 语音任务
     *
     * @param filePath 语音文件路径
     */
    public SpeechTask(String filePath, OnSpeechListener listener) {
        this.listener = listener;
        this.filePath = filePath;
    }

    /**
     * 开始进行语音识别
     */
    public void startSpeech() {
        getToken(new NetWorkInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    String token = result.getString("access_token");
                    // Recognition starts from inside this callback, so it only runs after a token
                    // has arrived.
                    speech(token, filePath);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without a token (e.g. an unknown client) ends the task with a failure.
                    failed(response);
                }
            }

            @Override
            public void onFailed(int code, final String error) {
                failed(error);
            }
        });
    }

    /**
     * Reports a failure to the listener on the UI thread.
     */
    private void failed(final String error) {
        // Only the message text reaches the listener, wrapped in a plain Exception; the numeric
        // code passed to onFailed is dropped.
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeechFailed(new Exception(error));
                }
            });
        }
    }

    /**
     * 获取token
     */
    public void getToken(NetWorkInterface nwi) {
        String apiKey = ConfigInfo.getInstance().getApiKey();
        String clientSecret = ConfigInfo.getInstance().getSecretKey();

        if (apiKey != null && clientSecret != null) {
            String url = "https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials";
            // Key and secret are URL-encoded so that reserved characters can't break the query.
            // Credentials travel in the URL, and the request body is empty.
            url += "&client_id=" + EncodeUtils.urlEncode(apiKey);
            url += "&client_secret=" + EncodeUtils.urlEncode(clientSecret);
            NetWorkUtil.postHttpThread(url, null, "", nwi);
        } else {
            // Without credentials, failure is reported at once with code -3 and no request is
            // made.
            nwi.onFailed(-3, StringUtils.getString(R.string.toast_ai_not_initial));
        }
    }

    /**
     * 识别语音
     *
     * @param token    权限
     * @param fileName 文件名
     */
    public final void speech(String token, String fileName) {
        NetWorkInterface nwi = new NetWorkInterface() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Logs the service's error fields; optString gives an empty string when a
                    // field is absent.
                    Log.d("SpeechTask", "error: " + json.optString("err_no") + ", msg: " + json.optString("err_msg"));
                    // A reply without a result (an error) ends in the JSONException below; an empty
                    // result array is reported as an empty transcription.
                    JSONArray resultJson = json.getJSONArray("result");
                    // Only the first candidate is reported, for example ["hello"] gives "hello".
                    final String speechResult = resultJson.length() > 0 ? resultJson.get(0).toString() : "";
                    Log.d("SpeechTask", "speech result:  " + speechResult);

                    //回调
                    if (listener != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSpeechSuccess(speechResult);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    failed(response);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // 回调
                failed(message);
            }
        };

        String jsonParams = getJsonParams(token, fileName);
        // getJsonParams returns null for a missing or empty file, which takes this branch and
        // reports code -1 without sending anything.
        if (jsonParams != null && jsonParams.length() > 0) {
            String url = "https://vop.baidu.com/server_api";
            NetWorkUtil.postHttpThread(url, null, jsonParams, nwi);
        } else {
            nwi.onFailed(-1, "语音识别遇到问题");
        }
    }

    /**
     * 获取Json格式的参数，文件为空时返回null
     */
    public final String getJsonParams(String token, String fileName) {
        // A read failure or an empty file both lead to the null return below.
        byte[] fileData = FileIOUtils.readFile2BytesByStream(new File(fileName));
        if (fileData != null && fileData.length > 0) {
            String fileContents = EncodeUtils.base64Encode2String(fileData);
            JSONObject params = new JSONObject();
            try {
                // The request declares PCM at 16000 Hz on one channel. The file bytes are sent as
                // they are, so they must already match these settings.
                params.put("dev_pid", 1537);
                params.put("format", "pcm");
                params.put("rate", 16000);
                params.put("token", token);
                params.put("cuid", "1234567JAVA");
                params.put("channel", "1");
                // len is the raw byte count of the file, not the length of the base64 text.
                params.put("len", fileData.length);
                params.put("speech", fileContents);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params.toString();
        }
        return null;
    }

    /**
     * Both callbacks are invoked on the UI thread through ThreadUtils.runOnUiThread.
     */
    public interface OnSpeechListener {
        void onSpeechSuccess(String result);

        void onSpeechFailed(Exception e);
    }
}
