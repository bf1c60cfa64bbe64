/*
 * Bottom-anchored comment input dialog. It is built from a custom layout, then its views are
 * looked up and given listeners that raise the keyboard once, watch the text, send the text to
 * MainActivity, and dismiss on a tap on the outside view. The static getters give those listener
 * classes access to the views and the input method manager. Dismissing hides the keyboard before
 * the default dismissal runs.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import cn.com.fenroto.szeducloudstardard.R;

public class CommentDialogFragment extends DialogFragment {

    public View outsideView;
    public Dialog mDialog;
    public InputMethodManager inputMethodManager;

    public AppCompatEditText contentEditText;
    public AppCompatTextView sendTextView;

    public static AppCompatEditText getEditText(CommentDialogFragment dialog) {
        return dialog.contentEditText;
    }

    public static InputMethodManager getInputMethodManager(CommentDialogFragment dialog) {
        return dialog.inputMethodManager;
    }

    public static AppCompatTextView getSendTextView(CommentDialogFragment dialog) {
        return dialog.sendTextView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), R.style.AppCommentDialog);
        mDialog.setContentView(R.layout.fragment_comment);// 自定义对话框的布局

        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Bottom gravity with MATCH_PARENT width makes the dialog a full-width bar along the
        // bottom edge.
        lp.gravity = Gravity.BOTTOM; // 底部
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        dialogWindow.setAttributes(lp);

        // The views exist only after setContentView, so these lookups and the listener wiring
        // below must follow it.
        contentEditText = mDialog.findViewById(R.id.et_content);
        sendTextView = mDialog.findViewById(R.id.tv_send);
        outsideView = mDialog.findViewById(R.id.outside);
        // Kept for the dialog's lifetime, because both the layout listener and onDismiss use it.
        inputMethodManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The field takes focus before the layout listener is added, so showSoftInput has a
        // focused target to open the keyboard for.
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.requestFocus();
        contentEditText.getViewTreeObserver().addOnGlobalLayoutListener(new CommentKeyboardLayoutListener(this));
        contentEditText.addTextChangedListener(new CommentTextWatcher(this));

        sendTextView.setOnClickListener(new CommentSendClickListener(this));
        outsideView.setOnClickListener(new CommentOutsideClickListener(this));

        return mDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This relies on onCreateDialog having already set both inputMethodManager and
        // contentEditText.
        inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0); //强制隐藏键盘
        super.onDismiss(dialog);
    }
}
