/*
 * A purchase page for the paywall: after the parent refreshes VIP state and the user is now VIP,
 * it opens MainActivity, returns RESULT_OK to VeldeLinActivity and closes.
 */
package com.mivivel.voice.business.veldeLin;

import android.app.Activity;
import android.content.Intent;

import app.voice.core.business.user.UserSession;

import com.mivivel.voice.business.main.MainActivity;
import com.mivivel.voice.business.mine.purchasevip.PurchaseVipActivity;

public class VeldeLinRechargeActivity extends PurchaseVipActivity {
    @Override
    public void updateVipState() {
        super.updateVipState();
        if (UserSession.isVip()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            Intent intentFinish = new Intent();
            // VeldeLinActivity finishes itself when it receives this result for request code 1.
            setResult(Activity.RESULT_OK, intentFinish);
            finish();
        }
    }
}
