/*
 * Shows the tutorial as a full-window dialog anchored at the bottom, listing five fixed steps in a
 * vertical RecyclerView through GetTutorialAdapter. The step list is built when the dialog object
 * is constructed, and onCreate hands it to the adapter and wires the button. Pressing the button
 * only dismisses the dialog. The owner learns of it through the dismiss listener, which calls
 * onKnowListener, so setOnKnowListener can be called at any time before the dialog closes.
 */
package com.mivivel.business.main.gettutorial;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.voice.R;

import java.util.ArrayList;

public class GetTutorialDialog extends BaseDialog implements View.OnClickListener {
    public RecyclerView rlGetTutorial;
    public Button btnKnow;
    /**
     * Built in an instance initializer of an anonymous ArrayList subclass, so the titles and
     * contents are read from string resources once per dialog, in display order from one to five.
     */
    public ArrayList<GetTutorialItem> getTutorialItems = new ArrayList<GetTutorialItem>() {{
        add(new GetTutorialItem(R.drawable.get_tutorial_position,
                StringUtils.getString(R.string.dialog_get_tutorial_item_title_01),
                StringUtils.getString(R.string.dialog_get_tutorial_item_content_01)));
        add(new GetTutorialItem(R.drawable.get_tutorial_phone,
                StringUtils.getString(R.string.dialog_get_tutorial_item_title_02),
                StringUtils.getString(R.string.dialog_get_tutorial_item_content_02)));
        add(new GetTutorialItem(R.drawable.get_tutorial_record,
                StringUtils.getString(R.string.dialog_get_tutorial_item_title_03),
                StringUtils.getString(R.string.dialog_get_tutorial_item_content_03)));
        add(new GetTutorialItem(R.drawable.get_tutorial_save,
                StringUtils.getString(R.string.dialog_get_tutorial_item_title_04),
                StringUtils.getString(R.string.dialog_get_tutorial_item_content_04)));
        add(new GetTutorialItem(R.drawable.get_tutorial_album,
                StringUtils.getString(R.string.dialog_get_tutorial_item_title_05),
                StringUtils.getString(R.string.dialog_get_tutorial_item_content_05)));
    }};
    public GetTutorialAdapter adapter;
    public onKnowListener listener;

    public interface onKnowListener {
        void onClickKnow();
    }

    public GetTutorialDialog(@NonNull Activity activity) {
        super(activity, R.style.ProgressDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_tutorial);

        adapter = new GetTutorialAdapter(getContext());
        adapter.setDataList(getTutorialItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // The RecyclerView needs a layout manager before it can lay out rows, and
        // LinearLayoutManager stacks them vertically.
        rlGetTutorial = findViewById(R.id.lv_dialog_get_tutorial);
        rlGetTutorial.setLayoutManager(layoutManager);
        rlGetTutorial.setAdapter(adapter);

        btnKnow = findViewById(R.id.btn_know);
        btnKnow.setOnClickListener(this);

        // Fires on any dismissal, whether from the button or otherwise, so onClickKnow is reported
        // in every case; the null check lets the dialog be shown with no listener set.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onClickKnow();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The window attributes are changed after super.show(), once the window exists with its
        // theme values; MATCH_PARENT in both directions plus zero decor padding lets the layout
        // fill the screen edge to edge.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to the analytics tracker before dismissing, and the dismissal in turn
        // triggers the dismiss listener.
        Tracker.onClick(v);
        dismiss();
    }

    public void setOnKnowListener(GetTutorialDialog.onKnowListener listener) {
        this.listener = listener;
    }
}
