/*
 * Collects a category, a name and a picture for a MineVoiceItem and hands them to a
 * caller-supplied listener. The category is picked from a popup list under tvCategory. The picture
 * is requested through listener.addPicture and comes back when the host calls setAddPicture. The
 * upload button forwards the item only once all three inputs are present. The views exist only
 * after onCreate, so setAddPicture and click handling depend on the dialog having been shown
 * first.
 */
package com.mivivel.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import com.mivivel.utils.ToastUtil;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

public class UploadVoiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Fixed category labels shown in the popup; the chosen string is copied as-is into tvCategory
     * and later passed as the category argument of uploadVoice.
     */
    public List<String> categoryTitleList = new ArrayList<String>() {{
        add(new String("女声日常"));
        add(new String("男声日常"));
        add(new String("吃鸡专用"));
        add(new String("动漫卡通"));
        add(new String("王者荣耀"));
        add(new String("搞怪鬼畜"));
        add(new String("影视人物"));
        add(new String("偶像明星"));
        add(new String("其它精选"));
    }};

    public TextView tvCategory;
    public EditText etName;
    public ImageView ivAddPicture;
    public ImageButton ibUpload;
    public onAddPictureListener listener;

    public MineVoiceItem item;

    /**
     * Set only by setAddPicture; it starts false and is never reset, so after one picture arrives
     * the upload check treats the picture as present.
     */
    public boolean isUploadedPicture;

    public UploadVoiceDialog(@NonNull Activity activity, MineVoiceItem item) {
        super(activity);
        isUploadedPicture = false;
        this.item = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_voice);
        tvCategory = findViewById(R.id.tv_category);
        etName = findViewById(R.id.et_name);
        ivAddPicture = findViewById(R.id.iv_add_picture);
        ibUpload = findViewById(R.id.ib_upload);
        tvCategory.setOnClickListener(this);
        ivAddPicture.setOnClickListener(this);
        ibUpload.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int viewId = v.getId();
        // Tracker still records the click, but with no listener every button, including the
        // category picker, does nothing.
        if (listener == null) {
            return;
        }
        switch (viewId) {
            case R.id.tv_category:
                initPopupWindow(v);
                break;
            case R.id.iv_add_picture:
                listener.addPicture();
                break;
            case R.id.ib_upload:
                // Blocks the upload until both text fields are non-empty and a picture has been
                // received; for example, a filled name and category with no setAddPicture call yet
                // still shows the toast.
                if (tvCategory.getText().toString().length() == 0 || etName.getText().toString().length() == 0 || !isUploadedPicture) {
                    ToastUtil.show(R.string.toast_input_finish);
                } else {
                    listener.uploadVoice(item, tvCategory.getText().toString(), etName.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    public final void initPopupWindow(View anchor) {
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.popupwindow_choose_category, null, false);
        // The popup is as wide as the category text view and as tall as its list, and touching
        // outside it dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, tvCategory.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        ListView lvCategory = contentView.findViewById(R.id.lv_category);
        ListAdapter listAdapter = new ArrayAdapter<>(getContext(), R.layout.popup_category_item, categoryTitleList);
        lvCategory.setAdapter(listAdapter);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // Reads the label back from the adapter, so the text shown is exactly the row
                // tapped; the popup closes right after the choice.
                String title = (String) parent.getAdapter().getItem(position);
                tvCategory.setText(title);
                popupWindow.dismiss();
            }
        });

        popupWindow.showAsDropDown(tvCategory);
    }

    public interface onAddPictureListener {
        void addPicture();
        void uploadVoice(MineVoiceItem item, String category, String name);
    }

    public void setListener(onAddPictureListener listener) {
        this.listener = listener;
    }

    /**
     * Called by the host once the picture is ready; before onCreate the image view is null, so the
     * call is ignored and the picture does not count as added.
     */
    public void setAddPicture(Bitmap bitmap) {
        if (ivAddPicture == null) {
            return;
        }
        ivAddPicture.setImageBitmap(bitmap);
        isUploadedPicture = true;
    }
}
