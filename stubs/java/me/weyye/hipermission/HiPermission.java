// Stand-in for HiPermission (not served): checks the permissions asked for; when all are granted
// it answers onFinish, otherwise it asks the system for them and answers onDeny for each refused one, then onClose.
package me.weyye.hipermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HiPermission {
    private final Context context;
    private String title;
    private String msg;
    private int style;
    private List<PermissionItem> items = new ArrayList<PermissionItem>();

    private HiPermission(Context context) {
        this.context = context;
    }

    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    public HiPermission title(String title) {
        this.title = title;
        return this;
    }

    public HiPermission msg(String msg) {
        this.msg = msg;
        return this;
    }

    public HiPermission permissions(List<PermissionItem> items) {
        this.items = items;
        return this;
    }

    public HiPermission animStyle(int style) {
        this.style = style;
        return this;
    }

    public void checkMutiPermission(PermissionCallback callback) {
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < items.size(); i++) {
            String permission = items.get(i).permission;
            if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                callback.onGuarantee(permission, i);
            } else {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            callback.onFinish();
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), 0);
        }
        for (int i = 0; i < items.size(); i++) {
            if (denied.contains(items.get(i).permission)) {
                callback.onDeny(items.get(i).permission, i);
            }
        }
        callback.onClose();
    }
}
