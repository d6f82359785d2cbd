// Stand-in for HiPermission (me.weyye.hipermission, not served): checks the permissions asked for; when all are granted
// it answers onFinish, otherwise it asks the system for them and answers onDeny for each refused one, then onClose.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class dkb {
    private final Context context;
    private String title;
    private String msg;
    private int style;
    private List<dke> items = new ArrayList<dke>();

    private dkb(Context context) {
        this.context = context;
    }

    public static dkb a(Context context) {
        return new dkb(context);
    }

    public dkb a(String title) {
        this.title = title;
        return this;
    }

    public dkb b(String msg) {
        this.msg = msg;
        return this;
    }

    public dkb a(List<dke> items) {
        this.items = items;
        return this;
    }

    public dkb b(int style) {
        this.style = style;
        return this;
    }

    public void a(dkd callback) {
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                callback.b(permission, i);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.b();
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), 0);
        }
        for (int i = 0; i < items.size(); i++) {
            if (denied.contains(items.get(i).permission)) {
                callback.a(items.get(i).permission, i);
            }
        }
        callback.a();
    }
}
