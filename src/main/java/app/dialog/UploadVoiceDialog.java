/*
 * Collects a category, a name and a cover picture for uploading a MineVoiceItem and hands them to
 * an UploadListener. The category comes from a drop-down popup over a fixed list, and the cover is
 * supplied from outside through setCover after the listener's onAddPicture runs. The upload button
 * refuses until all three inputs are present.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mivivel.voice.R;

import com.mivivel.base.BaseDialog;
import com.mivivel.business.mine.minevoice.MineVoiceItem;
import app.service.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadVoiceDialog extends BaseDialog implements View.OnClickListener {
    public TextView categoryView;
    public EditText nameEdit;
    public ImageButton uploadButton;
    public ImageView coverImage;

    public MineVoiceItem group;  // 上传时回传给监听器的音声组合

    /**
     * Becomes true only through setCover, and is the upload check's sole signal that a cover
     * exists.
     */
    public boolean coverSet = false;

    public UploadListener listener;

    /**
     * Nine fixed category names shown in the popup; the chosen one is sent to the listener as
     * plain text.
     */
    public List<String> categories = new ArrayList<String>() {{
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

    public UploadVoiceDialog(@NonNull Activity activity, MineVoiceItem group) {
        super(activity);
        this.group = group;
    }

    public interface UploadListener {
        void onUpload(MineVoiceItem group, String category, String name);
        void onAddPicture();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener set, every tap is ignored, including opening the category popup.
        if(listener == null) {
            return;
        }
        switch(id) {
            case R.id.tv_category:
                showCategoryPopup(view);
                break;
            case R.id.iv_add_picture:
                listener.onAddPicture();
                break;
            case R.id.ib_upload:
                // All three are required: an empty category or name, or no cover yet, shows a
                // toast instead of uploading.
                if(categoryView.getText().toString().length() == 0 ||
                        nameEdit.getText().toString().length() == 0 ||
                        !coverSet) {
                    ToastHelper.showToastRes(R.string.toast_input_finish);
                } else {
                    listener.onUpload(group, categoryView.getText().toString(), nameEdit.getText().toString());
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_upload_voice);

        categoryView = findViewById(R.id.tv_category);
        nameEdit = findViewById(R.id.et_name);
        coverImage = findViewById(R.id.iv_add_picture);
        uploadButton = findViewById(R.id.ib_upload);

        categoryView.setOnClickListener(this);
        coverImage.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
    }

    /**
     * Builds a new popup on each tap, as wide as the category field and dropped below it. Touches
     * outside it close it, and picking an item writes that text into the field before closing.
     */
    public final void showCategoryPopup(View view) {
        PopupWindow popup;

        View popupView = LayoutInflater.from(getContext())
                .inflate(R.layout.popupwindow_choose_category, null, false);
        popup = new PopupWindow(popupView, categoryView.getWidth(), WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(true);

        ListView categoryList = popupView.findViewById(R.id.lv_category);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                R.layout.popup_category_item, categories);
        categoryList.setAdapter(adapter);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedCategory = (String) parent.getAdapter().getItem(position);
                categoryView.setText(selectedCategory);
                popup.dismiss();
            }
        });

        popup.showAsDropDown(categoryView);
    }

    /**
     * Called before onCreate, coverImage is still null, so the bitmap is ignored and coverSet
     * stays false; upload stays blocked until a later call succeeds.
     */
    public void setCover(Bitmap bitmap) {
        if(coverImage == null) {
            return;
        }
        coverImage.setImageBitmap(bitmap);
        coverSet = true;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }
}
