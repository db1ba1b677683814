/*
 * Tracking id parsed from config.json; stays 0 without a tracking entry.
 */
package com.solsatra.android2d.popup;

final class TrackingInfo {
	int id = 0;

	TrackingInfo(PopUpManager owner) {
	}
}
