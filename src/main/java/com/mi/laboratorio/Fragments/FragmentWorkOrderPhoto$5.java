package com.mi.laboratorio.Fragments;

import android.content.DialogInterface;

/**
 * Dialog button handler that clears the work order input; fragment must be set before the click.
 */
public class FragmentWorkOrderPhoto$5 implements DialogInterface.OnClickListener {
    public FragmentWorkOrderPhoto fragment;

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int id) {
        this.fragment.emailInput.setText("");
    }
}
