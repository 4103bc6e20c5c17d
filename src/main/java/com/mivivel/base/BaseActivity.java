/*
 * Base screen class that keeps text at font scale 1, makes the status bar transparent and adapts
 * screen density with AutoSize on create, and offers helpers for a shared top bar. The bar helpers
 * look up views by the common ids, so a subclass layout must contain those views and
 * setContentView must already have run; otherwise findViewById returns null and the call fails.
 * Button clicks go to onLeftClick and onRightClick, which do nothing until a subclass overrides
 * them.
 */
package com.mivivel.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.mivivel.voice.R;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ColorUtils;

import me.jessyan.autosize.AutoSizeCompat;

public class BaseActivity extends AppCompatActivity {

	/**
	 * number of times an activity has been started
	 */
	public static int activityActive = 0;
	public static boolean isBackground = false;
	public Boolean isSetStatusBar = Boolean.FALSE;

	@Override
	public Resources getResources() {
		// Same font-scale reset as MainApplication.getResources: any scale other than 1 is
		// replaced by the default configuration.
		Resources resources = super.getResources();
		if (resources.getConfiguration().fontScale != 1) {
			Configuration configuration = new Configuration();
			configuration.setToDefaults();
			resources.updateConfiguration(configuration,
					resources.getDisplayMetrics());
		}
		return resources;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		if (newConfig.fontScale != 1) {
			//系统更改字体时恢复默认大小
			getResources();
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate so the window exists; AutoSize then converts density using
		// resources already reset to font scale 1.
		updateStatusBarWithTransparent();
		AutoSizeCompat.autoConvertDensityOfGlobal(getResources());
	}

	@Override
	public void onStart() {
		activityActive++;
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Hook for the left button that setLeftButton wires up; empty here.
	 */
	public void onLeftClick(View view) {

	}

	/**
	 * Hook shared by both setRightButton variants.
	 */
	public void onRightClick(View view) {

	}

	public void setLeftButton(@DrawableRes int buttonID) {
		 findViewById(R.id.common_left_button).setVisibility(View.VISIBLE);
		 ((ImageButton) findViewById(R.id.common_left_button))
		 .setImageResource(buttonID);
		 findViewById(R.id.common_left_button).setOnClickListener(new
		 View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 onLeftClick(view);
		 }
		 });

	}

	public void setRightButton(@DrawableRes int buttonID) {

		 findViewById(R.id.common_right_button).setVisibility(View.VISIBLE);
		 ((ImageButton)
		 findViewById(R.id.common_right_button)).setImageResource(buttonID);
		 findViewById(R.id.common_right_button).setOnClickListener(new
		 View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 onRightClick(view);
		 }
		 });
	}

	/**
	 * @param visibility true:visible; false:gone
	 */
	public void setRightVisible(boolean visibility) {
		// Only the image button is toggled; the text button shown by setRightButton(String) is
		// left as it is.
		if (visibility) {
			findViewById(R.id.common_right_button).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.common_right_button).setVisibility(View.GONE);
		}
	}

	public void setRightButton(String buttonText) {

		 // Uses a separate text view from the image variant, but the same onRightClick hook.
		 findViewById(R.id.common_right_text_button).setVisibility(View.VISIBLE);
		 TextView textView = ((TextView)
		 findViewById(R.id.common_right_text_button));
		 textView.setText(buttonText);
		 textView.setOnClickListener(new View.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 onRightClick(view);
		 }
		 });
	}

	public void setTopBackground(int colorID) {
		// colorID is a color resource id, resolved through ColorUtils.
		findViewById(R.id.rl_common_top).setVisibility(View.VISIBLE);
		((RelativeLayout) findViewById(R.id.rl_common_top)).setBackgroundColor(ColorUtils.getColor(colorID));
	}

	/**
	 * @param topTitleTextColorID colorID
	 */
	public void setTopTitleTextColor(int topTitleTextColorID) {
		findViewById(R.id.common_title_text_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_title_text_view))
				.setTextColor(ColorUtils.getColor(topTitleTextColorID));
	}

	/**
	 * 通过stringID去找对应的topTitle名称
	 * @param topTitleID stringResID
	 */
	public void setTopTitle(@StringRes int topTitleID) {
		String topTitle = getString(topTitleID);
		setTopTitle(topTitle);
	}

	/**
	 * shows the given text as the top title
	 * @param topTitle title text
	 */
	public void setTopTitle(String topTitle) {
		findViewById(R.id.common_title_text_view).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_title_text_view))
				.setText(topTitle);
	}

	public void setStatusBarWithColor(int colorId) {
		// Light mode gives dark status-bar icons, shown over the given color resource.
		BarUtils.setStatusBarLightMode(
				this, true);
		BarUtils.setStatusBarColor(
				this, ColorUtils.getColor(colorId));

	}

	public void updateStatusBarWithLightNoBar() {

		// Changes only the icon mode and leaves the bar color as it was.
		BarUtils.setStatusBarLightMode(
				this, true);

	}

	public void updateStatusBarWithLightMode() {


		BarUtils.setStatusBarLightMode(
				this, true);
		BarUtils.setStatusBarColor(
				this, ColorUtils.getColor(R.color.colorWhite));

	}

	public void updateStatusBarWithTransparent() {

		// Turning light mode off gives light icons over a transparent bar; onCreate applies this
		// by default.
		BarUtils.setStatusBarLightMode(
				this, false);
		BarUtils.transparentStatusBar(
				this);

	}

	/**
	 * Empty hook for subclasses to override.
	 */
	public void onSegmentedChange() {
	}

	/**
	 * closes this activity
	 */
	public void dismiss() {
		finish();
	}

}
