package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import server.StandInServer;
import server.Store;
import unnamed.DisplayHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile screen as the user centre opens it: avatar, nickname, phone binding and password entries.
 */
@RunWith(AppTestRunner.class)
public class UserInfoJobsTest {
    private static final String PHONE = "13912345679";
    private Context app;
    private Store store;
    private Map<String, Object> user;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = StandInServer.start().store();
        user = SignIn.newUser(store);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SignIn.as(app, SignIn.GGID);
    }

    @After
    public void tearDown() {
        SignIn.removeUser(store);
    }

    private UserInfoActivity open() {
        return Robolectric.buildActivity(UserInfoActivity.class, new Intent(app, UserInfoActivity.class)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void newAvatarFromTheCameraIsCroppedAndUploaded() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        UserInfoActivity activity = open();
        activity.findViewById(R.id.user_icon_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());

        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        PhotoUtil.writeToFile(((Uri) camera.getParcelableExtra("output")).getPath(), photo, 90);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent zoom = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewZoomActivity.class.getName(), zoom.getComponent().getClassName());

        ImageViewZoomActivity crop = Robolectric.buildActivity(ImageViewZoomActivity.class, zoom).setup().get();
        Await.until(() -> crop.findViewById(R.id.photoView).getWidth() > 0);
        crop.findViewById(R.id.save_btn).performClick();
        Await.until(crop::isFinishing);
        shadowOf(activity).receiveResult(zoom, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Await.until(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("http://files.example/face/" + SignIn.GGID + ".png", user.get("face_pic"));
    }

    @Test
    public void galleryPictureGoesToTheCropScreen() throws Exception {
        UserInfoActivity activity = open();
        activity.findViewById(R.id.user_icon_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.garrely).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = new File(app.getCacheDir(), "gallery.jpg");
        Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        PhotoUtil.writeToFile(picked.getPath(), photo, 90);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent zoom = shadowOf(activity).getNextStartedActivityForResult().intent;
        String avatar = DisplayHelper.getInstance(app).getString("avtarO", "");
        assertEquals(avatar, zoom.getStringExtra("imagePath"));
        assertTrue(new File(avatar).exists());
    }

    @Test
    public void nicknameEntryChangesTheShownName() throws Exception {
        UserInfoActivity activity = open();
        assertEquals("小书虫", text(activity, R.id.user_nick_name));
        assertEquals(SignIn.GGID, text(activity, R.id.user_gg));
        activity.findViewById(R.id.bt_nick_name).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("小书虫", next.getCharSequenceExtra("name").toString());

        UpdateUserNameActivity rename = Robolectric.buildActivity(UpdateUserNameActivity.class, next).setup().get();
        EditText name = (EditText) rename.findViewById(R.id.ed_bind_username);
        name.requestFocus();
        shadowOf(rename).setCurrentFocus(name);
        name.setText("读书郎");
        rename.findViewById(R.id.bt_save).performClick();
        Await.until(rename::isFinishing);
        shadowOf(activity).receiveResult(next, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("读书郎", text(activity, R.id.user_nick_name));
    }

    @Test
    public void phoneIsBoundWithItsSmsCodeAndShown() throws Exception {
        UserInfoActivity activity = open();
        assertEquals(app.getString(R.string.user_info_bind_phone), text(activity, R.id.user_phone_num));
        activity.findViewById(R.id.bt_phone_num).performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        ((EditText) bind.findViewById(R.id.ed_phone)).setText(PHONE);
        bind.findViewById(R.id.bt_get_code).performClick();
        Await.until(() -> ("验证码已发送至" + PHONE).equals(ShadowToast.getTextOfLatestToast()));
        String code = String.valueOf(store.table("smscodes").stream()
                .filter(c -> PHONE.equals(c.get("mobile"))).findFirst().get().get("code"));
        ((EditText) bind.findViewById(R.id.ed_code)).setText(code);
        bind.findViewById(R.id.bt_bind).performClick();
        Await.until(bind::isFinishing);
        assertEquals(PHONE, user.get("tel"));

        Intent result = shadowOf(bind).getResultIntent();
        assertTrue(result.getBooleanExtra("hasSuccess", false));
        shadowOf(activity).receiveResult(next, shadowOf(bind).getResultCode(), result);
        assertEquals(PHONE, text(activity, R.id.user_phone_num));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_new_msg).getVisibility());
    }

    @Test
    public void wrongSmsCodeKeepsThePhoneUnbound() throws Exception {
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(app, BindPhoneActivity.class)).setup().get();
        ((EditText) bind.findViewById(R.id.ed_phone)).setText(PHONE);
        ((EditText) bind.findViewById(R.id.ed_code)).setText("0000");
        bind.findViewById(R.id.bt_bind).performClick();
        Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertEquals("", user.get("tel"));
    }

    @Test
    public void boundPhoneIsShownAndNotOfferedAgain() throws Exception {
        user.put("tel", "13800000099");
        SignIn.as(app, SignIn.GGID);
        UserInfoActivity activity = open();
        assertEquals("13800000099", text(activity, R.id.user_phone_num));
        activity.findViewById(R.id.bt_phone_num).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void passwordEntryOpensItsScreenUnlessSignedInByAThirdParty() throws Exception {
        UserInfoActivity activity = open();
        activity.findViewById(R.id.bt_update_password).performClick();
        assertEquals(UpdatePasswordActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DisplayHelper.getInstance(app).putBoolean("sdk", true);
        assertEquals(View.GONE, open().findViewById(R.id.bt_update_password).getVisibility());
        DisplayHelper.getInstance(app).putBoolean("sdk", false);
    }

    @Test
    public void avatarWithoutAUserAsksToLogIn() throws Exception {
        ReaderApplication.getApplicationInstance().appConfig.ggid = "";
        UserInfoActivity activity = open();
        activity.findViewById(R.id.user_icon_iv).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("usercenter_activity", next.getStringExtra("frompage"));
    }
}
