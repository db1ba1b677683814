/*
 * Fills a fixed array of fifteen PoolSlot objects when constructed.
 */
package com.solsatra.android2d.popup;

final class SlotPool {
	private PoolSlot[] slots = new PoolSlot[15];

	SlotPool(PopUpDownloader owner) {
		for (int i = 0; i < 15; ++i) {
			slots[i] = new PoolSlot(this);
		}
	}
}
