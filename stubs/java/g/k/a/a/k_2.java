package g.k.a.a;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for SoulPermission (not served), under the names the code uses: checks runtime
 * permissions through the platform, asks for the missing ones through RequestActivity, and
 * answers the listener on the main thread.
 */
public class k_2 {

    /** The outcome of one request: the grant result of each permission asked for. */
    interface Answer {
        void granted(String[] names, int[] results);
    }

    private static k_2 instance;

    private final Map<Integer, Answer> pending = new HashMap<>();
    private int nextRequest = 1;

    public static synchronized k_2 c() {
        if (instance == null) {
            instance = new k_2();
        }
        return instance;
    }

    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public void a(g.k.a.a.b.b_2 permissions, final g.k.a.a.c.b_2 listener) {
        check(permissions.names, new Answer() {
            @Override
            public void granted(String[] names, int[] results) {
                List<g.k.a.a.b.a_2> all = new ArrayList<>();
                List<g.k.a.a.b.a_2> denied = new ArrayList<>();
                for (int i = 0; i < names.length; i++) {
                    g.k.a.a.b.a_2 p = new g.k.a.a.b.a_2(names[i], results[i]);
                    all.add(p);
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(p);
                    }
                }
                if (denied.isEmpty()) {
                    listener.onAllPermissionOk(all.toArray(new g.k.a.a.b.a_2[0]));
                } else {
                    listener.onPermissionDenied(denied.toArray(new g.k.a.a.b.a_2[0]));
                }
            }
        });
    }

    public void a(String permission, final g.k.a.a.c.a_2 listener) {
        check(new String[]{permission}, new Answer() {
            @Override
            public void granted(String[] names, int[] results) {
                g.k.a.a.b.a_2 p = new g.k.a.a.b.a_2(names[0], results[0]);
                if (results[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onPermissionOk(p);
                } else {
                    listener.onPermissionDenied(p);
                }
            }
        });
    }

    private void check(String[] names, Answer answer) {
        Application app = app();
        int[] results = new int[names.length];
        boolean missing = false;
        for (int i = 0; i < names.length; i++) {
            results[i] = app.checkSelfPermission(names[i]);
            missing |= results[i] != PackageManager.PERMISSION_GRANTED;
        }
        if (!missing) {
            answer.granted(names, results);
            return;
        }
        int request;
        synchronized (this) {
            request = nextRequest++;
            pending.put(request, answer);
        }
        app.startActivity(new Intent(app, RequestActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(RequestActivity.EXTRA_PERMISSIONS, names)
                .putExtra(RequestActivity.EXTRA_REQUEST, request));
    }

    void onResult(int request, String[] names, int[] results) {
        Answer answer;
        synchronized (this) {
            answer = pending.remove(request);
        }
        if (answer != null) {
            answer.granted(names, results);
        }
    }
}
