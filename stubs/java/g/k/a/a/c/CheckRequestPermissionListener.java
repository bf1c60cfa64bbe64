package g.k.a.a.c;

import g.k.a.a.b.Permission;

/** Stand-in for SoulPermission's CheckRequestPermissionListener (not served). */
public interface CheckRequestPermissionListener {
    void onPermissionOk(Permission permission);

    void onPermissionDenied(Permission permission);
}
