/*
 * A process-wide singleton stack of activities. Every method is synchronized on the instance, so
 * pushes, removals and reads from different threads do not interleave.
 */
package app.cloud.util.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * 存活 activity 的栈，栈顶为最近创建的页面
 */
public class ActivityStack {

    private static final ActivityStack INSTANCE = new ActivityStack();

    private final Stack<Activity> activities = new Stack<>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void push(Activity activity) {
        activities.push(activity);
    }

    /**
     * Removes the activity wherever it sits, not only at the top; an activity that is not held
     * leaves the stack unchanged.
     */
    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized int size() {
        return activities.size();
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.peek();
    }
}
