/*
 * Lets the user pick a category name from a spinner and reports the numeric id of the matching
 * IxriLioCategoryItem. Each spinner selection is turned into an id at once through findItemId, so
 * the confirm tap only hands selectedId to the listener. A failed lookup blocks confirmation with
 * a toast. The close image dismisses without any callback, and the back key cannot cancel the
 * dialog.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.business.ixrilio.IxriLioCategoryItem;
import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import app.service.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseItemDialog extends BaseDialog implements View.OnClickListener {

    public Spinner spinner;
    public TextView confirmButton;
    public ImageView closeImage;

    public ChooseListener listener;

    public List<String> categories;
    public ArrayList<IxriLioCategoryItem> items;

    /**
     * Holds -2 when the picked name has no matching item; it is 0 until the spinner first reports
     * a selection.
     */
    public int selectedId;

    public ChooseItemDialog(@NonNull Activity activity, List<String> categories, ArrayList<IxriLioCategoryItem> items) {
        super(activity);
        this.categories = categories;
        this.items = items;
    }

    public interface ChooseListener {
        void onChoose(int selectedId);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every tap returns here, including the close image, so the dialog
        // cannot be closed.
        if(view == null || listener == null) {
            return;
        }

        if(view.getId() == R.id.tv_choose_upload) {
            // -2 is the not-found value from findItemId; the toast asks for a new choice and the
            // dialog stays open.
            if(selectedId == -2) {
                ToastHelper.showToast("请重新选择分类");
                return;
            }
            listener.onChoose(selectedId);
        }
        dismiss();
    }

    /**
     * Scans items in order and returns the id of the first item whose title equals the name, so
     * duplicate titles resolve to the earliest item. For titles ["A","B"] with ids [5,7], "B"
     * gives 7 and "C" gives -2. An item with a null title throws here.
     */
    public final int findItemId(String selectedItem) {
        for(int i = 0; i < items.size(); ++i) {
            if(items.get(i).title.equals(selectedItem)) {
                return items.get(i).id;
            }
        }
        return -2;
    }

    /**
     * Converts each spinner pick to an id straight away, so confirming needs no further lookup.
     */
    public AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String selectedItem = (String) parent.getAdapter().getItem(position);
            selectedId = findItemId(selectedItem);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_item);

        setCancelable(false);

        confirmButton = findViewById(R.id.tv_choose_upload);
        confirmButton.setOnClickListener(this::onClick);

        closeImage = findViewById(R.id.iv_close);
        closeImage.setOnClickListener(this::onClick);

        spinner = findViewById(R.id.sp_choose);
        ArrayAdapter<String> arrayAdapter
                = new ArrayAdapter<String>(getContext(), R.layout.item_spinner_text, categories);
        spinner.setAdapter(arrayAdapter);

        spinner.setOnItemSelectedListener(itemSelectedListener);
    }

    public void setListener(ChooseListener listener) {
        this.listener = listener;
    }
}
