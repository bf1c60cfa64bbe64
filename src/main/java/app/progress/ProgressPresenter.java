/*
 * Passes progress values to the attached controller, dropping them while none is attached.
 */
package app.progress;

public class ProgressPresenter {

    public ProgressController view;

    public void dispatchProgress(int progress) {
        if (view != null) {
            view.setProgress(progress);
        }
    }


}
