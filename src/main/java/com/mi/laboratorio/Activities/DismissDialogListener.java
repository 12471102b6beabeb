/*
 * Click listener that dismisses the dialog in its public field, which must be set before any
 * click.
 */
package com.mi.laboratorio.Activities;

import android.app.Dialog;
import android.view.View;

public class DismissDialogListener implements View.OnClickListener {

	public Dialog dialog;

	@Override
	public void onClick(View view) {

		this.dialog.dismiss();
	}
}
