/*
 * Lets the user type text for speech synthesis, caps its length at a limit read from a string
 * resource, and forwards it as the "syn" extra to SynthesizeEffectActivity. A TextWatcher keeps
 * the count label and the convert button in step with the input. A global layout listener shows
 * the tool bar holding Clear and Done only while more than a fifth of the screen height is hidden
 * below the visible frame, as when the soft keyboard is up. When ConfigInfo says limits apply,
 * the screen opens a DailyFreeVipDialog loop instead of forwarding; it passes through
 * DailyFreeAdActivity, and onActivityResult either reopens the dialog (request 2013) or shows the
 * success dialog (request 2014).
 */
package com.mivivel.business.synthesize;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

import com.mivivel.base.BaseActivity;
import com.mivivel.base.BaseApplication;
import com.mivivel.business.main.DailyFreeAdActivity;
import com.mivivel.business.synthesize.seteffect.SynthesizeEffectActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;
import com.mivivel.widget.button.RoundCornerButton;

import app.dialog.DailyFreeVipDialog;
import app.dialog.TakeVipAdDialog;
import app.service.EventReporter;
import app.service.ToastHelper;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字合成语音界面
 */
public class SynthesizeActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	private EditText mEtSynthesize;
	private TextView mTvTextCount;
	private RoundCornerButton mRcbSynthesize;
	/**
	 * Created only on the free-trial path that starts request 2014; onActivityResult shows it when
	 * that request returns, so it must be assigned before then.
	 */
	private TakeVipAdDialog successDialog;
	private RelativeLayout toolBar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_synthesize);
		setTopTitle(R.string.home_tab_title_05);
		setLeftButton(R.drawable.nav_back);
		toolBar=findViewById(R.id.rl_tool);
		mEtSynthesize = findViewById(R.id.et_edit);
		mEtSynthesize.addTextChangedListener(this);

		mTvTextCount = findViewById(R.id.tv_text_count);
		mTvTextCount.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), 0));

		ImageButton ibCopy = findViewById(R.id.ib_copy);
		ibCopy.setOnClickListener(this);

		mRcbSynthesize = findViewById(R.id.rcb_synthesize);
		mRcbSynthesize.setOnClickListener(this);
		// Starts disabled because the field starts empty; afterTextChanged enables it once text
		// exists, and the Clear button disables it again.
		mRcbSynthesize.setEnabled(false);

		TextView tvClear = findViewById(R.id.tv_clean);
		tvClear.setOnClickListener(this);

		TextView tvDone = findViewById(R.id.tv_done);
		tvDone.setOnClickListener(this);

		// Registered on the decor view so every layout pass, including those caused by the
		// keyboard opening or closing, re-evaluates whether the tool bar is shown.
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener());
	}

	@Override
	public void onResume(){
		super.onResume();
		// The callback is empty, so nothing on this screen is redrawn when the user info request
		// finishes.
		NetWork.requestUserInfo(()->{

		});
	}
	/**
	 * 键盘监听显示工具条
	 */
	public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
			int screenHeight = ScreenUtils.getScreenHeight();
			// Height lost below the visible frame. Example: screenHeight 2000 with r.bottom 1200
			// gives 800, which passes the threshold of 2000 / 5 = 400 and shows the tool bar; with
			// r.bottom 1950 only 50 is lost and the bar is hidden.
			int keypadHeight = screenHeight - r.bottom;

			// Math.abs lets a negative difference, where the frame bottom lies past screenHeight,
			// count by its size too.
			if (Math.abs(keypadHeight) > screenHeight / 5) {
				toolBar.setVisibility(View.VISIBLE);
			} else {
				toolBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 跳转到配置音效页面
	 */
	private void gotoSetSynthesize() {
		// Empty text only raises a toast. Otherwise, when ConfigInfo says limits apply, the daily free
		// VIP dialog opens and nothing is launched; in every other case the text travels as the
		// "syn" extra, the key SynthesizeEffectActivity reads in onCreate.
		String text = mEtSynthesize.getText().toString();
		if (text.isEmpty()) {
			ToastHelper.showToastRes(R.string.synthesize_page_toast_input_empty);
		} else {
			if (ConfigInfo.getInstance().shouldVipCaseOtherMode()) {
				showToVipDialog();
				return;
			}
			Intent intent = new Intent(this, SynthesizeEffectActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("syn", text);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * firstShow is true only for the dialog opened from gotoSetSynthesize and false for the ones
	 * reopened from onActivityResult, so reaching request 2014 takes at least one round trip
	 * through DailyFreeAdActivity.
	 */
	private DailyFreeVipDialog.FreeVipListener getDailyDialogListener(boolean firstShow) {
		return new DailyFreeVipDialog.FreeVipListener() {
			@Override
			public void onFreeTrial(Activity activity) {
				JSONObject jsonObject = new JSONObject();
				try {
					// A JSONException is only printed, so the event is still reported, at worst
					// without the count.
					jsonObject.put("count", String.valueOf(DailyFreeVipDialog.step));

				} catch (JSONException e) {
					e.printStackTrace();
				}

				EventReporter.reportEventWithParams("2010007", "我的模块点击免费领取按钮", jsonObject);
				Intent intent = new Intent(activity, DailyFreeAdActivity.class);
				intent.putExtra("des", "个人中心免费领会员");
				intent.putExtra("pos", "3007");
				// Step 3 on a reopened dialog ends the loop: the success dialog is built now and
				// shown when request 2014 returns. Any other case uses request 2013, which reopens
				// the dialog.
				if (DailyFreeVipDialog.step == 3 && !firstShow) {
					successDialog = new TakeVipAdDialog(SynthesizeActivity.this);
					startActivityForResult(intent, 2014, new Bundle());

				} else {
					startActivityForResult(intent, 2013, new Bundle());
				}

			}

		};
	}


	private void showToVipDialog() {
		DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2010010", "点击放弃按钮次数");
		dialog.setListener(getDailyDialogListener(true));
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 复制
			case R.id.ib_copy:
				String str = mEtSynthesize.getText().toString();
				// An empty field copies nothing and shows the empty-copy message instead.
				if (!str.isEmpty()) {
					ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData mClipData = ClipData.newPlainText("Label", str);
					cm.setPrimaryClip(mClipData);
					ToastHelper.showToast(StringUtils.getString(R.string.synthesize_copy_success));
				} else {
					ToastHelper.showToast(StringUtils.getString(R.string.synthesize_copy_is_null));
				}
				break;

			case R.id.rcb_synthesize:
				EventReporter.reportEventWithUmeng("2005002", "点击进行转换按钮");
				gotoSetSynthesize();
				break;
			case R.id.tv_clean:
				// Clearing also resets the count label and the button by hand.
				mEtSynthesize.setText("");
				mTvTextCount.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), 0));
				mRcbSynthesize.setEnabled(false);
				KeyboardUtils.hideSoftInput(this);
				break;
			case R.id.tv_done:
				// Done behaves like the convert button and reports the same event.
				EventReporter.reportEventWithUmeng("2005002", "点击进行转换按钮");
				gotoSetSynthesize();
				KeyboardUtils.hideSoftInput(this);
				break;
		}
	}

	//region 实现TextWatcher 用于监听editText变化
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty text resets the label and disables the button. When the length exceeds the
		// maximum, the span from one character before the selection start to the selection end is
		// removed; with a limit of 100 and a 101st character typed at the end, the cursor sits at
		// 101 and delete(100, 101) drops it. Editing s inside afterTextChanged makes Android call
		// this watcher again with the shorter text, which refreshes the label.
		if (s.length() > 0) {
			// Integer.parseInt throws NumberFormatException if the value from StringUtils.getString is not a plain
			// integer.
			int maxCount = Integer.parseInt(StringUtils.getString(R.string.synthesize_max_count));
			if (s.length() > maxCount) {
				s.delete(mEtSynthesize.getSelectionStart() - 1, mEtSynthesize.getSelectionEnd());
				ToastHelper.showToastRes(R.string.synthesize_page_toast_input_too_long);
			}
			mTvTextCount.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), s.length()));
			mRcbSynthesize.setEnabled(true);
		} else {
			mTvTextCount.setText(String.format(StringUtils.getString(R.string.synthesize_input_count), 0));
			mRcbSynthesize.setEnabled(false);
		}
	}
	//endregion

	//region 以下为一些基础的覆写方法
	@Override
	public void onBackPressed() {
		// Back goes to dismiss() instead of super.onBackPressed(); onLeftClick and onDestroy call
		// dismiss() as well.
		dismiss();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismiss();
	}
	//endregion

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode and data are ignored, so any return from DailyFreeAdActivity counts. Request
		// 2013 reopens the VIP dialog in its follow-up mode, with firstShow false.
		if (requestCode == 2013) {
			DailyFreeVipDialog dialog = new DailyFreeVipDialog(this, "2010010", "点击放弃按钮次数");
			dialog.setListener(getDailyDialogListener(false));
			dialog.show();
			return;
		}
		if (requestCode == 2014) {
			// successDialog was assigned just before request 2014 was started.
			successDialog.show();
			return;
		}
	}
}
