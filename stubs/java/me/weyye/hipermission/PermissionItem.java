// Stand-in for HiPermission's PermissionItem (not served): one permission asked for, with its name and icon.
package me.weyye.hipermission;

public class PermissionItem {
    public String permission;
    public String name;
    public int iconRes;

    public PermissionItem(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
