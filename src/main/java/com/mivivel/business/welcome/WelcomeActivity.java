/*
 * Shows the welcome pages in a ViewPager fed by WelcomePagerAdapter, then opens either the main
 * screen or the payment screen. The start button on the last page reaches onGuideFinish, which
 * picks the target activity from the mode configuration and the user's paid flag, then closes the
 * welcome screen.
 */
package com.mivivel.business.welcome;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.mivivel.base.BaseActivity;
import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.veldeLin.VeldeLinActivity;
import com.mivivel.data.ConfigInfo;
import com.mivivel.voice.R;

import java.util.Arrays;

import app.service.CacheUtil;

/**
 * 欢迎页界面
 */
public class WelcomeActivity extends BaseActivity implements WelcomePagerAdapter.OnGuideFinishListener
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        WelcomePagerAdapter adapter = new WelcomePagerAdapter(Arrays.asList(R.drawable.welcome_page_01,
                R.drawable.welcome_page_02, R.drawable.welcome_page_03), this);
        adapter.setListener(this);
        ViewPager pager = findViewById(R.id.vp_welcome);
        pager.setAdapter(adapter);
    }

    @Override
    public void onGuideFinish()
    {
        Intent intent;
        // In MODE_VIP_AND_AD only a paid user reaches MainActivity. In every other mode
        // the user reaches MainActivity unless free mode is on and they have not paid; for
        // example, free mode with an unpaid user goes to VeldeLinActivity.
        switch (ConfigInfo.getInstance().getAppMode())
        {
            case MODE_VIP_AND_AD:
                if (AccountManager.isVip())
                    intent = new Intent(this, MainActivity.class);
                else
                    intent = new Intent(this, VeldeLinActivity.class);
                break;
            default:
                if (!CacheUtil.isFreeAheadShowChanged() || AccountManager.isVip())
                    intent = new Intent(this, MainActivity.class);
                else
                    intent = new Intent(this, VeldeLinActivity.class);
                break;
        }
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so pressing Back from
        // the next screen does not return here.
        finish();
    }
}
