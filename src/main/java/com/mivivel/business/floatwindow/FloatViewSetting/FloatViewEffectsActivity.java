/*
 * Grid of voice effects for the floating window. Tapping an item switches its selection, but a
 * VIP-only item, while ads are shown, opens the daily free-VIP dialog that leads to
 * FloatSettingEffectAdActivity. Taps work only when NetWork.getAPNType is not 0; otherwise a toast
 * asks the user to connect and restart. The ad page is started with request
 * code 333 or 334. onActivityResult uses the static DailyFreeVipDialog.step, which the ad page
 * raises, to choose between offering the dialog again and showing the TakeVipAdDialog.
 */
package com.mivivel.business.floatwindow.FloatViewSetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import app.dialog.DailyFreeVipDialog;
import app.dialog.TakeVipAdDialog;
import app.service.EventReporter;
import app.service.ToastHelper;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.ad.AdManager;
import com.mivivel.business.effects.BaseVoiceEffectItem;
import com.mivivel.business.effects.ProfessionVoiceEffectItem;
import com.mivivel.net.NetWork;
import com.mivivel.voice.R;

public class FloatViewEffectsActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    public FloatViewPresenter soundEffectLoader;

    public GridView effectGrid;
    public FloatViewAdapter effectAdapter;

    /**
     * Set in the VIP dialog's onConfirm inside onActivityResult, right before the ad page is
     * launched with 334, or when the 334 result arrives and it is not set yet.
     */
    public TakeVipAdDialog adDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_effect);
        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.float_view_setting_effects_title);


        soundEffectLoader = new FloatViewPresenter(this);
        soundEffectLoader.initEffectsItems();

        effectGrid = findViewById(R.id.gv_float_view_setting_effect);
        effectAdapter = new FloatViewAdapter(soundEffectLoader.getEffectItems(), R.layout.item_float_effect);
        effectGrid.setAdapter(effectAdapter);
        effectGrid.setOnItemClickListener(this);
    }

    @Override
    public void onLeftClick(View view) {
        super.onLeftClick(view);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("effects", "onActivityResult request:" + requestCode + ", resultCode:" + resultCode + "\n");
        // Every result for 333 opens the VIP dialog again, whatever the resultCode. Example:
        // step starts at 1, and each closed ad raises it. While it is below 3, confirming
        // relaunches with 333. Once it reaches 3, confirming creates adDialog and launches with
        // 334.
        if(333 == requestCode) {

            DailyFreeVipDialog vipDialog = new DailyFreeVipDialog(this, "", "");
            vipDialog.setListener(new DailyFreeVipDialog.FreeVipListener() {
                @Override
                public void onFreeTrial(Activity activity) {
                    Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);

                    // adDialog is created before the 334 result arrives, because the 334 branch
                    // below shows it; that branch creates it if this instance has none.
                    if (DailyFreeVipDialog.step == 3) {
                        adDialog = new TakeVipAdDialog(FloatViewEffectsActivity.this);
                        startActivityForResult(intent, 334, new Bundle());
                    } else {
                        startActivityForResult(intent, 333, new Bundle());
                    }
                }
            });
            vipDialog.show();
        } else if(334 == requestCode) {
            // 展示广告
            if (adDialog == null) {
                adDialog = new TakeVipAdDialog(this);
            }
            adDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        BaseVoiceEffectItem item = effectAdapter.getItem(position);
        // Without a network only the toast shows, and the item is left
        // unchanged.
        if(NetWork.getAPNType() != 0) {
            // vip音效
            if (item.isNeedVipUnlocked() && AdManager.getInstance().isNeedShowAD()) {
                DailyFreeVipDialog vipDialog = new DailyFreeVipDialog(FloatViewEffectsActivity.this, "", "");
                vipDialog.setListener(new DailyFreeVipDialog.FreeVipListener() {
                    @Override
                    public void onFreeTrial(Activity activity) {
                        EventReporter.reportEventWithUmeng("2007008", "悬浮窗设置音效弹窗点击免费领取会员按钮");
                        Intent intent = new Intent(activity, FloatSettingEffectAdActivity.class);
                        // Always uses 333 here, whatever step is; only the relaunch in
                        // onActivityResult can choose 334.
                        startActivityForResult(intent, 333, new Bundle());
                    }
                });
                vipDialog.show();
            } else {
                if (item.isFloatSelected()) {
                    item.setFloatSelected(false);
                    FloatViewPresenter.removeEffectFloatWindowSet(item);
                } else {
                    item.setFloatSelected(true);
                    // The match is on the exact class, not instanceof, so only items whose class
                    // is ProfessionVoiceEffectItem itself pass true; subclasses pass false.
                    if (item.getClass().equals(ProfessionVoiceEffectItem.class)) {
                        FloatViewPresenter.addEffectFloatWindowSet(item, true);
                    } else {
                        FloatViewPresenter.addEffectFloatWindowSet(item, false);
                    }
                }
                // Runs only on the toggle path; the VIP dialog path leaves the grid as it is.
                effectAdapter.notifyDataSetChanged();
            }
        } else{
            ToastHelper.showToast("请连接网络并重启应用后,进行操作");
        }

    }
}
