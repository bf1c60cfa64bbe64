package g.k.a.a.b;

/** Stand-in for SoulPermission's Permission (not served), under the name the code uses: one permission and its grant result. */
public class a_2 {
    public final String permissionName;
    public final int grantResult;

    public a_2(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }
}
