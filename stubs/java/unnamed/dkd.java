// Stand-in for HiPermission's PermissionCallback (me.weyye.hipermission, not served).
package unnamed;

public interface dkd {
    /** onClose */
    void a();

    /** onFinish: every permission is granted */
    void b();

    /** onDeny */
    void a(String permission, int position);

    /** onGuarantee */
    void b(String permission, int position);
}
