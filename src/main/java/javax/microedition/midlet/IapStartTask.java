/*
 * Polls MidletActivity's initializing flag once a second on the thread that runs it, then passes
 * MidletActivity's static settings plus WrapperConfig values to IapManager.initialize.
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
			// Any exception, including an interrupt, is swallowed, so the loop ends only when the
			// flag clears.
			try {
				Thread.sleep(1000L);
			} catch (Exception exception) {
			}
		}

		// The settings are read here, after the wait, not when the task is created.
		IapManager.initialize(ActivityWrapper.getActivity(),
			MidletActivity.allowCredit,
			MidletActivity.gameCode,
			MidletActivity.useGPLicence,
			MidletActivity.usePurchasing,
			MidletActivity.initializationDelay,
			MidletActivity.doStorage,
			MidletActivity.gameProfileId,
			MidletActivity.enableDebug,
			MidletActivity.gpVerify,
			MidletActivity.shouldMerge,
			MidletActivity.alwaysShowiGP,
			WrapperConfig.mode,
			false,
			MidletActivity.disablePaySim,
			MidletActivity.billStorage,
			WrapperConfig.gAndroid,
			false,
			MidletActivity.midletInstance,
			MidletActivity.keyGenTest);
	}
}
