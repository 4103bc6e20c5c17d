/*
 * Lets the user choose a category by its title in a spinner and then upload into it. The spinner
 * shows spinnerList. Each selection looks up the title in categoryList and stores the matching id
 * in categoryId, and the upload button passes that id to the listener. Titles in spinnerList must
 * match titles in categoryList, or the id becomes -2 and the upload is blocked with a toast.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseItemDialog extends BaseDialog implements View.OnClickListener {
    public OnChooseItemListener listener;
    public ArrayList<IxriLioCategoryItem> categoryList;
    public TextView tvUpload;
    public ImageView ivClose;
    public Spinner spChoose;
    public List<String> spinnerList;
    /**
     * This is 0 until the spinner reports a selection, and -2 when the selected title has no
     * matching category.
     */
    public int categoryId;
    public AdapterView.OnItemSelectedListener itemClickListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Tracker.onItemSelected(parent, view, position, id);
            // The cast holds because the adapter set in onCreate is an ArrayAdapter of strings.
            String item = (String) parent.getAdapter().getItem(position);
            categoryId = getCorrespondId(item);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public ChooseItemDialog(@NonNull Activity context, List<String> spinnerList, ArrayList<IxriLioCategoryItem> categoryList) {
        super(context);
        this.spinnerList = spinnerList;
        this.categoryList = categoryList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_item);
        setCancelable(false);
        tvUpload = findViewById(R.id.tv_choose_upload);
        tvUpload.setOnClickListener(this::onClick);
        ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this::onClick);
        spChoose = findViewById(R.id.sp_choose);
        // Each spinner row is inflated from item_spinner_text and shows one entry of spinnerList.
        final ArrayAdapter adapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner_text, spinnerList);
        spChoose.setAdapter(adapter);
        spChoose.setOnItemSelectedListener(itemClickListener);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // With no listener the method returns before dismiss, so both upload and close leave the
        // dialog showing.
        if (v == null || listener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_choose_upload) {
            // For an unmatched title the dialog stays open with a toast, so the user can pick
            // again.
            if (categoryId == -2) {
                ToastUtil.show("请重新选择分类");
                return;
            }
            listener.OnUpload(categoryId);
        }
        // The close icon reaches this point with no callback and only dismisses the dialog.
        dismiss();
    }

    /**
     * 根据分类标题查找分类 id，找不到时返回 -2
     */
    public final int getCorrespondId(String title1) {
        // This is a linear search where the first equal title wins. For example, with categories
        // titled "A" (id 5) and "B" (id 7), "B" returns 7 and "C" falls through to -2.
        for (int i = 0; i < categoryList.size(); i++) {
            String title = categoryList.get(i).title;
            if (title.equals(title1)) {
                return categoryList.get(i).id;
            }
        }
        return -2;
    }

    public interface OnChooseItemListener {
        void OnUpload(int id);
    }

    public void setListener(OnChooseItemListener listener) {
        this.listener = listener;
    }
}
