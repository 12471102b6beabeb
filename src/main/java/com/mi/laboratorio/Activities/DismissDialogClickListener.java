/*
 * Holds one dialog and closes it on any click. Its constructor is package-private, so only this
 * package creates it.
 */
package com.mi.laboratorio.Activities;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that only dismisses the dialog it was given.
 */
public class DismissDialogClickListener implements View.OnClickListener {

    public final  Dialog dialog;
    DismissDialogClickListener(Dialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
