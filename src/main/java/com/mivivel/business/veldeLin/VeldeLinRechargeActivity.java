package com.mivivel.business.veldeLin;

import android.app.Activity;
import android.content.Intent;

import com.mivivel.business.main.MainActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipActivity;

import app.core.business.account.AccountHelper;

public class VeldeLinRechargeActivity extends PurchaseVipActivity {
  @Override
  public void updateUserInfo() {
    super.updateUserInfo();

    // If user is login, go to main activity.
    if (AccountHelper.isLoggedIn()) {
      Intent intent = new Intent(this, MainActivity.class);
      startActivity(intent);

      setResult(Activity.RESULT_OK, new Intent());
      finish();
    }
  }
}
