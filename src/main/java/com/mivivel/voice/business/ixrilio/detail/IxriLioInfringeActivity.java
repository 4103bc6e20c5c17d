/*
 * Collects a free-text infringement report, keeps it within 120 characters with a live counter,
 * and submits it with device details through NetWork.requestWithToken. An empty report only shows
 * a prompt dialog. A successful submit shows a dialog whose confirm closes this screen, and a 401
 * failure clears the stored user.
 */
package com.mivivel.voice.business.ixrilio.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import c.d.a.a.d_2;
import c.f.a.p.a;

import com.voiceapp.core.business.user.UserSession;
import com.voiceapp.core.common.User;
import com.voiceapp.core.dialog.MessageDialog;
import com.voiceapp.core.dialog.TopActivityHolder;
import com.voiceapp.core.util.DeviceUtil;
import com.voiceapp.core.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.common.task.TaskCallback;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;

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

        setTopBarTitle(R.string.infringe_top_title);
        setTopBarLeftIcon(R.drawable.payment_back);
        setTopBarBackgroundColor(R.color.colorWhite);
        setTopBarTitleColor(R.color.colorBlack);

        initTopBar();// 初始化顶部

        submitButton = findViewById(R.id.rcb_submit_infringe);
        submitButton.setOnClickListener(this);
        countText = findViewById(R.id.tv_infringe_text_count);
        // The counter starts at 0 before any input.
        countText.setText(String.format(a0.a(R.string.infringe_input_count), 0));
        inputText = findViewById(R.id.et_infringe);
        inputText.addTextChangedListener(this);

    }

    @Override
    public void onTopBarLeftClick(View view) {
        super.onTopBarLeftClick(view);
        goBack();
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
            countText.setText(String.format(a0.a(R.string.infringe_input_count), editable.length()));
        }
    }

    @Override
    public void onClick(View view) {
        a.a(view);
        int viewId  = view.getId();
        switch (viewId){
            case R.id.rcb_submit_infringe:
                String data = inputText.getText().toString();
                // An empty report is not sent: a prompt dialog shows and the switch ends here.
                if (data.equals("")) {
                    MessageDialog infringeDialog = new MessageDialog(this, new MessageDialog.Listener() {
                        @Override
                        public void onConfirm() {

                        }
                    }, "请输入你要反馈的内容...");
                    infringeDialog.show();
                    break;
                }
                // Keys are sent as they stand: a fixed app name, system version, device model, the
                // report text, and the same value for both av and pv.
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("an", "魔音变声器");
                paramMap.put("sv", DeviceUtil.getSystemVersion());
                paramMap.put("mt", DeviceUtil.getModel());
                paramMap.put("rm", data);
                paramMap.put("av", d_2.b());
                paramMap.put("pv", d_2.b());

                // The request runs asynchronously; the input and counter below are cleared at
                // once, not after the reply.
                NetWork.requestWithToken(NetWork.USER_INFRINGE, c.a.a.a.a(paramMap), new TaskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        System.out.println("=test= :" + o);
                        MessageDialog.Listener listener = new MessageDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                IxriLioInfringeActivity.this.goBack();
                            }
                        };
                        // The success dialog opens on whichever activity is on top when the reply
                        // arrives, but confirming still closes this screen.
                        MessageDialog infringeDialog = new MessageDialog(TopActivityHolder.getTopActivity(), listener, null);
                        infringeDialog.show();
                    }

                    @Override
                    public void onFailed(Exception e) {
                        // A failure whose message is "401" clears the user session; other failures
                        // show nothing.
                        if (String.valueOf(401).equals(e.getMessage())) {
                            UserSession.setUser((User) null);
                        }
                    }
                });
                inputText.setText("");
                countText.setText(String.format(a0.a(R.string.infringe_input_count), 0));
                break;
            default:
                break;
        }
    }
}
