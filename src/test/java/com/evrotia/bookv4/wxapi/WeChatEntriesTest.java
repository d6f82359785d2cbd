package com.evrotia.bookv4.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrotia.bookv4.AppTestRunner;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat entry activities, started with the Intent WeChat sends back (read by the open SDK's handleIntent).
 */
@RunWith(AppTestRunner.class)
public class WeChatEntriesTest {

    /** The extras WeChat puts on its Intent: the request/response bundle, its token and the message checksum. */
    private static Intent fromWeChat(Class<?> entry, Bundle bundle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), entry);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, Build.SDK_INT, "com.tencent.mm"));
        return intent;
    }

    private static WXPayEntryActivity payAnswer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        return Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, bundle)).setup().get();
    }

    @Test
    public void paidOrderShowsSuccessAndReturnsOk() {
        WXPayEntryActivity activity = payAnswer(BaseResp.ErrCode.ERR_OK);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPaymentSaysSoAndCloses() {
        WXPayEntryActivity activity = payAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageShownFromWeChatToastsItsExtInfo() {
        WXAppExtendObject obj = new WXAppExtendObject();
        obj.extInfo = "book_id=11";
        ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
        req.message = new WXMediaMessage(obj);
        Bundle bundle = new Bundle();
        req.toBundle(bundle);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, bundle)).setup().get();
        assertEquals("book_id=11", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
