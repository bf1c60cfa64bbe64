package g.k.a.a.c;

/** Stand-in for SoulPermission's CheckRequestPermissionListener (not served), under the name the code uses. */
public interface a_2 {
    void onPermissionOk(g.k.a.a.b.a_2 permission);

    void onPermissionDenied(g.k.a.a.b.a_2 permission);
}
