/*
 * Callback carrying a success flag and message for a finished operation.
 */
package app.upgrade3;

public interface ResultListener {
    void onResult(boolean result, String msg);
}
