/*
 * Operations a progress display offers: set a value, show, dismiss and reset.
 */
package app.progress;

public interface ProgressController {
    void setProgress(int progress);

    void dismiss();

    void reset();

    void show();
}
