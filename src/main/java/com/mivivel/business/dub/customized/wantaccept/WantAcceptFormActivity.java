/*
 * Lets the user accept one order: it shows the order's name and image, a list of voice entries to
 * record, a favorite toggle and a submit button. The order arrives as JSON under "item", and its
 * vpId drives the voice load and the favorite lookup. Each entry is recorded in DubEffectActivity
 * through startActivityForResult, and the returned file path is written back into that adapter
 * row. Submitting runs a chain: submitApplyOrder, then uploadAttributeCallback, then
 * uploadResourceFile, then uploadFileCallback, which closes the screen.
 */
package com.mivivel.business.dub.customized.wantaccept;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.DubEffectActivity;
import com.mivivel.business.dub.DubOrderItem;
import com.mivivel.business.dub.DubResourceItem;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import app.dialog.LoadingDialog;
import com.mivivel.business.dub.DubManager;
import dub.order.customized.CustomizedOrderRepo;
import dub.order.customized.CustomizedOrderRepo.OrderListener;
import app.order.accept.AcceptOrderAdapter;
import app.order.accept.AcceptOrderAdapter.AcceptOrderListener;
import app.service.ClickUtils;
import app.service.EventReporter;
import app.service.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class WantAcceptFormActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that onActivityResult matches to recognize a recording result.
     */
    public static final int WANT_ACCEPT_RECORD = 1356;
    private CustomizedOrderRepo presenter;
    private DubOrderItem orderItem;
    private TextView tvName, tvSubmit;
    private ImageView ivPic;
    private RecyclerView rvAccept;
    private AcceptOrderAdapter adapter;
    private boolean isFavorite;
    /**
     * Holds -1 when the order is not saved as a favorite; otherwise it holds the saved serial,
     * which is also copied onto orderItem.
     */
    private int favoriteSerial;
    private AudioPlayer player;
    private LoadingDialog loadingDialog;

    /**
     * When the repo reports the order completed, a saved favorite is removed before closing, so
     * the finished order no longer shows in the favorites tab.
     */
    private OrderListener presenterListener = new OrderListener() {
        @Override
        public void onOrderCompleted() {
            if (isFavorite) {
                presenter.deleteOrder(orderItem);
            }
            finish();
        }
    };

    /**
     * Fills the list from loadCustomizedVoices. A null result leaves the adapter empty, and
     * confirmForm then rejects submission.
     */
    private OnUpdateDataCallback detailCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            ArrayList<MadeVoiceItem> voiceItems = (ArrayList<MadeVoiceItem>) presenter.getVoiceItems();
            if(voiceItems != null) {
                adapter.setDataList(voiceItems);
            }
        }
    };

    /**
     * Second step of submission. Without a first resource item it only dismisses the dialog and
     * stops, leaving the screen open. Otherwise it uploads one file under that resource id and
     * this order's vpId.
     */
    private OnUpdateDataCallback uploadAttributeCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            DubResourceItem.ResourceItem resourceItem = presenter.getResourceItem(0);
            if (resourceItem == null || adapter == null) {
                loadingDialog.dismiss();
                return;
            }

            // Only the first voice entry's sourceUrl is uploaded in this step.
            presenter.uploadResourceFile(resourceItem.id, orderItem.vpId, 2,
                    adapter.getItem(0).sourceUrl, uploadFileCallback);
        }
    };

    /**
     * Final step: closes the screen, dismisses the loading dialog and shows the success toast.
     */
    private OnUpdateDataCallback uploadFileCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            finish();
            loadingDialog.dismiss();
            ToastHelper.showToast(StringUtils.getString(R.string.toast_upload_success));
        }
    };

    /**
     * onRecord passes the row index to DubEffectActivity and receives it back in onActivityResult,
     * which uses it to find the row to update. onListen stops any current playback before playing
     * the tapped entry.
     */
    private AcceptOrderListener wantAcceptListener = new AcceptOrderListener() {
        @Override
        public void onRecord(int index) {
            EventReporter.reportEventWithUmeng("2025001", "点击单条语音录制");

            Intent intent = new Intent(WantAcceptFormActivity.this, DubEffectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("index", index);
            bundle.putBoolean("isSelfMade", false);
            intent.putExtras(bundle);
            WantAcceptFormActivity.this.startActivityForResult(intent, WANT_ACCEPT_RECORD);
        }

        @Override
        public void onListen(int index) {
            player.stop();
            MadeVoiceItem item = adapter.getItem(index);
            player.play(item.sourceUrl);
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_want_accept_form);

        setLeftButton(R.drawable.nav_back);
        setTopTitle(R.string.want_accept);
        setTopBackground(R.color.colorBlack);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderItem = GsonUtils.fromJson(bundle.getString("item"), DubOrderItem.class);
        }

        tvName = findViewById(R.id.tv_want_accept_vp_name);
        ivPic = findViewById(R.id.iv_want_accept_vp_pic);
        rvAccept = findViewById(R.id.rv_want_accept);
        tvSubmit = (TextView) findViewById(R.id.tv_want_accept_submit);

        player = new AudioPlayer();
        this.presenter = new CustomizedOrderRepo();
        // The assignment inside the condition stores the lookup result; -1 means the order is not
        // a favorite.
        if ((favoriteSerial = presenter.getSerialByVpId(orderItem.vpId)) == -1) {
            setRightButton(R.drawable.ic_order_yet_favorite);
            isFavorite = false;
        } else {
            setRightButton(R.drawable.ic_order_already_favorite);
            // orderItem, which deleteOrder later receives, now carries the saved serial.
            orderItem.serial = this.favoriteSerial;
            isFavorite = true;
        }

        tvName.setText(orderItem.orderIxriLio);
        Glide.with(this).load(orderItem.orderImgUrl).into(ivPic);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvAccept.setLayoutManager(linearLayoutManager);
        adapter = new AcceptOrderAdapter(this);
        adapter.setWantAcceptListener(wantAcceptListener);
        rvAccept.setAdapter(adapter);
        // Only the submit button is registered here, and onClick also checks the view id.
        tvSubmit.setOnClickListener(this::onClick);

        this.presenter.loadCustomizedVoices(orderItem.vpId, detailCallback);
        this.presenter.setListener(presenterListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only returned data with extras is used; the result code is not checked.
        if(requestCode == WANT_ACCEPT_RECORD && data != null) {
            Bundle bundle = data.getExtras();
            if(bundle != null) {
                String outputPath = bundle.getString("url");
                int index = bundle.getInt("index");
                updateItem(outputPath, index);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 所有条目都已录制（不再是占位地址）才可提交
    private boolean confirmForm() {
        if(this.adapter == null) {
            return false;
        }

        // An adapter with no entries counts as an incomplete form.
        List<MadeVoiceItem> items = this.adapter.getItems();
        if(items.isEmpty()) {
            return false;
        }
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).sourceUrl.equals("https://ixrilio.example/funnyvoice")) {
                return false;
            }
        }

        return true;
    }


    /**
     * Writes a finished recording into the row at index. An empty time string from DubManager
     * leaves the row unchanged. fileSize comes from the file name before its extension; for
     * example, "48213.aac" gives 48213.
     */
    private void updateItem(String outputPath, int index) {
        if(this.adapter == null) {
            return;
        }
        String time = DubManager.getInstance().getVoiceTime(this, outputPath);
        int times = DubManager.getInstance().getVoiceDuration(this, outputPath);
        String fileName = FileUtils.getFileName(outputPath);
        if (time.equals("")) {
            return;
        }
        MadeVoiceItem item = this.adapter.getItem(index);
        item.sourceUrl = outputPath;
        item.playTime = time;
        item.times = times;
        item.fileSize = Integer.parseInt(fileName.substring(0, fileName.lastIndexOf(".")));
        // Refreshes all rows so the changed entry shows its new play time.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onRightClick(View v) {
        // Toggles the favorite: deleting or saving it, then changing the icon and flag right away
        // so the next tap reverses the action.
        if(this.presenter != null && this.orderItem != null) {
            if(isFavorite) {
                this.presenter.deleteOrder(orderItem);
                setRightButton(R.drawable.ic_order_yet_favorite);
                isFavorite = false;
                EventReporter.reportEventWithUmeng("2025003", "点击取消收藏");
            } else {
                this.presenter.saveOrderToPrefs(orderItem);
                setRightButton(R.drawable.ic_order_already_favorite);
                isFavorite = true;
                EventReporter.reportEventWithUmeng("2025002", "点击收藏");
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(v == null || this.presenter == null || this.orderItem == null || this.adapter == null) {
            return;
        }

        // Repeated taps within ClickUtils' window are dropped so one submission is not sent twice.
        if(ClickUtils.isRapidClick()) {
            return;
        }

        if(v.getId() == R.id.tv_want_accept_submit) {
            // The loading dialog is created and shown only when every entry is recorded; it is
            // dismissed by uploadAttributeCallback or uploadFileCallback. The analytics event
            // below is reported on every submit tap, whether or not the form passes.
            if(this.confirmForm()) {
                this.loadingDialog = new LoadingDialog(this);
                this.loadingDialog.show();
                this.presenter.submitApplyOrder(orderItem.vpId, adapter.getItems(), this.uploadAttributeCallback);
            } else {
                ToastHelper.showToast(StringUtils.getString(R.string.toast_form_no_total));
            }
            EventReporter.reportEventWithUmeng("2025004", "点击立即提交");
        }
    }

    @Override
    public void onDestroy() {
        // Releases the audio player when the screen is destroyed.
        player.release();
        super.onDestroy();
    }
}
