package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import unnamed.DisplayHelper;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The font screen lists the server's fonts after the system one, downloads the one clicked, and returns its path.
 */
@RunWith(AppTestRunner.class)
public class UseFontActivityTest {

    /** The downloads folder is shared by the whole run: no font is downloaded before or after this test. */
    @Before
    @After
    public void removeDownloadedFonts() throws Exception {
        for (Map<String, Object> font : StandInServer.start().store().table("fonts")) {
            String url = String.valueOf(font.get("DownUrl"));
            new File(DisplayHelper.basePath + "download", url.substring(url.lastIndexOf('/') + 1)).delete();
        }
    }

    private static TextView button(RecyclerView list, int position) {
        return (TextView) list.getChildAt(position).findViewById(R.id.use_tv);
    }

    @Test
    public void aDownloadedFontIsChosenAndItsPathReturned() throws Exception {
        List<Map<String, Object>> fonts = StandInServer.start().store().table("fonts");
        UseFontActivity activity = Robolectric.buildActivity(UseFontActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycle_view);
        Await.until(() -> list.getChildCount() == fonts.size() + 1);
        assertEquals("正在使用", button(list, 0).getText().toString());
        assertEquals("下载", button(list, 1).getText().toString());

        button(list, 1).performClick();
        Await.until(() -> "使用".equals(button(list, 1).getText().toString()));
        button(list, 1).performClick();
        assertEquals("正在使用", button(list, 1).getText().toString());
        assertEquals("使用", button(list, 0).getText().toString());

        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1003, shadowOf(activity).getResultCode());
        String url = String.valueOf(fonts.get(0).get("DownUrl"));
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(result.getStringExtra("path"));
        assertEquals(name, file.getName());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/font", name).toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(1, SharedPrefsHelper.getInt2(activity, "setting", "font", 0));
        assertEquals(name, SharedPrefsHelper.getStringByKey(activity, "setting", "font_name"));
    }
}
