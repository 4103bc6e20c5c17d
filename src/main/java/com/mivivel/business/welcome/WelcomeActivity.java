/*
 * Shows three welcome pages one after another, then opens either the main screen or the payment
 * screen. onCreate looks up the three page layouts once and stores them in fields that onClick
 * shares. Each next button hides the current page and reveals the following one. The start button
 * picks the target activity from the mode configuration and the user's paid flag, then closes the
 * welcome screen.
 */
package com.mivivel.voice.business.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import c.f.a.p.a;
import common.platform.core.data.user.UserSession;
import common.platform.core.mode.ModeConfig;
import common.platform.core.util.AppConfig;

import com.mivivel.voice.R;
import com.mivivel.voice.base.BaseActivity;
import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.veldeLin.VeldeLinActivity;

/**
 * 欢迎页界面
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
    public RelativeLayout page1Layout;
    public RelativeLayout page2Layout;
    public RelativeLayout page3Layout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welcome);

        page1Layout = findViewById(R.id.rl_welcome_01);
        page2Layout = findViewById(R.id.rl_welcome_02);
        page3Layout = findViewById(R.id.rl_welcome_03);
        // One local variable is reused to attach this activity as the click listener of all three
        // buttons, so every tap lands in onClick below.
        ImageButton n = findViewById(R.id.ib_next_01);
        n.setOnClickListener(this);
        n = findViewById(R.id.ib_next_02);
        n.setOnClickListener(this);
        n = findViewById(R.id.ib_start);
        n.setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        a.a(view);
        Intent intent;
        switch (view.getId())
        {
            case R.id.ib_next_01:
                page1Layout.setVisibility(View.GONE);
                page2Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.ib_next_02:
                page2Layout.setVisibility(View.GONE);
                page3Layout.setVisibility(View.VISIBLE);
                break;

            case R.id.ib_start:
                // In MODE_VIP_AND_AD only a paid user reaches MainActivity. In every other mode
                // the user reaches MainActivity unless free mode is on and they have not paid; for
                // example, free mode with an unpaid user goes to VeldeLinActivity.
                switch (ModeConfig.getInstance().getMode())
                {
                    case MODE_VIP_AND_AD:
                        if (UserSession.isPaid())
                            intent = new Intent(this, MainActivity.class);
                        else
                            intent = new Intent(this, VeldeLinActivity.class);
                        break;
                    default:
                        if (!AppConfig.isFreeMode() || UserSession.isPaid())
                            intent = new Intent(this, MainActivity.class);
                        else
                            intent = new Intent(this, VeldeLinActivity.class);
                        break;
                }
                startActivity(intent);
                // Finishing removes the welcome screen from the back stack, so pressing Back from
                // the next screen does not return here.
                finish();
                break;
        }
    }
}
