package com.mi.laboratorio.Activities;

import android.app.Dialog;
import android.view.View;

public class DownloadLoginApp$11 implements View.OnClickListener {
    public DownloadLoginApp activity;
    public Dialog dialog;

    @Override
    public void onClick(View v) {
        // The dialog is closed before the activity finishes, so it is not left on a closing
        // window.
        this.dialog.dismiss();
        this.activity.finish();
    }
}
