/*
 * Layout listener that asks the input method to show the keyboard for the comment field on every
 * layout pass. It unregisters itself once showSoftInput reports success, so the request stops
 * repeating after that.
 */
package app.ui;

import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class CommentKeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final CommentDialogFragment dialog;

    public CommentKeyboardLayoutListener(CommentDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onGlobalLayout() {
        boolean isOpen = CommentDialogFragment.getInputMethodManager(dialog).showSoftInput(CommentDialogFragment.getEditText(dialog), InputMethodManager.SHOW_IMPLICIT);
        if (isOpen) {
            CommentDialogFragment.getEditText(dialog).getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
