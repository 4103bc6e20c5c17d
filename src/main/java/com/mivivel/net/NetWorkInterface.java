/*
 * Receives a raw post's response text, or an error code with its message.
 */
package com.mivivel.net;

/**
 * 网络请求
 *
 */
public interface NetWorkInterface {
    void onSuccess(String response);
    void onFailed(int errorState, String error);
}
