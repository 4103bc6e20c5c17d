/*
 * Drives SMS login against the network layer and reports progress to the caller by setting
 * Message.what and dispatching it. requestSmsCode signals 1 when the code is sent.
 * requestNormalLogin, on success, saves the SMS-login flag and chains into getUserData, which
 * signals 2. A failure message of "2" signals 3. Other errors only show a toast.
 */
package com.mivivel.business.login;

import com.mivivel.base.BaseItem;
import com.mivivel.base.Message;
import com.mivivel.business.account.AccountManager;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.utils.ToastUtil;

import lib.core.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter {

    /**
     * The server's message is toasted on every reply; what = 1 is dispatched only when getError()
     * is 0.
     */
    public void requestSmsCode(String phoneNumber, final Message msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("type", 1);
            NetWork.requestWithToken(NetWork.GET_VERIFY_CODE, jsonObject.toString(), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    ToastUtil.show(item.getMessage());
                    if (item.getError() == 0) {
                        msg.what = 1;
                        msg.handleMessageToTargetUnrecycle();
                    }
                }

                @Override
                public void onFailed(Exception msg) {
                    ToastUtil.show(msg.getMessage());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestNormalLogin(String phoneNumber, String smsCode, final Message msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phoneNumber);
            jsonObject.put("vc", smsCode);
            jsonObject.put("type", 1);
            NetWork.requestWithToken(NetWork.USER_SMS_LOGIN, jsonObject.toString(), new TaskCallback<BaseItem>() {
                @Override
                public void onSuccess(BaseItem item) {
                    // The login flag is saved before the user info request starts, so it is
                    // already set when what = 2 arrives.
                    if (item.getError() == 0) {
                        AccountManager.saveSmsLogin(true);
                        getUserData(msg);
                    } else {
                        ToastUtil.show(item.getMessage());
                    }
                }

                @Override
                public void onFailed(Exception e) {
                    // An exception whose message is exactly "2" means a deregistered account. what
                    // = 3 is dispatched before the toast.
                    if ("2".equals(e.getMessage())) {
                        msg.what = 3;
                        msg.handleMessageToTargetUnrecycle();
                        ToastUtil.show("你已注销该账号，请取消注销账号后再登陆");
                    } else {
                        ToastUtil.show(e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends what = 2 from onComplete; this method itself does not check whether the user info
     * request succeeded.
     */
    public void getUserData(final Message msg) {
        RequestCallback callBack = new RequestCallback() {
            @Override
            public void onComplete() {
                msg.what = 2;
                msg.handleMessageToTargetUnrecycle();
            }
        };
        NetWork.requestUserInfo(callBack);
    }

}
