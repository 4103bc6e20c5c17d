/*
 * Lists the results the user has submitted to orders and lets them open their earnings or turn a
 * result into a package of their own. onCreate reads the optional vpId extra, builds the list and
 * asks the repository for the results; the load callback fills the adapter and the empty-state
 * views. The row listener uses the same repository to load a result's voice lines before it opens
 * the self-made editor with them.
 */
package com.mivivel.business.dub.customized.wantaccept.personalresult;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.dub.benefit.DubBenefitActivity;
import com.mivivel.business.dub.selfmade.madevp.SelfMadeActivity;
import com.mivivel.voice.R;

import java.util.List;

import app.order.accept.personal.PersonalResultAdapter;
import app.order.accept.personal.PersonalResultItem;
import dub.order.customized.CustomizedOrderRepo;

/**
 * The results I submitted to orders (extra "vpId" narrows them to one order): status, earnings,
 * and turning an agreed result into my own package.
 */
public class PersonalResultActivity extends BaseActivity {

    /**
     * getPersonalResults and getMadeVoices are read only inside the callbacks of their matching
     * load calls.
     */
    private CustomizedOrderRepo presenter;
    private PersonalResultAdapter adapter;

    private final PersonalResultAdapter.PersonalResultListener resultListener = new PersonalResultAdapter.PersonalResultListener() {
        @Override
        public void onBenefitClick() {
            startActivity(new Intent(PersonalResultActivity.this, DubBenefitActivity.class));
        }

        @Override
        public void onUploadClick(int pos) {
            PersonalResultItem item = adapter.getItem(pos);
            // Loads the lines by the result's id and the signed-in user's id; if the user id
            // string does not parse as an int, parseInt throws NumberFormatException.
            presenter.loadVoiceDetails(item.id, Integer.parseInt(AccountManager.getUserId()), () -> {
                // If no lines were loaded, nothing opens.
                if (presenter.getMadeVoices() == null) {
                    return;
                }
                Intent intent = new Intent(PersonalResultActivity.this, SelfMadeActivity.class);
                intent.putExtra("exitType", SelfMadeActivity.EXIT_RESULT);
                // The lines travel to the editor as one fastjson string under "items", together
                // with exitType EXIT_RESULT.
                intent.putExtra("items", JSON.toJSONString(presenter.getMadeVoices()));
                startActivity(intent);
            });
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_result);
        setLeftButton(R.drawable.nav_back);
        setTopBackground(R.color.colorBlack);
        setTopTitle(R.string.want_accept_upload_result);

        presenter = new CustomizedOrderRepo();
        RecyclerView rvResult = findViewById(R.id.rv_personal_result);
        rvResult.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PersonalResultAdapter(this);
        adapter.setListener(resultListener);
        rvResult.setAdapter(adapter);

        Bundle bundle = getIntent().getExtras();
        // With no extras vpId is 0, and getInt also returns 0 when the key is missing; the results
        // are then loaded with 0.
        int vpId = bundle == null ? 0 : bundle.getInt("vpId");
        presenter.loadPersonalResults(vpId, () -> {
            List<PersonalResultItem> items = presenter.getPersonalResults();
            boolean empty = items == null || items.isEmpty();
            findViewById(R.id.iv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_new_null).setVisibility(empty ? View.VISIBLE : View.GONE);
            adapter.setItems(items);
        });
    }

    @Override
    public void onLeftClick(View v) {
        finish();
    }
}
