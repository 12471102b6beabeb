package com.tools;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog it holds. dialog must be assigned before the first click.
 */
public class StepBarcodeScan$6 implements View.OnClickListener
{
  public Dialog dialog;

  @Override
  public void onClick(View paramView)
  {
  	dialog.dismiss();
  }
}
