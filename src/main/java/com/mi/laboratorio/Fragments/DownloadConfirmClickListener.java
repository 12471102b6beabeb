/*
 * Continue handler for the upload-pending dialog: it opens DownloadLoginApp with the download
 * label under Ftype, starting it through the host activity with request code 1001.
 */
package com.mi.laboratorio.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.mi.laboratorio.Activities.DownloadLoginApp;

public class DownloadConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Must be set before the dialog can be clicked, because onClick reads the activity through it.
     */
    public FragmentLocalData fragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int n) {
        Intent intent = new Intent(this.fragment.getActivity(), DownloadLoginApp.class);
        Bundle bundle = new Bundle();
        bundle.putString("Ftype", "Bajar Info. al Celular");
        intent.putExtras(bundle);
        this.fragment.getActivity().startActivityForResult(intent, 1001);
    }
}
