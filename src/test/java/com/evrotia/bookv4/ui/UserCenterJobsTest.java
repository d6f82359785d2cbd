package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.FragmentUserCenterTwoNew;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import server.Store;

import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre's jobs: the side menu, the "我的" tab, the old user centre, the feedback form and the messages,
 * opened as their callers open them, against the stand-in server.
 */
@RunWith(AppTestRunner.class)
public class UserCenterJobsTest {
    private Context app;
    private Store store;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        user = SignIn.newUser(store);
        user.put("balance", 25);
        user.put("doudou", 8);
        message("9100", 1, "0", "欢迎");
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
        for (String table : new String[]{"feedbacks", "signs", "gifts", "claims"}) {
            store.table(table).removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("ggid"))));
        }
        store.table("messages").removeIf(row -> SignIn.GGID.equals(String.valueOf(row.get("to")))
                || SignIn.GGID.equals(String.valueOf(row.get("from"))));
    }

    /** The home screen as WelcomeActivity opens it, on the tab that currIndex names. */
    private MainActivity home(int tab) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", "").putExtra("currIndex", tab)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> "1".equals(text(activity.findViewById(R.id.menu_frame), R.id.user_unread_count)));
        return activity;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String opened(android.app.Activity activity, View parent, int id) {
        parent.findViewById(id).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next.getComponent().getClassName().replace("com.evrotia.bookv4.ui.", "");
    }

    @Test
    public void theSideMenuShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
        MainActivity activity = home(0);
        View menu = activity.findViewById(R.id.menu_frame);
        Await.until(() -> text(menu, R.id.tv_username).length() > 0);
        assertEquals("小书虫", text(menu, R.id.tv_username));
        assertEquals("25", text(menu, R.id.tv_guli));
        assertEquals("8", text(menu, R.id.tv_doudou));
        assertEquals("UserFeedbackActivity", opened(activity, menu, R.id.bt_feed_back));
        assertEquals("SettingActivity", opened(activity, menu, R.id.bt_setting));
        assertEquals("MessageActivity", opened(activity, menu, R.id.iv_notice));
        assertEquals("RecommendActivity", opened(activity, menu, R.id.bt_recommend));
        assertEquals("DailyTaskActivity", opened(activity, menu, R.id.bt_consumer));
        assertEquals("UserAttendanceActivity", opened(activity, menu, R.id.bt_user_attendence));
        assertEquals("BindPhoneActivity", opened(activity, menu, R.id.bind_phone));
        assertEquals("PlugListActivity", opened(activity, menu, R.id.bt_plugin));
        assertEquals("AboutActivity", opened(activity, menu, R.id.bt_about));
        menu.findViewById(R.id.bt_recharge).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("pageid", 0));
    }

    @Test
    public void logOutFromTheSideMenuLeavesATourist() throws Exception {
        MainActivity activity = home(0);
        View menu = activity.findViewById(R.id.menu_frame);
        Await.until(() -> "小书虫".equals(text(menu, R.id.tv_username)));
        menu.findViewById(R.id.lo_exit).performClick();
        assertEquals(app.getString(R.string.user_tourist), text(menu, R.id.tv_username));
        assertEquals("0", text(menu, R.id.tv_doudou));
        assertFalse(TopicJobsTest.texts(menu).contains("|1|"));
        assertNull(SharedPrefsHelper.getString2(app, "ggid"));
    }

    @Test
    public void theSignInRewardIsAddedToTheSideMenuAtOnce() throws Exception {
        // a device has an ANDROID_ID; the Retrofit calls send it as imei and refuse a null one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity activity = home(0);
        View menu = activity.findViewById(R.id.menu_frame);
        Await.until(() -> "8".equals(text(menu, R.id.tv_doudou)));
        menu.findViewById(R.id.bt_user_attendence).performClick();
        Intent sign = shadowOf(activity).getNextStartedActivity();
        UserAttendanceActivity attendance = Robolectric.buildActivity(UserAttendanceActivity.class, sign).setup().get();
        Await.until(() -> attendance.findViewById(R.id.bt_sign).isEnabled());
        attendance.findViewById(R.id.bt_sign).performClick();
        Await.until(() -> shadowOf(attendance).getResultCode() == 1000);
        shadowOf(activity).receiveResult(sign, 1000, shadowOf(attendance).getResultIntent());
        int gift = shadowOf(attendance).getResultIntent().getIntExtra("money_count", 0);
        assertTrue(gift > 0);
        assertEquals(String.valueOf(8 + gift), text(menu, R.id.tv_doudou));
    }

    @Test
    public void theDayAndNightSwitchIsKept() throws Exception {
        MainActivity activity = home(0);
        TextView swap = activity.findViewById(R.id.menu_frame).findViewById(R.id.bt_day_night);
        swap.performClick();
        assertEquals("日间", swap.getText().toString());
        assertTrue(DisplayHelper.getInstance(activity).getBoolean("nightstyle", false));
        swap.performClick();
        assertEquals("夜间", swap.getText().toString());
        assertFalse(DisplayHelper.getInstance(activity).getBoolean("nightstyle", true));
    }

    @Test
    public void theMyTabShowsTheUserAndEachEntryOpensItsScreen() throws Exception {
        MainActivity activity = home(4);
        FragmentUserCenterTwoNew tab = activity.getBookStoreFragment().getFragmentUserCerterNew();
        View mine = tab.getView();
        Await.until(() -> "1".equals(text(mine, R.id.user_unread_count)));
        assertEquals("小书虫", text(mine, R.id.tv_username));
        assertEquals("VIP1", text(mine, R.id.level_count));
        assertEquals("25", text(mine, R.id.guli_count));
        assertEquals("8", text(mine, R.id.doudou_count));
        assertEquals(SignIn.GGID, text(mine, R.id.gg_num));
        assertEquals("MessageActivity", opened(activity, mine, R.id.bt_msg_center));
        assertEquals("ReadSettingActivity", opened(activity, mine, R.id.bt_setting));
        assertEquals("ConsumerRechargeActivity", opened(activity, mine, R.id.bt_consumer));
        assertEquals("UserAttendanceActivity", opened(activity, mine, R.id.bt_user_attendence));
        assertEquals("GiftActivity", opened(activity, mine, R.id.bt_gift));
        assertEquals("VIPActivity", opened(activity, mine, R.id.level_count));
        assertEquals("UserInfoActivity", opened(activity, mine, R.id.layout_user_head));
        assertEquals("MyMonthAreaActivity", opened(activity, mine, R.id.bt_my_mouth));
        assertEquals("MyCouponActivity", opened(activity, mine, R.id.bt_my_coupon));
        mine.findViewById(R.id.bt_recharge).performClick();
        assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("pageid", 0));
    }

    @Test
    public void aTouristIsSentToLoginFromTheMyTab() throws Exception {
        SharedPrefsHelper.clear2(app, "ggid");
        ReaderApplication.getApplicationInstance().appConfig = null;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("push", "").putExtra("currIndex", 4)).setup().get();
        View mine = activity.getBookStoreFragment().getFragmentUserCerterNew().getView();
        assertEquals(app.getString(R.string.user_tourist), text(mine, R.id.tv_username));
        mine.findViewById(R.id.bt_consumer).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("usercenter_activity", login.getStringExtra("frompage"));
    }

    @Test
    public void theOldUserCentreShowsTheUserAndRenamesOnTheServer() throws Exception {
        UserCenterActivity activity = Robolectric.buildActivity(UserCenterActivity.class,
                new Intent(app, UserCenterActivity.class)).setup().get();
        View root = activity.getWindow().getDecorView();
        Await.until(() -> "小书虫".equals(text(root, R.id.tv_username)));
        assertEquals("25", text(root, R.id.guli_count));
        assertEquals("8", text(root, R.id.doudou_count));
        assertEquals("VIP1", text(root, R.id.level_count));
        assertEquals("MessageActivity", opened(activity, root, R.id.bt_msg_center));
        assertEquals("ReadSettingActivity", opened(activity, root, R.id.bt_setting));

        root.findViewById(R.id.modify_name).performClick();
        EditText name = activity.findViewById(R.id.et_username);
        assertEquals("小书虫", name.getText().toString());
        name.setText("");
        root.findViewById(R.id.modify_name_iv).performClick();
        assertEquals(app.getString(R.string.modify_name_tip0), ShadowToast.getTextOfLatestToast());
        name.requestFocus();
        shadowOf(activity).setCurrentFocus(name);
        name.setText("书海行者");
        root.findViewById(R.id.modify_name_iv).performClick();
        Await.until(() -> "书海行者".equals(user.get("site_nick_name")) && root.findViewById(R.id.modify_name_iv).isEnabled());
        assertEquals("书海行者", text(root, R.id.tv_username));
    }

    private UserFeedbackActivity feedback(String content, String phone) {
        UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class,
                new Intent(app, UserFeedbackActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.ed_feed_content)).setText(content);
        ((EditText) activity.findViewById(R.id.ed_feedback_phone)).setText(phone);
        activity.findViewById(R.id.bt_feedback_submit_bt).performClick();
        return activity;
    }

    @Test
    public void feedbackIsSentAndKeptByTheServer() throws Exception {
        UserFeedbackActivity activity = feedback("章节加载太慢了", "13800138000");
        Await.until(() -> activity.findViewById(R.id.bt_feedback_submit_bt).isEnabled());
        assertEquals(app.getString(R.string.feed_submit_success), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.ed_feed_content)).getText().toString());
        Map<String, Object> kept = store.table("feedbacks").get(store.table("feedbacks").size() - 1);
        assertEquals("章节加载太慢了", kept.get("suggest"));
        assertEquals(SignIn.GGID, String.valueOf(kept.get("ggid")));
    }

    @Test
    public void shortFeedbackOrBadPhoneIsRefused() {
        int before = store.table("feedbacks").size();
        feedback("慢", "13800138000");
        assertEquals(app.getString(R.string.feed_content_tips), ShadowToast.getTextOfLatestToast());
        feedback("章节加载太慢了", "12345");
        assertEquals(app.getString(R.string.feed_phone_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(before, store.table("feedbacks").size());
    }

    private void message(String id, int sys, String from, String content) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        m.put("to", SignIn.GGID);
        m.put("from", from);
        m.put("IsSys", sys);
        m.put("Content", content);
        m.put("AddTime", "2026-12-0" + id.charAt(id.length() - 1) + " 10:00:00");
        m.put("read", false);
        store.table("messages").add(m);
    }

    private MessageActivity messages() throws Exception {
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(app, MessageActivity.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycle_view);
        Await.until(() -> activity.findViewById(R.id.pb_attendance).getVisibility() == View.GONE);
        return activity;
    }

    private static View row(MessageActivity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.recycle_view)).getChildAt(i);
    }

    @Test
    public void messagesAreListedMarkedReadAndOneIsDeleted() throws Exception {
        message("9101", 1, "0", "系统通知：签到有礼");
        message("9102", 0, "10002", "你好，一起读书");
        MessageActivity activity = messages();
        assertEquals("你好，一起读书", ((TextView) row(activity, 0).findViewById(R.id.tv_current_comment)).getText().toString());
        assertEquals("系统通知：签到有礼", ((TextView) row(activity, 1).findViewById(R.id.tv_current_comment)).getText().toString());
        assertTrue(Boolean.TRUE.equals(store.table("messages").stream()
                .filter(m -> "9101".equals(m.get("id"))).findFirst().get().get("read")));

        row(activity, 0).findViewById(R.id.delete_iv).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog3_confirm).performClick();
        Await.until(() -> store.table("messages").stream().noneMatch(m -> "9102".equals(m.get("id"))));
        assertEquals("系统通知：签到有礼", ((TextView) row(activity, 0).findViewById(R.id.tv_current_comment)).getText().toString());
    }

    @Test
    public void aPrivateReplyIsSentToTheWriterAndTheSystemMessageOpensTheFeedback() throws Exception {
        message("9101", 1, "0", "系统通知：签到有礼");
        message("9102", 0, "10002", "你好，一起读书");
        MessageActivity activity = messages();
        row(activity, 0).findViewById(R.id.lo_item_comment).performClick();
        Intent reply = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicPublishActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(0, reply.getIntExtra("flag", -1));
        assertEquals("10002", reply.getStringExtra("desggid"));
        TopicPublishActivity composer = Robolectric.buildActivity(TopicPublishActivity.class, reply).setup().get();
        TopicJobsTest.type(composer, R.id.ed_discuss_topic, "好呀，一起读青云仙途");
        composer.findViewById(R.id.bt_topic_submit).performClick();
        Await.until(composer::isFinishing);
        assertTrue(store.table("messages").stream().anyMatch(m -> "10002".equals(m.get("to"))
                && SignIn.GGID.equals(m.get("from")) && "好呀，一起读青云仙途".equals(m.get("Content"))));
        row(activity, 1).findViewById(R.id.lo_item_comment).performClick();
        assertEquals(UserFeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageWithOneMarkIsListed() throws Exception {
        message("9102", 0, "10002", "好看æ");
        assertTrue(TopicJobsTest.texts(messages().findViewById(R.id.recycle_view)).contains("好看"));
    }

    @Test
    public void theSideMenuGiftCreditsThePackClaimed() throws Exception {
        MainActivity activity = home(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Await.until(() -> {
            activity.findViewById(R.id.gift_layout).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_gift_List) != null;
        });
        ListView packs = ShadowDialog.getLatestDialog().findViewById(R.id.lv_gift_List);
        packs.getAdapter().getView(3, null, packs).findViewById(R.id.gift_btn).performClick();
        Await.until(() -> TopicJobsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("周一礼包"));
        assertEquals(8 + 20, ReaderApplication.getInstance().appConfig.doudou);
    }
}
