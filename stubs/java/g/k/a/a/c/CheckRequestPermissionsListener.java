package g.k.a.a.c;

import g.k.a.a.b.Permission;

/** Stand-in for SoulPermission's CheckRequestPermissionsListener (not served). */
public interface CheckRequestPermissionsListener {
    void onAllPermissionOk(Permission[] allPermissions);

    void onPermissionDenied(Permission[] deniedPermissions);
}
