package g.k.a.a.b;

/** Stand-in for SoulPermission's Permissions (not served), under the name the code uses: the permissions of one request. */
public class b_2 {
    public final String[] names;

    private b_2(String[] names) {
        this.names = names;
    }

    public static b_2 a(String... names) {
        return new b_2(names);
    }
}
