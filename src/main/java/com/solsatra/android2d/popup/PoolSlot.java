/*
 * Empty placeholder; SlotPool makes fifteen of these, holding no data.
 */
package com.solsatra.android2d.popup;

final class PoolSlot {
	PoolSlot(SlotPool owner) {
	}
}
