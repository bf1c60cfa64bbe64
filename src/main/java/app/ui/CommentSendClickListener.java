/*
 * Sends the typed comment to MainActivity.sendText and closes the dialog. When the dialog is
 * detached or hosted by any other activity, the instanceof check fails and the tap does nothing.
 */
package app.ui;

import android.view.View;

import cn.com.fenroto.educloudstardard.module.MainActivity;

public class CommentSendClickListener implements View.OnClickListener {

    public final CommentDialogFragment dialog;

    public CommentSendClickListener(CommentDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.getActivity() instanceof MainActivity) {
            ((MainActivity) dialog.getActivity()).sendText(
                    CommentDialogFragment.getEditText(dialog).getText().toString());
            dialog.dismiss();
        }

    }
}
