package com.evrotia.bookv4.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.evrotia.bookv4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;
import server.Store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens nothing in the app starts, opened from an Intent like their siblings', each showing the stand-in
 * server's data.
 */
@RunWith(AppTestRunner.class)
public class UnstartedScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private static void shows(Activity activity, String text) throws Exception {
        Await.until(() -> {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 4000);
            return texts(root).contains(text);
        });
    }

    @Test
    public void theSearchScreensListTheBooksFound() throws Exception {
        BookSearchActivity search = Robolectric.buildActivity(BookSearchActivity.class,
                new Intent(app, BookSearchActivity.class)).setup().get();
        EditText field = (EditText) search.findViewById(R.id.ed_book_search);
        field.requestFocus();
        shadowOf(search).setCurrentFocus(field);
        field.setText("都市");
        search.findViewById(R.id.ibt_book_search).performClick();
        shows(search, "都市之巅");

        BookLabelSearchActivity label = Robolectric.buildActivity(BookLabelSearchActivity.class,
                new Intent(app, BookLabelSearchActivity.class).putExtra("key", "悬疑")).setup().get();
        assertEquals("悬疑", ((TextView) label.findViewById(R.id.tv_head)).getText().toString());
        shows(label, "午夜古宅");
    }

    @Test
    public void theUserCentreAndTheMemberAreaShowTheServersData() throws Exception {
        Store store = StandInServer.start().store();
        SignIn.newUser(store);
        try {
            SignIn.as(app, SignIn.GGID);
            UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class,
                    new Intent(app, UserCenterActivity.class)).setup().get();
            shows(centre, "小书虫");
        } finally {
            SignIn.removeUser(store);
        }
        MemberAreaActivity members = Robolectric.buildActivity(MemberAreaActivity.class,
                new Intent(app, MemberAreaActivity.class)).setup().get();
        shows(members, "异界星辰");
    }
}
