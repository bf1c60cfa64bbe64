/*
 * TextWatcher that enables or disables the comment dialog's send view as the text changes; only
 * afterTextChanged acts.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Lets the comment be sent only when some text has been typed.
 */
public class CommentTextWatcher implements TextWatcher {

    public final CommentDialogFragment dialog;

    public CommentTextWatcher(CommentDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimming means that whitespace alone, such as two spaces, still leaves send disabled.
        CommentDialogFragment.getSendTextView(dialog).setEnabled(s.toString().trim().length() > 0);
    }
}
