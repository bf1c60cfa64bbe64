/*
 * Closes the comment dialog when its outside view is tapped, and onDismiss then hides the
 * keyboard.
 */
package app.ui;

import android.view.View;

public class CommentOutsideClickListener implements View.OnClickListener {

    public final CommentDialogFragment dialog;

    public CommentOutsideClickListener(CommentDialogFragment dialog) {
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
