/*
 * Receives WeChat pay results when the WeChat app returns to this app, shows a success or failure
 * toast, and notifies the publishing screen that started the payment. That screen is chosen by the
 * "wherePay" field of the JSON carried in the response's extData. It is reached through static
 * activity references that are checked for null. Success also reports two analytics events and
 * dismisses the payment screen, while failure stores the error code in default shared preferences.
 */
package com.mivivel.voice.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.ToastUtils;
import com.mivivel.business.dub.customized.wantcustoized.PublishCustomizedActivity;
import com.mivivel.business.dub.customized.wantcustoized.PublishSuccessActivity;
import com.mivivel.business.dub.customized.wantcustoized.WantCustomizedActivity;
import com.mivivel.business.mine.purchasevip.PurchaseVipItem;
import com.mivivel.business.payment.PaymentActivity;
import com.mivivel.voice.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.service.EventReporter;
import app.service.ToastHelper;
import app.service.WeChatHelper;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
	
    /**
     * Created in onCreate and reused by onNewIntent to route each incoming intent to onReq or
     * onResp.
     */
    public IWXAPI wxApi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		wxApi = WXAPIFactory.createWXAPI(this, WeChatHelper.getAppId());
        wxApi.handleIntent(getIntent(), this);
    }
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in line with the latest result when an already running instance receives
		// a new intent.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.w("TAG", "onPayFinish, errCode = " + resp.errCode);
		// When parseObject gives null for extData, wherePay stays null and no publishing screen is
		// notified.
		PayResp payResp =  (PayResp)resp;
		JSONObject json = JSON.parseObject(payResp.extData);
		String wherePay = json == null ? null : json.getString("wherePay");
		// 5: WeChat pay response
		if (resp.getType() == 5) {
			// errCode 0 means success; the publishing screens then receive 2 through
			// wxPayCallback, and 3 for any other code.
			if(resp.errCode == 0){
				ToastHelper.showToastRes(R.string.payment_success);
				try{
					PurchaseVipItem itemOfVip = JSON.parseObject(payResp.extData, PurchaseVipItem.class);
				}catch (Throwable t){}

				if(null != wherePay){
					if(wherePay.equals("wantPublish") && WantCustomizedActivity.activity != null){
						WantCustomizedActivity.activity.wxPayCallback(2);
					}
					else if(wherePay.equals("wantFormPublish") && PublishCustomizedActivity.activity != null){
						PublishCustomizedActivity.activity.wxPayCallback(2);
					}
					else if(wherePay.equals("wantContinuePay") && PublishSuccessActivity.activity != null){
						PublishSuccessActivity.activity.wxPayCallback(2);
					}
				}

				// Both reports use the same event id and label for a completed payment.
				EventReporter.reportEventWithUmeng("1001004", "用户支付成功");
				EventReporter.reportAdEvent("1001004", "用户支付成功", null);
				finish();
				if(PaymentActivity.activity != null){
					PaymentActivity.activity.dismiss();
				}
			}
			else{
				// Keeps only the latest failing code under "wepay_result_code", overwriting
				// earlier ones; apply writes it asynchronously.
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(WXPayEntryActivity.this).edit();
				editor.putInt("wepay_result_code", resp.errCode);
				editor.apply();

				ToastUtils.showShort(R.string.payment_failed);

				if(null != wherePay){
					if(wherePay.equals("wantPublish") && WantCustomizedActivity.activity != null){
						WantCustomizedActivity.activity.wxPayCallback(3);
					}
					else if(wherePay.equals("wantFormPublish") && PublishCustomizedActivity.activity != null){
						PublishCustomizedActivity.activity.wxPayCallback(3);
					}
					else if(wherePay.equals("wantContinuePay") && PublishSuccessActivity.activity != null){
						PublishSuccessActivity.activity.wxPayCallback(3);
					}
				}
			}
			// Closes this result screen after every pay response, whatever its errCode.
			finish();
		}
	}
}
