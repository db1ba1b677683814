/*
 * Ignores operator selection events; the chosen operator is read straight from the spinner when
 * OkClickListener starts SaveSelectionTask.
 */
package com.solsatra.android2d.iap.store;

import android.view.View;
import android.widget.AdapterView;

final class OperatorSelectedListener implements AdapterView.OnItemSelectedListener
{
  private AutodetectDialogThread parent;
  
  OperatorSelectedListener(AutodetectDialogThread dialogThread)
  {
	  parent = dialogThread;
  }

  public final void onItemSelected(AdapterView<?> parentView, View view, int position, long id){}

  public final void onNothingSelected(AdapterView<?> parentView) {}
}
