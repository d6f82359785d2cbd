// Stand-in for HiPermission's PermissionCallback (not served).
package me.weyye.hipermission;

public interface PermissionCallback {
    void onClose();

    /** every permission is granted */
    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
