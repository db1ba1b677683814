package com.solsatra.android2d.popup;

/**
 * Campaign data taken from showPopUp args; owner is not kept. id, dataSet, dlcCategory and type
 * go with the pop-up's action reports, type to PopUpHandler when it hides; no args give dataSet or
 * dlcCategory, which stay empty.
 */
final class PopUpCampaign {
	String id = "";
	String dataSet = "";
	String dlcCategory = "";
	int type = 0;
	String campaignId;
	String pointcutArguments;
	String pointcutId;
	String popupId;
	int priority = 0;
	boolean offline = false;

	PopUpCampaign(PopUpManager owner) {
	}
}
