package me.weyye.hipermission;

/**
 * Stand-in for the HiPermission library's callback (the permission-request dialog library):
 * the four calls MainActivity implements.
 */
public interface PermissionCallback {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
