package com.mi.laboratorio.Fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Clears the work order input, then dismisses the dialog; both fields must be set before the
 * click.
 */
public class FragmentWorkOrderPhoto$6 implements View.OnClickListener {
    public Dialog dialog;
    public FragmentWorkOrderPhoto fragment;

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.fragment.emailInput.setText("");
        this.dialog.dismiss();
    }
}
