package com.solsatra.android2d.popup;

/**
 * Campaign data taken from showPopUp args; owner is not kept.
 */
final class PopUpCampaign {
	String campaignId;
	String pointcutArguments;
	String pointcutId;
	String popupId;
	int priority = 0;
	boolean offline = false;

	PopUpCampaign(PopUpManager owner) {
	}
}
