/*
 * Leaves the upload screen for the download screen. It finishes the given UploadLoginApp, starts
 * Downloadlogin with the title "Download Data" in "Ftype", and slides in from the right.
 */
package com.mi.laboratorio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mi.laboratorio.R;
import com.tools.Downloadlogin;

public class OpenDownloadClickListener implements View.OnClickListener {
	public UploadLoginApp activity;

	@Override
	public void onClick(View v) {
		Intent i = new Intent(activity.getApplicationContext(),
				Downloadlogin.class);
		activity.finish();
		Bundle bundle = new Bundle();
		bundle.putString("Ftype", "Download Data");
		i.putExtras(bundle);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.activity_slide_in_right,
				R.anim.activity_slide_out_left);
	}
}
