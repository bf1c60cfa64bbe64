package g.k.a.a;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import g.k.a.a.b.Permission;
import g.k.a.a.b.Permissions;
import g.k.a.a.c.CheckRequestPermissionListener;
import g.k.a.a.c.CheckRequestPermissionsListener;

/**
 * Stand-in for SoulPermission (not served): checks runtime permissions through the platform, asks
 * for the missing ones through RequestActivity, and answers the listener on the main thread.
 */
public class SoulPermission {

    /** The outcome of one request: the grant result of each permission asked for. */
    interface Answer {
        void granted(String[] names, int[] results);
    }

    private static SoulPermission instance;

    private final Map<Integer, Answer> pending = new HashMap<>();
    private int nextRequest = 1;

    public static synchronized SoulPermission getInstance() {
        if (instance == null) {
            instance = new SoulPermission();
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

    public void checkAndRequestPermissions(Permissions permissions, final CheckRequestPermissionsListener listener) {
        check(permissions.names, new Answer() {
            @Override
            public void granted(String[] names, int[] results) {
                List<Permission> all = new ArrayList<>();
                List<Permission> denied = new ArrayList<>();
                for (int i = 0; i < names.length; i++) {
                    Permission p = new Permission(names[i], results[i]);
                    all.add(p);
                    if (results[i] != PackageManager.PERMISSION_GRANTED) {
                        denied.add(p);
                    }
                }
                if (denied.isEmpty()) {
                    listener.onAllPermissionOk(all.toArray(new Permission[0]));
                } else {
                    listener.onPermissionDenied(denied.toArray(new Permission[0]));
                }
            }
        });
    }

    public void checkAndRequestPermission(String permission, final CheckRequestPermissionListener listener) {
        check(new String[]{permission}, new Answer() {
            @Override
            public void granted(String[] names, int[] results) {
                Permission p = new Permission(names[0], results[0]);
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
