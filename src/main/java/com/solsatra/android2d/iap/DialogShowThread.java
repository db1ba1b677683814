/*
 * Thread that spins without pausing until IapManager.instance and its purchaseDialog both exist,
 * then shows that dialog.
 */
package com.solsatra.android2d.iap;

final class DialogShowThread extends Thread
{
	@Override
	public void run()
	{
		while ((IapManager.instance == null) || (IapManager.instance.purchaseDialog == null)) {}
		IapManager.instance.purchaseDialog.show();
	}
}
