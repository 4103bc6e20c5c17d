/*
 * Reuses the VIP purchase page for the offer flow: after the base class refreshes user info, a VIP
 * is sent to MainActivity and the page closes with RESULT_OK, which makes VeldeLinActivity finish
 * too.
 */
package com.mivivel.business.veldeLin;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.business.account.AccountManager;
import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;

public class VeldeLinRechargeActivity extends PurchaseVipActivity {
  @Override
  public void updateUserInfo() {
    super.updateUserInfo();

    // If the user is VIP, go to main activity.
    if (AccountManager.isVip()) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);

      setResult(Activity.RESULT_OK, new Intent());
      finish();
    }
  }
}
