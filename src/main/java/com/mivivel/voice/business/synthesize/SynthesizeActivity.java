/*
 * Lets the user type up to 60 characters, copy or clear them, and pass the text to
 * SynthesizeEffectActivity. onCreate wires every view and registers this activity as both the text
 * watcher and the click listener. afterTextChanged keeps the counter and the synthesize button in
 * step with the text. A global layout listener shows the tool row only while the visible frame is
 * shrunk. The synthesize and done clicks both go through startSynthesize, which stops on empty
 * text or when ModeConfig asks for the VIP dialog.
 */
package com.mivivel.voice.business.synthesize;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import c.d.a.a.a0;
import c.d.a.a.y;
import com.voice.common.config.ModeConfig;
import com.voice.common.dialog.DailyFreeVipDialog;
import com.voice.common.util.StatsReporter;
import com.voice.common.util.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.base.BaseApplication;
import com.mivivel.voice.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.voice.net.NetWork;
import com.mivivel.voice.widget.button.RoundCornerButton;

/**
 * 文字合成语音
 */
public class SynthesizeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    /**
     * Its visibility is set only by KeyboardListener on each layout pass.
     */
    public RelativeLayout tool_layout;
    public EditText inputEditText;
    public TextView countView;
    public RoundCornerButton synthesizeButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synthesize);

        this.setTitleText("文字转语音");
        this.setLeftIcon(R.drawable.nav_back);

        // 可以适配键盘的layout
        tool_layout = findViewById(R.id.rl_tool);

        inputEditText = findViewById(R.id.et_edit);
        inputEditText.addTextChangedListener(this);

        countView = findViewById(R.id.tv_text_count);
        // The counter starts from 0; after this, only afterTextChanged rewrites it.
        countView.setText(String.format(a0.a(R.string.synthesize_input_count), 0));

        ImageButton copyButton = findViewById(R.id.ib_copy);
        copyButton.setOnClickListener(this);

        synthesizeButton = findViewById(R.id.rcb_synthesize);
        synthesizeButton.setOnClickListener(this);
        // The button stays disabled until afterTextChanged first sees a non-empty field.
        synthesizeButton.setEnabled(false);

        TextView cleanTextView = findViewById(R.id.tv_clean);
        cleanTextView.setOnClickListener(this);

        TextView doneTextView = findViewById(R.id.tv_done);
        doneTextView.setOnClickListener(this);

        // 监听键盘变化
        getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new SynthesizeActivity.KeyboardListener());
    }

    /**
     * Runs on every global layout pass of the decor view, so the check has to stay light; it
     * compares the bottom of the visible frame with the value from y.b().
     */
    public class KeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            //获取当前界面可视部分
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            //获取屏幕的高度
            int screenHeight = y.b();
            //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
            int heightDifference = screenHeight - r.bottom;
            // If y.b() returns 2000, the threshold is 400. A frame bottom of 1300 gives a
            // difference of 700 and shows the row, while 1950 gives 50 and hides it. Math.abs also
            // counts a negative difference, and integer division rounds the threshold down.
            if (Math.abs(heightDifference) > screenHeight / 5) {
                // 键盘已经弹出
                tool_layout.setVisibility(View.VISIBLE);
            } else {
                // 键盘还未弹出
                tool_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 开始合成
     */
    public final void startSynthesize() {

        String synthesizeStr = inputEditText.getText().toString();

        // This is checked before the VIP gate, so empty input never opens the dialog.
        if (synthesizeStr.isEmpty()) {
            ToastUtil.show("请输入合成文字");
            return;
        }

        // When the dialog is shown the user is not sent on, and the text stays in the field.
        if (ModeConfig.getInstance().shouldShowVipDialog()) {
            showVipDialog();
            return;
        }

        Intent intent = new Intent(this, SynthesizeEffectActivity.class);
        Bundle bundle = new Bundle();
        // SynthesizeEffectActivity has to read the text back under this same "syn" key.
        bundle.putString("syn", synthesizeStr);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * 显示会员弹窗
     */
    public final void showVipDialog() {
        DailyFreeVipDialog dailyFreeVipDialog = new DailyFreeVipDialog(this, "2010010", "点击放弃按钮次数");
        // The listener body is empty, so dismissing the dialog leaves the user on this page with
        // the input intact.
        dailyFreeVipDialog.setListener(activity -> {});
        dailyFreeVipDialog.show();
    }


    @Override
    public void onViewClick(View view) {
        super.onViewClick(view);
        // Navigation clicks handled by the base class end in exitPage, the same path that back
        // press takes.
        exitPage();
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    @Override
    public void onClick(View view) {
        c.f.a.p.a.a(view);
        switch (view.getId()) {
            case R.id.ib_copy:
                // 获取剪贴板管理器
                String synthesizeStr = inputEditText.getText().toString();
                if (!synthesizeStr.isEmpty()) {
                    // The clipboard service is fetched through the application's base context
                    // rather than this activity.
                    ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance().getBaseContext().getSystemService(this.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", synthesizeStr);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    ToastUtil.show(a0.a(R.string.synthesize_copy_success));
                } else {
                    ToastUtil.show(a0.a(R.string.synthesize_copy_is_null));
                }

                break;
            case R.id.tv_clean:
                // Clearing fires afterTextChanged with length 0, which resets the counter and
                // disables the button.
                inputEditText.setText("");
                c.d.a.a.n.b(this);
                break;
            case R.id.rcb_synthesize:
                StatsReporter.report("2005002", "点击进行转换按钮");
                startSynthesize();
                break;
            case R.id.tv_done:
                // Done reports under the same id as the synthesize button, then calls c.d.a.a.n.b
                // after startSynthesize returns.
                StatsReporter.report("2005002", "点击进行转换按钮");
                startSynthesize();
                c.d.a.a.n.b(this);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests user info each time the page returns to the front; the callback does nothing
        // here.
        NetWork.requestUserInfo(() -> {
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        exitPage();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field skips the length check; the counter and button are always updated.
        if (editable.length() > 0) {
            if (editable.length() > 60) {
                // Past 60 characters, this deletes from one before the cursor to the selection
                // end. Typing a 61st character at the end puts the cursor at 61, so range 60 to 61
                // is removed and 60 remain. That edit re-enters this watcher with the shorter text
                // before the count below is set.
                editable.delete(inputEditText.getSelectionStart() - 1, inputEditText.getSelectionEnd());
                ToastUtil.show("输入超过长度限制");
            }
        }
        countView.setText(String.format(a0.a(R.string.synthesize_input_count), editable.length()));
        synthesizeButton.setEnabled(editable.length() > 0);
    }
}
