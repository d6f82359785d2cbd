/*
 * Starts a WeChat payment from JSON passed in the launching intent and reports the outcome to the
 * caller. onCreate parses the "payInfo" extra into a PrepayResult. It builds a PayReq from those
 * values plus fixed app, partner and package strings, then sends it through the IWXAPI shared by
 * ReaderApplication. WeChat's reply reaches onResp through handleIntent, called in onCreate or
 * onNewIntent.
 */
package com.evrotia.bookv4.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.BaseActivity;

import java.lang.reflect.Type;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.PrepayResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/***
 * 
 * 微信支付回调结果
 * 
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private IWXAPI wxApi;
	public static int REQUEST_CODE = 110119;
	private Gson gson = new GsonBuilder().create();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		wxApi = ReaderApplication.getWxApi();
		// The handler must be registered before sending, so a reply delivered on this intent still
		// reaches onResp.
		wxApi.handleIntent(getIntent(), this);
		String objectData = getIntent().getStringExtra("payInfo");
		sendPayRequest(objectData);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps later getIntent calls in step with the newest intent.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	/** 发起微信支付 */
	private void sendPayRequest(String objectData) {
		if (objectData == null)
			return;
		try {
			PayReq request = new PayReq();
			Type type = new TypeToken<PrepayResult>() {
			}.getType();
			PrepayResult info = (PrepayResult) gson.fromJson(objectData, type);
			if (wxApi != null) {
				request.appId = "YOUR_WECHAT_APP_ID";
				request.partnerId = "YOUR_WECHAT_PARTNER_ID";
				request.packageValue = "Sign=WXPay";
				request.sign = info.clientReqSign;
				request.nonceStr = info.nonce_str;
				request.prepayId = info.prepay_id;
				request.timeStamp = info.timestamp;
				wxApi.sendReq(request);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// 5: pay response
		if (resp.getType() == 5) {
			// Code 0 sets RESULT_OK and -2 sets RESULT_CANCELED. Code -1 and unknown codes leave
			// the result unset. Every pay response finishes the activity.
			switch (resp.errCode) {
			case 0:
				showToast("支付成功");
				setResult(Activity.RESULT_OK);
				break;
			case -1:
				showToast("网络错误");
				break;
			case -2:
				showToast("支付失败");
				setResult(Activity.RESULT_CANCELED);
				break;
			default:
				break;
			}
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {}

}
