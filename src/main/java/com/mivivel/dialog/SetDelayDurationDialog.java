/*
 * Lets the user pick a playback delay of 1 to 7 from seven labelled options. Each option click
 * stores the value through PreferencesUtil, shows it in a toast, and writes a formatted
 * description into one row of the MineAdapter passed in. Every click, cancel included, first posts
 * the analytics event given by eventId and description, and then the dialog closes. The adapter
 * comes from the caller, so row changes reach that list through notifyDataSetChanged.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.MineAdapter;
import com.mivivel.helper.ResourceHelper;
import com.mivivel.utils.AnalysisReportUtil;
import com.mivivel.utils.PreferencesUtil;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

public class SetDelayDurationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * List adapter supplied by the caller; updateDelayDuration edits one of its items in place.
     */
    public MineAdapter adapter;
    /**
     * Passed with description to AnalysisReportUtil.postEvent on every click.
     */
    public String eventId;
    public String description;

    public SetDelayDurationDialog(@NonNull Activity context, MineAdapter adapter, String eventId, String description) {
        super(context);
        this.adapter = adapter;
        this.eventId = eventId;
        this.description = description;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mine_set_delay_duration);
        TextView tvDurationOne = findViewById(R.id.tv_delay_duration_1);
        // Each label formats the same mine_delay_duration pattern with its own number, so option k
        // shows k and its click stores k.
        tvDurationOne.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 1));
        tvDurationOne.setOnClickListener(this);
        TextView tvDurationTwo = findViewById(R.id.tv_delay_duration_2);
        tvDurationTwo.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 2));
        tvDurationTwo.setOnClickListener(this);
        TextView tvDurationThree = findViewById(R.id.tv_delay_duration_3);
        tvDurationThree.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 3));
        tvDurationThree.setOnClickListener(this);
        TextView tvDurationFour = findViewById(R.id.tv_delay_duration_4);
        tvDurationFour.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 4));
        tvDurationFour.setOnClickListener(this);
        TextView tvDurationFive = findViewById(R.id.tv_delay_duration_5);
        tvDurationFive.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 5));
        tvDurationFive.setOnClickListener(this);
        TextView tvDurationSix = findViewById(R.id.tv_delay_duration_6);
        tvDurationSix.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 6));
        tvDurationSix.setOnClickListener(this);
        TextView tvDurationSeven = findViewById(R.id.tv_delay_duration_7);
        tvDurationSeven.setText(String.format(ResourceHelper.getString(R.string.mine_delay_duration), 7));
        tvDurationSeven.setOnClickListener(this);
        TextView tvCancel = findViewById(R.id.tv_delay_duration_cancel);
        tvCancel.setOnClickListener(this);
    }

    /**
     * Picks the row by item count: with exactly 5 items the description goes on index 2, with any
     * other count on index 1. For example, duration 3 with 5 items sets item 2's text to the
     * float_view_delay_duration pattern formatted with 3. The adapter must hold enough items for
     * the chosen index.
     */
    public void updateDelayDuration(int duration) {
        String delayDuration = String.format(ResourceHelper.getString(R.string.float_view_delay_duration), duration);
        int count = adapter.getCount();
        if (count == 5) {
            // Turns the description on before setting it, so the new text shows even if the row
            // had it hidden.
            if (!adapter.getItem(2).isShowDescription()) {
                adapter.getItem(2).setShowDescription(true);
            }
            adapter.getItem(2).setDescription(delayDuration);
        } else {
            if (!adapter.getItem(1).isShowDescription()) {
                adapter.getItem(1).setShowDescription(true);
            }
            adapter.getItem(1).setDescription(delayDuration);
        }
        // Refreshes the list so the new description is drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        // Posted before the switch, so cancel and every option report the same event.
        AnalysisReportUtil.postEvent(eventId, description);
        switch (id) {
            case R.id.tv_delay_duration_1:
                PreferencesUtil.setPlayDelayDuration(1);
                // The toast uses the value read back from PreferencesUtil right after storing, not
                // the literal 1.
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(1);
                break;
            case R.id.tv_delay_duration_2:
                PreferencesUtil.setPlayDelayDuration(2);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(2);
                break;
            case R.id.tv_delay_duration_3:
                PreferencesUtil.setPlayDelayDuration(3);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(3);
                break;
            case R.id.tv_delay_duration_4:
                PreferencesUtil.setPlayDelayDuration(4);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(4);
                break;
            case R.id.tv_delay_duration_5:
                PreferencesUtil.setPlayDelayDuration(5);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(5);
                break;
            case R.id.tv_delay_duration_6:
                PreferencesUtil.setPlayDelayDuration(6);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(6);
                break;
            case R.id.tv_delay_duration_7:
                PreferencesUtil.setPlayDelayDuration(7);
                ToastUtil.show(String.format(ResourceHelper.getString(R.string.mine_delay_duration_toast), PreferencesUtil.getPlayDelayDuration()));
                updateDelayDuration(7);
                break;
            default:
                break;
        }
        // Runs for every click, including cancel, which does nothing else.
        dismiss();
    }
}
