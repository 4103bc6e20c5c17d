/*
 * Shows the applicants of one order and their recorded lines. onCreate reads vpId, creates the
 * repository and the player, and wires two lists: applicants in one, and the chosen applicant's
 * lines in the other. It then loads the applicants. Agreeing or rejecting sends the new status and
 * then reloads the applicants through listCallback. Trying an applicant loads their lines into the
 * lower list, where a tap plays the line's source url. Downloading loads the same lines and stores
 * them as an agreed order.
 */
package com.mivivel.business.dub.customized.wantcustoized;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseActivity;
import com.mivivel.base.BasePresenter.OnUpdateDataCallback;
import com.mivivel.business.audio.AudioPlayer;
import com.mivivel.business.dub.MadeVoiceItem;
import com.mivivel.voice.R;

import java.util.List;

import app.order.detail.ApplyOrderAdapter;
import app.order.detail.OrderDetailAdapter;
import app.service.ToastHelper;
import dub.order.customized.CustomizedOrderRepo;
import ixrilio.list.FavoriteStore;

/**
 * Applicants of one of my orders (extra "vpId"): listen to their lines, agree or reject, and keep
 * an agreed order's lines for the float window.
 */
public class ApplyOrderListActivity extends BaseActivity {

    /**
     * Status values sent with updateOrderStatus; 1 and 2 match the agreed and rejected codes of
     * ApplyOrderItem.status.
     */
    private static final int STATUS_AGREE = 1;
    private static final int STATUS_REJECT = 2;

    private CustomizedOrderRepo presenter;
    private ApplyOrderAdapter adapter;
    private OrderDetailAdapter detailAdapter;
    private AudioPlayer audioPlayer;
    private int vpId;

    /**
     * Both the first load and every reload after a status change go through this callback, so the
     * empty views and the list follow the latest applicant list.
     */
    private final OnUpdateDataCallback listCallback = new OnUpdateDataCallback() {
        @Override
        public void onFinish() {
            List<ApplyOrderItem> items = presenter.getApplyOrderList();
            boolean empty = items == null || items.isEmpty();
            findViewById(R.id.iv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
            adapter.setItems(items);
        }
    };

    private final ApplyOrderAdapter.ApplyOrderListener applyListener = new ApplyOrderAdapter.ApplyOrderListener() {
        @Override
        public void onReject(int pos) {
            // The applicant is chosen by the userId of the row at pos, and the list is reloaded
            // only after the status update calls back.
            presenter.updateOrderStatus(vpId, adapter.getItem(pos).userId, STATUS_REJECT, () -> presenter.loadApplyOrders(vpId, listCallback));
        }

        @Override
        public void onAgree(int pos) {
            presenter.updateOrderStatus(vpId, adapter.getItem(pos).userId, STATUS_AGREE, () -> presenter.loadApplyOrders(vpId, listCallback));
        }

        @Override
        public void onTry(ApplyOrderItem item) {
            // Fills the lower list with this applicant's lines so they can be played.
            presenter.loadVoiceDetails(vpId, item.userId, () -> detailAdapter.setItems(presenter.getMadeVoices()));
        }

        @Override
        public void onDownload(ApplyOrderItem item) {
            presenter.loadVoiceDetails(vpId, item.userId, () -> {
                // Builds a new item from the applicant's id, userId and title plus the lines just
                // loaded; the row's own voiceItems are not used.
                ApplyOrderItem agreed = new ApplyOrderItem(item.id, item.userId, item.orderVpName, presenter.getMadeVoices());
                // The order is stored only when the store does not already report it as agreed,
                // and the success toast shows in both cases.
                if (!FavoriteStore.isAgreedOrder(agreed)) {
                    FavoriteStore.addAgreedOrder(agreed);
                }
                ToastHelper.showToastRes(R.string.toast_download_success);
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_order_list);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.apply_order_list_title);

        Bundle bundle = getIntent().getExtras();
        vpId = bundle == null ? 0 : bundle.getInt("vpId");
        presenter = new CustomizedOrderRepo();
        audioPlayer = new AudioPlayer();

        RecyclerView rvApply = findViewById(R.id.rv_apply_order_list);
        rvApply.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ApplyOrderAdapter(this);
        adapter.setListener(applyListener);
        rvApply.setAdapter(adapter);

        RecyclerView rvDetail = findViewById(R.id.rv_apply_order_voices);
        rvDetail.setLayoutManager(new LinearLayoutManager(this));
        detailAdapter = new OrderDetailAdapter(this);
        detailAdapter.setListener(pos -> {
            MadeVoiceItem voice = detailAdapter.getItem(pos);
            audioPlayer.play(voice.sourceUrl);
        });
        rvDetail.setAdapter(detailAdapter);

        presenter.loadApplyOrders(vpId, listCallback);
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }

    @Override
    public void onDestroy() {
        // The player is released before the superclass teardown, so playback ends with the screen.
        audioPlayer.release();
        super.onDestroy();
    }
}
