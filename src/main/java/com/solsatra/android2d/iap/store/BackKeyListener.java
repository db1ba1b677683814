/*
 * Treats releasing the back key on the autodetect dialog like the cancel button: it dismisses the
 * dialog, clears detecting and reports the same result and error code.
 */
package com.solsatra.android2d.iap.store;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.solsatra.android2d.iap.IapManager;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
	private AutodetectDialogThread parent;
  
  BackKeyListener(AutodetectDialogThread dialogThread)
  {
	  parent = dialogThread;
  }
  
  // Back key released: behaves like the cancel button
  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
  {
    if ((keyCode == 4) && (event.getAction() == 1))
    {
      parent.owner.autodetectDialog.dismiss();
      parent.owner.detecting = false;
      IapManager.setResult(11);
      IapManager.setErrorCode(-13);
    }
    // Returns true for every key event, so the dialog consumes them all.
    return true;
  }
}
