// Stand-in for HiPermission's PermissionItem (me.weyye.hipermission, not served): one permission asked for, with its name and icon.
package unnamed;

public class dke {
    public String permission;
    public String name;
    public int iconRes;

    public dke(String permission, String name, int iconRes) {
        this.permission = permission;
        this.name = name;
        this.iconRes = iconRes;
    }
}
