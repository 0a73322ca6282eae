package com.bravetra.dialog;

import android.app.Dialog;
import android.content.Context;

import com.bravetra.R;

/**
 * Small spinner shown while an album page loads its files.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_album_loading);
        setCancelable(false);
    }
}
