/*
 * Polls the shared MidletActivity.initializing flag once a second, blocking its thread, then
 * passes the activity's stored client, key, item, session and order fields to
 * IapManager.initialize. Those static fields are read only after the loop ends, so they must be
 * filled before initializing turns false.
 */
package javax.microedition.midlet;

import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.iap.IapManager;

public final class IapStartTask implements Runnable {

	@Override
	public final void run() {
		// Wait until initialization has finished before starting the store
		while (MidletActivity.initializing) {
			// Interruptions are swallowed, so the loop ends only when initializing clears.
			try {
				Thread.sleep(1000L);
			} catch (Exception exception) {
			}
		}

		IapManager.initialize(ActivityWrapper.getActivity(),
			MidletActivity.clientId,
			MidletActivity.clientSecret,
			MidletActivity.publicKey,
			MidletActivity.itemTable,
			MidletActivity.currency,
			MidletActivity.userId,
			MidletActivity.sessionToken,
			MidletActivity.region,
			MidletActivity.languageCode,
			MidletActivity.storeName,
			MidletActivity.extraInfo,
			WrapperConfig.configFlagA,
			false,
			MidletActivity.callbackUrl,
			MidletActivity.callbackName,
			WrapperConfig.configFlagB,
			false,
			MidletActivity.orderId,
			MidletActivity.payload);
	}
}
