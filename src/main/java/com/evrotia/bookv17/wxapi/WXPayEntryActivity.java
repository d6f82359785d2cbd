package com.evrotia.bookv17.wxapi;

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
import unnamed.PayOrderBean;
import unnamed.WxApi;
import unnamed.WxApiEventHandler;
import unnamed.WxBaseReq;
import unnamed.WxBaseResp;
import unnamed.WxPayReq;

public class WXPayEntryActivity extends BaseActivity implements WxApiEventHandler {

  public static int requestCode = 110119;
  private static final String logTag = "MicroMsg.SDKSample.WXPayEntryActivity";

  private WxApi payHandler;
  private Gson gson;

  {
    gson = new GsonBuilder().create();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.pay_result);
    payHandler = ReaderApplication.getWxApi();
    payHandler.handleIntent(getIntent(), this);
    startPay(getIntent().getStringExtra("payInfo"));
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    payHandler.handleIntent(intent, this);
  }

  // 解析订单信息并发起微信支付请求
  private void startPay(String payData) {
    if (payData != null) {

      try {
        WxPayReq payRequest = new WxPayReq();

        Type type = new TypeToken<PayOrderBean>() {
        }.getType();
        PayOrderBean payOrderBean = gson.fromJson(payData, type);
        if (payHandler != null) {
          payRequest.appId = "YOUR_WECHAT_APP_ID";
          payRequest.partnerId = "YOUR_WECHAT_PARTNER_ID";//mch_id(string(10))商户号
          payRequest.packageValue = "Sign=WXPay";
          payRequest.sign = payOrderBean.clientReqSign;
          payRequest.nonceStr = payOrderBean.nonce_str;
          payRequest.prepayId = payOrderBean.prepay_id;
          payRequest.timeStamp = payOrderBean.timestamp;
          payHandler.sendPayReq(payRequest);
        }
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
      }
    }
  }

  @Override public void onReq(WxBaseReq baseReq) {
  }

  @Override public void onResp(WxBaseResp baseResp) {

    if (baseResp.getType() == 5) {

      switch (baseResp.errCode) {
        case 0://支付成功
          showToast("支付成功");
          setResult(RESULT_OK);
          break;
        case 1:
          //网络问题
          showToast("网络错误");
          break;
        case 2:
          showToast("支付失败");
          setResult(RESULT_CANCELED);
          break;
        default:
          break;
      }
      finish();
    }
  }
}
