/*
 * Cancel handler that dismisses the holder's dialog and clears the holder's reference before
 * notifying its cancel callback.
 */
package com.solsatra.android.GloftSMIF;

import android.content.DialogInterface;

final class DialogCancelClickListener implements DialogInterface.OnClickListener {
  private DialogHolder2 holder;
  DialogCancelClickListener(DialogHolder2 dialog) {
    holder = dialog;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    holder.dialog.dismiss();
    holder.dialog = null;
    holder.cancelCallback.onCancel();
  }

}
