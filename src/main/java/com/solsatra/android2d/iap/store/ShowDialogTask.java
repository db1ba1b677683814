/*
 * Shows the dialog built by AutodetectDialogThread; ShowDialogThread has run called on the UI
 * thread.
 */
package com.solsatra.android2d.iap.store;

final class ShowDialogTask extends Thread
{
  private ShowDialogThread parent;
  
  ShowDialogTask(ShowDialogThread dialogThread)
  {
	  parent = dialogThread;
  }
  
  @Override
  public final void run()
  {
	  parent.owner.autodetectDialog.show();
  }
}
