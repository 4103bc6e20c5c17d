/*
 * Grid of voice effects for the floating window. Tapping an item switches its selection, but a
 * VIP-only item, while ads are available, opens a VIP dialog that leads to
 * FloatSettingEffectAdActivity. Taps work only when NetWork.getAPNType is not 0 and online mode is
 * on; otherwise a toast asks the user to connect and restart. The ad page is started with request
 * code 333 or 334. onActivityResult uses the static VipDialog.adStep, which the ad page raises, to
 * choose between offering the VIP dialog again and showing the AdDialog.
 */
package com.mivivel.voice.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.voice.core.config.ModeConfig;
import app.voice.core.dialog.AdDialog;
import app.voice.core.dialog.VipDialog;
import app.voice.core.module.ad.AdController;
import app.voice.core.module.effect.EffectItem;
import app.voice.core.module.effect.ExtraEffect;
import app.voice.core.module.floatview.setting.EffectGridAdapter;
import app.voice.core.module.floatview.setting.SoundEffectLoader;
import app.voice.core.util.StatsReporter;
import app.voice.core.util.ToastUtil;
import c.f.a.p.a;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.net.NetWork;

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    public SoundEffectLoader soundEffectLoader;

    public GridView effectGrid;
    public EffectGridAdapter effectAdapter;

    /**
     * Set only in the VIP dialog's onConfirm inside onActivityResult, right before the ad page is
     * launched with 334.
     */
    public AdDialog adDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_effect);
        setNavIcon(R.drawable.nav_back);
        setTitleRes(R.string.float_view_setting_effects_title);


        soundEffectLoader = new SoundEffectLoader(this);
        soundEffectLoader.loadEffects();

        effectGrid = (GridView) findViewById(R.id.gv_float_view_setting_effect);
        effectAdapter = new EffectGridAdapter(soundEffectLoader.getEffects(), R.layout.item_float_effect);
        effectGrid.setAdapter(effectAdapter);
        effectGrid.setOnItemClickListener(this);
    }

    @Override
    public void onNavClick(View view) {
        super.onNavClick(view);
        goBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // Every result for 333 opens the VIP dialog again, whatever the resultCode. Example:
        // adStep starts at 1, and each closed ad raises it. While it is below 3, confirming
        // relaunches with 333. Once it reaches 3, confirming creates adDialog and launches with
        // 334.
        if(333 == requestCode) {

            VipDialog vipDialog = new VipDialog(this, null, null);
            vipDialog.setListener(new VipDialog.Listener() {
                @Override
                public void onConfirm(Activity activity) {
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);

                    // adDialog must exist before the 334 result arrives, because the 334 branch
                    // below shows it; this is the only place it is assigned.
                    if (VipDialog.adStep == 3) {
                        adDialog = new AdDialog(FloatViewEffectsActivity.this);
                        startActivityForResult(intent, 334, new Bundle());
                    } else {
                        startActivityForResult(intent, 333, new Bundle());
                    }
                }

                @Override
                public void onCancel(Activity activity) {

                }

                @Override
                public void onDismiss() {
                }
            });
            vipDialog.show();
        } else if(334 == requestCode) {
            // 展示广告
            adDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        a.a(parent, view, position, id);
        EffectItem item = effectAdapter.getItem(position);
        // Both conditions must hold; failing either only shows the toast, and the item is left
        // unchanged.
        if(NetWork.getAPNType() != 0 && ModeConfig.getInstance().isOnlineMode()) {
            // vip音效
            if (item.isVipOnly() && AdController.getInstance().isAdAvailable()) {
                VipDialog vipDialog = new VipDialog(FloatViewEffectsActivity.this, null, null);
                vipDialog.setListener(new VipDialog.Listener() {
                    @Override
                    public void onConfirm(Activity activity) {
                        StatsReporter.report("2007008", "悬浮窗设置音效弹窗点击免费领取会员按钮");
                        Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                        // Always uses 333 here, whatever adStep is; only the relaunch in
                        // onActivityResult can choose 334.
                        startActivityForResult(intent, 333, new Bundle());
                    }

                    @Override
                    public void onCancel(Activity activity) {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
                vipDialog.show();
            } else {
                if (item.isSelected()) {
                    item.setSelected(false);
                    SoundEffectLoader.unselectEffect(item);
                } else {
                    item.setSelected(true);
                    // The match is on the exact class, not instanceof, so only items whose class
                    // is ExtraEffect itself pass true; subclasses pass false.
                    if (item.getClass().equals(ExtraEffect.class)) {
                        SoundEffectLoader.selectEffect(item, true);
                    } else {
                        SoundEffectLoader.selectEffect(item, false);
                    }
                }
                // Runs only on the toggle path; the VIP dialog path leaves the grid as it is.
                effectAdapter.notifyDataSetChanged();
            }
        } else{
            ToastUtil.showMessage("请连接网络并重启应用后,进行操作");
        }

    }
}
