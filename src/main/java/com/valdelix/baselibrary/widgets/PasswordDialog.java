/*
 * Alert dialog with a single number-password field and Cancel/OK buttons. OK passes the typed
 * text, possibly empty, to the listener; nothing is checked here.
 */
package com.valdelix.baselibrary.widgets;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import com.valdelix.baselibrary.R;

/**
 * Asks for a password (digits) and hands what was typed to the OnInputListener on OK; the caller
 * decides whether it is right.
 */
public class PasswordDialog extends AlertDialog {
    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onInput(String pwd);
    }

    public PasswordDialog(Context context) {
        super(context);
        final EditText editText = new EditText(context);
        // Digits only, shown masked, so the soft keyboard opens in its numeric layout.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setTitle(R.string.password_dialog_title);
        setView(editText);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dismiss());
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            // With no listener set, OK still closes the dialog, since alert dialog buttons dismiss
            // it, and the input is dropped.
            if (onInputListener != null) onInputListener.onInput(editText.getText().toString());
        });
    }

    /**
     * Returns this so the call can be chained after construction, before show().
     */
    public PasswordDialog setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
        return this;
    }
}
