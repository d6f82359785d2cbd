package com.evrotia.bookv4.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Gift packs (opened from the user centre): the packs the server offers, a claim answered as the server says,
 * and a second claim of the same pack refused.
 */
@RunWith(AppTestRunner.class)
public class GiftJobsTest {
    private Context app;
    private Store store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        SignIn.newUser(store);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        store.table("claims").removeIf(c -> SignIn.GGID.equals(String.valueOf(c.get("ggid"))));
        store.table("gifts").removeIf(c -> SignIn.GGID.equals(String.valueOf(c.get("ggid"))));
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private View item(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return texts(dialog.getWindow().getDecorView());
    }

    @Test
    public void aPackIsClaimedOnceAndASecondClaimIsRefused() throws Exception {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, new Intent(app, GiftActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_gift);
        Await.until(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("新手礼包", ((TextView) item(list, 0).findViewById(R.id.tv_vip_rank)).getText().toString());
        assertEquals(app.getString(R.string.gift_list_btn_obtain), ((TextView) item(list, 0).findViewById(R.id.gift_btn)).getText().toString());
        assertEquals(app.getString(R.string.gift_list_btn_condition), ((TextView) item(list, 1).findViewById(R.id.gift_btn)).getText().toString());
        assertEquals(app.getString(R.string.gift_list_btn_time), ((TextView) item(list, 2).findViewById(R.id.gift_btn)).getText().toString());

        // a pack the user does not qualify for is not asked for
        item(list, 1).findViewById(R.id.gift_btn).performClick();
        assertEquals(app.getString(R.string.gift_list_btn_condition), ShadowToast.getTextOfLatestToast());

        View first = item(list, 0);
        first.findViewById(R.id.gift_btn).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(app.getString(R.string.activity_gift_get_success)));
        assertTrue(dialogText().contains("新手礼包"));
        assertEquals(50, ((Number) store.user(SignIn.GGID).get("doudou")).intValue());

        first.findViewById(R.id.gift_btn).performClick();
        Await.until(() -> dialogText().contains(app.getString(R.string.activity_gift_had_obtained)));
        assertEquals(50, ((Number) store.user(SignIn.GGID).get("doudou")).intValue());
        assertEquals(1, store.table("claims").stream().filter(c -> SignIn.GGID.equals(String.valueOf(c.get("ggid")))).count());
    }

    @Test
    public void theDialogNamesThePackClaimed() throws Exception {
        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class, new Intent(app, GiftActivity.class)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_gift);
        Await.until(() -> list.getAdapter() != null);
        item(list, 3).findViewById(R.id.gift_btn).performClick();
        Await.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(app.getString(R.string.activity_gift_get_success)));
        assertTrue(dialogText().contains("周一礼包"));
        assertTrue(dialogText().contains(app.getString(R.string.activity_gift_doudou) + "20"));
    }
}
