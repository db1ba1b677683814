/*
 * The pop-up on screen; an empty assetName means none, which isShowing and enqueueDownload test.
 */
package com.solsatra.android2d.popup;

final class PopUpState {
	boolean isLoading = false;
    String assetName = "";
    PopUpCampaign campaign;
    PopUpConfig config;
    
    PopUpState(PopUpManager owner)
    {
        campaign = new PopUpCampaign(owner);
        config = new PopUpConfig(owner);
    }
}
