package g.k.a.a.c;

/** Stand-in for SoulPermission's CheckRequestPermissionsListener (not served), under the name the code uses. */
public interface b_2 {
    void onAllPermissionOk(g.k.a.a.b.a_2[] allPermissions);

    void onPermissionDenied(g.k.a.a.b.a_2[] deniedPermissions);
}
