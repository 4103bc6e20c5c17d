/*
 * Shows the membership page: the user's id, name and expiry, a grid of purchasable plans from
 * VipRepository, and two fixed lists of perks and testimonials. Plans arrive asynchronously, and
 * optionAdapter and the grid's click listener exist only after that callback runs, so the purchase
 * button must handle a null adapter. Choosing a plan updates the price label, and the purchase
 * button passes the chosen plan's fields to PaymentActivity. User info is requested on create and
 * again on every resume, and each response re-runs updateVipState.
 */
package com.mivivel.voice.business.mine.purchasevip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import c.d.a.a.a0;
import c.p.a.b.a.UserSession;
import c.p.a.b.i.f.IntroduceAdapter;
import c.p.a.b.i.f.IntroduceItem;
import c.p.a.b.i.f.SayAdapter;
import c.p.a.b.i.f.SayItem;
import c.p.a.b.i.f.VipOptionAdapter;
import c.p.a.b.i.f.VipRepository;
import c.p.a.g.DensityUtils;
import c.p.a.h.StatsReporter;
import c.p.a.h.ToastUtil;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.payment.PaymentActivity;

import java.util.ArrayList;

/**
 * 购买会员
 *
 */
public class PurchaseVipActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    public TextView idText; // 用户id
    public TextView nameText; // 用户名
    public TextView expireDateText; // 会员过期时间
    public TextView priceShow;

    public GridView optionGrid; // 会员选项列表
    public ImageButton purchaseButton; //购买按钮
    public ImageView noVipIcon;

    public RecyclerView introduceList; // 会员特权
    public IntroduceAdapter introduceAdapter;

    public RecyclerView sayList; // 大家爱说
    public SayAdapter sayAdapter;

    public VipOptionAdapter optionAdapter;
    public VipRepository vipRepository;
    /**
     * Filled from the repository in the plan callback; it is null until that request completes.
     */
    public ArrayList<PurchaseVipItem> vipItems;

    /**
     * Fixed perk tiles, each a drawable paired with a string resource, built when the activity is
     * constructed and shown three per row by initViews.
     */
    public ArrayList<IntroduceItem> introduceItems =
            new ArrayList<IntroduceItem>() {
                {
                    add(new IntroduceItem(R.drawable.purchase_no_ad,
                            a0.a(R.string.item_introduce_title_0)));
                    add(new IntroduceItem(R.drawable.purchase_vip_game,
                            a0.a(R.string.item_introduce_title_5)));
                    add(new IntroduceItem(R.drawable.purchase_voice_package,
                            a0.a(R.string.item_introduce_title_1)));
                }
            };

    /**
     * Fixed testimonial entries, each an avatar drawable paired with a text resource.
     */
    public ArrayList<SayItem> sayItems =
            new ArrayList<SayItem>() {
                {
                    add(new SayItem(R.drawable.ic_vip_say_avatar_01,
                            a0.a(R.string.item_say_content_0)));
                    add(new SayItem(R.drawable.ic_vip_say_avatar_02,
                            a0.a(R.string.item_say_content_1)));
                    add(new SayItem(R.drawable.ic_vip_say_avatar_03,
                            a0.a(R.string.item_say_content_2)));
                }
            };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_vip);
        setNavigationIcon(R.drawable.nav_back);
        setTitle("超级会员");
        setStatusBarColor(R.color.bgPurchase);

        initViews();
        vipRepository = new VipRepository();
        // The callback expects at least one plan: it preselects index 0 and shows that plan's
        // symbol followed by its price, e.g. "¥" and "30" give "¥30".
        vipRepository.requestPurchaseVipItems(
                () -> {
                    vipItems = vipRepository.getVipItems();
                    optionAdapter = new VipOptionAdapter(vipItems, R.layout.item_vip_option);
                    optionAdapter.selectItem(0);
                    setPriceText(vipItems.get(0).getSymbol() + vipItems.get(0).getPrice());
                    optionGrid.setAdapter(optionAdapter);
                    // The click listener is attached only here, so taps on the grid before the
                    // data arrives do nothing.
                    optionGrid.setOnItemClickListener(this);
                });
        // On first start onResume follows right away, so user info is requested twice.
        vipRepository.requestUserInfo(this::updateVipState);
    }

    @Override
    public void onResume() {
        super.onResume();
        vipRepository.requestUserInfo(this::updateVipState);
    }
    public void initViews() {
        idText = findViewById(R.id.tv_vip_Id);
        nameText = findViewById(R.id.tv_vip_name);
        expireDateText = findViewById(R.id.tv_vip_expire_date);
        TextView currentPriceText = findViewById(R.id.tv_vip_price);
        priceShow = findViewById(R.id.tv_price_show);
        purchaseButton = findViewById(R.id.ib_purchase_now);
        purchaseButton.setOnClickListener(this);
        optionGrid = findViewById(R.id.gv_vip_option);
        // Both labels are filled from the cached UserSession when the views are built, not from
        // the request made in onCreate.
        idText.setText(
                String.format(DensityUtils.getString(R.string.mine_user_info_id), UserSession.getUserId()));
        nameText.setText(
                String.format(
                        a0.a(R.string.mine_user_info_name), UserSession.getUserName()));
        // 特权列表
        introduceList = findViewById(R.id.rv_introduce);
        RecyclerView.LayoutManager manager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        introduceList.setLayoutManager(manager);
        introduceAdapter = new IntroduceAdapter(this);
        introduceAdapter.setItems(introduceItems);
        introduceList.setAdapter(introduceAdapter);
        // Leaves scrolling to the enclosing layout instead of this list.
        introduceList.setNestedScrollingEnabled(false);

        // 大家爱说
        sayList = findViewById(R.id.rv_say);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        sayList.setLayoutManager(layoutManager);
        sayAdapter = new SayAdapter(this);
        sayAdapter.setItems(sayItems);
        sayList.setAdapter(sayAdapter);

        // Shows the cached membership state at once, before the user info request returns.
        updateVipState();
    }

    public void setPriceText(String price) {
        priceShow.setText(price);
    }

    public void updateVipState() {
        // Members see their expiry date; for other users the label is hidden.
        if (UserSession.isVip()) {
            expireDateText.setVisibility(View.VISIBLE);
            expireDateText.setText(
                    String.format(a0.a(R.string.vip_expiration_recharged),
                            UserSession.getExpireDate()));
        } else {
            expireDateText.setVisibility(View.GONE);
        }
        // The icon is looked up on every call, and its background changes only for members.
        noVipIcon = findViewById(R.id.iv_no_vip_icon);
        if (UserSession.isVip()) {
            noVipIcon.setBackgroundResource(R.drawable.mine_vip);
        }
    }

    @Override
    public void onNavigationClick(View v) {
        super.onNavigationClick(v);
        finishPage();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        c.f.a.p.a.a(parent, view, position, id);
        PurchaseVipItem item = optionAdapter.getItem(position);
        StatsReporter.report("2010003","点击套餐次数");
        // Tapping the plan that is already selected changes nothing; any other plan becomes
        // selected and its price is shown.
        if (!item.selected) {
            optionAdapter.selectItem(position);
            setPriceText(item.getSymbol() + item.getPrice());
        }
    }

    @Override
    public void onClick(View v) {
        c.f.a.p.a.a(v);
        if (v.getId() == R.id.ib_purchase_now) {
            // A null adapter means the plan request has not completed, and the user is shown a
            // network message.
            if (null == optionAdapter) {
                ToastUtil.show("您当前网络状况不好，请稍后再试");
                return;
            }
            // Finds the plan in the repository by the adapter's selected id, then passes its name,
            // price, unit, symbol and id to PaymentActivity as extras.
            PurchaseVipItem item = vipRepository.findItem(optionAdapter.getSelectedId());
            Intent intent = new Intent(this, PaymentActivity.class);
            Bundle bundle = new Bundle();// 创建Bundle对象
            bundle.putString("name", item.getName());// 装入数据
            bundle.putString("price", item.getPrice());
            bundle.putString("unit", item.getUnit());
            bundle.putString("symbol", item.getSymbol());
            bundle.putInt("id", item.getId());
            intent.putExtras(bundle);
            startActivity(intent);
            StatsReporter.report("2010004","会员页点击立即购买");
        }
    }
}
