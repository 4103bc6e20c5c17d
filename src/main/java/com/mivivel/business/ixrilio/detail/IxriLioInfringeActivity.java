/*
 * Collects a free-text infringement report, keeps it within 120 characters with a live counter,
 * and submits it with device details through NetWork.requestWithToken. An empty report only shows
 * a prompt dialog. A successful submit shows a dialog whose confirm closes this screen, and a 401
 * failure clears the stored user.
 */
package com.mivivel.business.ixrilio.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;


import android.os.Build;

import com.alibaba.fastjson.JSON;
import app.service.DeviceInfo;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.base.BaseItem;
import com.mivivel.business.account.AccountManager;
import com.mivivel.dialog.InfringeDialog;
import com.mivivel.utils.ToastUtil;

import com.blankj.utilcode.util.StringUtils;

import com.mivivel.voice.R;
import com.mivivel.base.BaseActivity;
import com.mivivel.common.task.TaskCallback;
import com.mivivel.net.NetWork;
import com.mivivel.widget.button.RoundCornerButton;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：语音包侵权界面
 */
public class IxriLioInfringeActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    public RoundCornerButton submitButton;
    public TextView countText;
    public EditText inputText;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_package_infringe);

        setTopTitle(R.string.infringe_top_title);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorWhite);


        submitButton = findViewById(R.id.rcb_submit_infringe);
        submitButton.setOnClickListener(this);
        countText = findViewById(R.id.tv_infringe_text_count);
        // The counter starts at 0 before any input.
        countText.setText(String.format(StringUtils.getString(R.string.infringe_input_count), 0));
        inputText = findViewById(R.id.et_infringe);
        inputText.addTextChangedListener(this);

    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Past 120 characters, the character just before the cursor is removed; e.g. typing a
        // 121st character at the end leaves the cursor at 121, so range 120..121 is deleted. That
        // delete edits the same Editable, which calls this method again with length 120 and
        // refreshes the counter.
        if (editable.length() > 0) {
            if (editable.length() > 120) {
                editable.delete(inputText.getSelectionStart()-1, inputText.getSelectionEnd());
                ToastUtil.show("输入超过长度限制");
            }
        }
        countText.setText(String.format(StringUtils.getString(R.string.infringe_input_count), editable.length()));
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int viewId  = view.getId();
        switch (viewId){
            case R.id.rcb_submit_infringe:
                String data = inputText.getText().toString();
                // An empty report is not sent: a prompt dialog shows and the switch ends here.
                if (data.equals("")) {
                    InfringeDialog infringeDialog = new InfringeDialog(this, new InfringeDialog.OnInfringeDialogListener() {
                        @Override
                        public void onBackActivty() {

                        }
                    }, "请输入你要反馈的内容...");
                    infringeDialog.show();
                    break;
                }
                // Keys are sent as they stand: a fixed app name, system version, device model, the
                // report text, and the same value for both av and pv.
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("an", "魔音变声器");
                paramMap.put("sv", Build.VERSION.RELEASE);
                paramMap.put("mt", Build.MODEL);
                paramMap.put("rm", data);
                paramMap.put("av", DeviceInfo.getAppVersionName());
                paramMap.put("pv", DeviceInfo.getAppVersionName());

                // The request runs asynchronously; the input and counter below are cleared at
                // once, not after the reply.
                NetWork.requestWithToken(NetWork.USER_INFRINGE, JSON.toJSONString(paramMap), new TaskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        System.out.println("=test= :" + o);
                        // A failed request, such as one with no network, also arrives here, with a
                        // non-zero error.
                        if (((BaseItem) o).getError() != 0) {
                            onFailed(new Exception());
                            return;
                        }
                        InfringeDialog.OnInfringeDialogListener listener = new InfringeDialog.OnInfringeDialogListener() {
                            @Override
                            public void onBackActivty() {
                                IxriLioInfringeActivity.this.finish();
                            }
                        };
                        // The success dialog opens on whichever activity is on top when the reply
                        // arrives, but confirming still closes this screen.
                        InfringeDialog infringeDialog = new InfringeDialog(BaseDialog.getActivity(), listener, null);
                        infringeDialog.show();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failure whose message is "401" clears the user session; other failures
                        // put the report text back and show a message.
                        if (String.valueOf(401).equals(e.getMessage())) {
                            AccountManager.resetAccountData(null);
                        } else {
                            inputText.setText(data);
                            ToastUtil.show("提交失败，请稍后重试");
                        }
                    }
                });
                inputText.setText("");
                countText.setText(String.format(StringUtils.getString(R.string.infringe_input_count), 0));
                break;
            default:
                break;
        }
    }
}
