package com.evrotia.bookv4.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The avatar crop screen, opened with the picture the camera or gallery gave (extra imagePath), as the user centre opens it.
 */
@RunWith(AppTestRunner.class)
public class ImageViewZoomActivityTest {

    @Test
    public void savedAvatarIsWrittenAndReturned() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPrefsHelper.putString(app, "ggid", SignIn.GGID);
        File picture = new File(app.getCacheDir(), "camera.jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        PhotoUtil.writeToFile(picture.getPath(), photo, 90);

        Intent intent = new Intent(app, ImageViewZoomActivity.class);
        intent.putExtra("imagePath", picture.getPath());
        ImageViewZoomActivity activity = Robolectric.buildActivity(ImageViewZoomActivity.class, intent).setup().get();
        View photoView = activity.findViewById(R.id.photoView);
        Await.until(() -> shadowOf(shot(photoView)).getDescription().contains(picture.getPath()));
        activity.findViewById(R.id.save_btn).performClick();
        Await.until(activity::isFinishing);

        assertEquals(ImageViewZoomActivity.RESULT_CODE_AVATAR, shadowOf(activity).getResultCode());
        String saved = DisplayHelper.getInstance(app).getString(SignIn.GGID + "avtar", null);
        assertNotNull(saved);
        assertTrue(new File(saved).exists());
        Bitmap avatar = BitmapFactory.decodeFile(saved);
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }

    private static Bitmap shot(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
