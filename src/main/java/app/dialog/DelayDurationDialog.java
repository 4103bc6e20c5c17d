/*
 * Shows seven playback delay choices, 1 to 7, plus a cancel button, and stores the chosen value.
 * Each click reports the caller's event name and value. A numbered choice saves the duration
 * through CacheUtil, toasts the saved value read back, and writes a hint into one row of the
 * caller's MineAdapter before the dialog closes. The adapter is shared with the screen that opened
 * the dialog, so that row's text changes there without a reload.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.MineAdapter;
import app.common.UiUtils;
import app.service.CacheUtil;
import app.service.EventReporter;
import app.service.ToastHelper;

public class DelayDurationDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Adapter of the calling screen; updateDelayLabel edits its rows in place, so it must hold at
     * least two rows, or three when it holds five.
     */
    public MineAdapter items;
    /**
     * Event name and value sent with every click, including the cancel button.
     */
    public String eventName;
    public String eventValue;

    public DelayDurationDialog(@NonNull Activity ctx, MineAdapter items, String eventName, String eventValue) {
        super(ctx);
        this.items = items;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    /**
     * Picks the delay row by the adapter's size: with exactly five rows it is index 2, with any
     * other count index 1. For example, duration 4 in a five-row list formats the hint with 4 and
     * puts it on row 2, first turning on that row's description if it is hidden.
     * notifyDataSetChanged then redraws the list.
     */
    public void updateDelayLabel(int duration){
        String delayDurationHint = String.format(UiUtils.getStringById(R.string.float_view_delay_duration), duration);
        if (items.getCount() == 5) {
            if (!items.getItem(2).isShowDescription()) {
                items.getItem(2).setShowDescription(true);
            }
            items.getItem(2).setDescription(delayDurationHint);
        } else {
            if (!items.getItem(1).isShowDescription()) {
                items.getItem(1).setShowDescription(true);
            }
            items.getItem(1).setDescription(delayDurationHint);
        }
        items.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reported before the switch, so the cancel button and any other clicked view are counted
        // too.
        EventReporter.reportEventWithUmeng(eventName, eventValue);

        switch (id){
            case R.id.tv_delay_duration_1:{
                CacheUtil.setPlayDelayDuration(1);
                // The toast reads the duration back from the cache instead of using the literal,
                // so it shows the stored value.
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(1);
            }break;
            case R.id.tv_delay_duration_2:{
                CacheUtil.setPlayDelayDuration(2);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(2);
            }break;
            case R.id.tv_delay_duration_3:{
                CacheUtil.setPlayDelayDuration(3);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(3);
            }break;
            case R.id.tv_delay_duration_4:{
                CacheUtil.setPlayDelayDuration(4);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(4);
            }break;
            case R.id.tv_delay_duration_5:{
                CacheUtil.setPlayDelayDuration(5);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(5);
            }break;
            case R.id.tv_delay_duration_6:{
                CacheUtil.setPlayDelayDuration(6);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(6);
            }break;
            case R.id.tv_delay_duration_7:{
                CacheUtil.setPlayDelayDuration(7);
                ToastHelper.showToast(String.format(UiUtils.getStringById(R.string.mine_delay_duration_toast), CacheUtil.getPlayDelayDuration()));
                updateDelayLabel(7);
            }break;
            // The cancel button falls here: nothing is saved and the label is left as it was.
            default:break;
        }
        // Every click closes the dialog, whether or not a duration was chosen.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_mine_set_delay_duration);

        // Each option's label fills the same format string with its number, so the shown value and
        // the value saved in onClick must be kept in step when an option changes.
        TextView delay_durations1 = findViewById(R.id.tv_delay_duration_1);
        delay_durations1.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 1));
        delay_durations1.setOnClickListener(this);

        TextView delay_durations2 = findViewById(R.id.tv_delay_duration_2);
        delay_durations2.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 2));
        delay_durations2.setOnClickListener(this);

        TextView delay_durations3 = findViewById(R.id.tv_delay_duration_3);
        delay_durations3.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 3));
        delay_durations3.setOnClickListener(this);

        TextView delay_durations4 = findViewById(R.id.tv_delay_duration_4);
        delay_durations4.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 4));
        delay_durations4.setOnClickListener(this);

        TextView delay_durations5 = findViewById(R.id.tv_delay_duration_5);
        delay_durations5.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 5));
        delay_durations5.setOnClickListener(this);

        TextView delay_durations6 = findViewById(R.id.tv_delay_duration_6);
        delay_durations6.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 6));
        delay_durations6.setOnClickListener(this);

        TextView delay_durations7 = findViewById(R.id.tv_delay_duration_7);
        delay_durations7.setText(String.format(UiUtils.getStringById(R.string.mine_delay_duration), 7));
        delay_durations7.setOnClickListener(this);

        // Cancel shares the click handler; it has no case of its own and reaches only the report
        // and dismiss steps.
        TextView cancel = findViewById(R.id.tv_delay_duration_cancel);
        cancel.setOnClickListener(this);
    }
}
