package g.k.a.a.b;

/** Stand-in for SoulPermission's Permission (not served): one permission and its grant result. */
public class Permission {
    public final String permissionName;
    public final int grantResult;

    public Permission(String permissionName, int grantResult) {
        this.permissionName = permissionName;
        this.grantResult = grantResult;
    }
}
