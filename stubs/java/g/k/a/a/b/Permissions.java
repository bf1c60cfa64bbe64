package g.k.a.a.b;

/** Stand-in for SoulPermission's Permissions (not served): the permissions of one request. */
public class Permissions {
    public final String[] names;

    private Permissions(String[] names) {
        this.names = names;
    }

    public static Permissions build(String... names) {
        return new Permissions(names);
    }
}
