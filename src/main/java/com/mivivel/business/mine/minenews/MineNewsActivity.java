/*
 * Shows the user's notices in a list, with an empty-state text. onCreate sets up the list first
 * and then asks the presenter for the notices; its callback adds them to the adapter and shows the
 * empty text when the adapter holds none.
 */
package com.mivivel.business.mine.minenews;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivel.base.BaseActivity;
import com.mivivel.voice.R;

/**
 * 我的消息: the notices of /voice/notice, newest first.
 */
public class MineNewsActivity extends BaseActivity {
    private MineNewsPresenter presenter;
    private MineNewsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_news);
        setLeftButton(R.drawable.payment_back);
        setTopBackground(R.color.colorWhite);
        setTopTitleTextColor(R.color.black);
        setTopTitle(R.string.mine_news_title);

        RecyclerView rvNews = findViewById(R.id.rv_mine_news);
        rvNews.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MineNewsAdapter(this);
        rvNews.setAdapter(adapter);
        View empty = findViewById(R.id.tv_mine_news_empty);

        presenter = new MineNewsPresenter();
        presenter.requestMineNews(() -> {
            // A null result leaves the adapter as it was, which is why the check below uses the
            // adapter's count and not the result.
            if (presenter.getNewsItems() != null) {
                adapter.setItems(presenter.getNewsItems());
            }
            empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        });
    }

    @Override
    public void onLeftClick(View view) {
        // Back closes this screen with dismiss rather than finish.
        dismiss();
    }
}
