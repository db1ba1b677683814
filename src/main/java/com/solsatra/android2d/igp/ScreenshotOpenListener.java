/*
 * Handles the dialog's open button. It optionally reports a tracking call through FedBilling, then
 * opens the selected game's URL via IgpUtils.openInBrowser. Tracking runs only when
 * IGPConfig.trackingEnabled is set and a FedBilling instance exists.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

import com.solsatra.android2d.billing.FedBilling;

final class ScreenshotOpenListener implements DialogInterface.OnClickListener
{
    private IGPScreenshot screenshot;
    
    ScreenshotOpenListener(final IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (IGPConfig.trackingEnabled && FedBilling.getInstance() != null) {
            int listCode;
            int entryCode;
            // With featureVersion off, both codes are 0. Otherwise the list code depends on
            // whether the current game's group is 0, and the entry code depends on
            // IGP.openedFromGame.
            if (IGPConfig.featureVersion) {
                if (IGPScreenshot.currentGame.group == 0) {
                    listCode = 234551;
                }
                else {
                    listCode = 234552;
                }
                if (IGP.openedFromGame) {
                    entryCode = 234550;
                }
                else {
                    entryCode = 234549;
                }
            }
            else {
                listCode = 0;
                entryCode = 0;
            }
            // The game position is sent one-based, so position 0 is reported as 1.
            FedBilling.callFedMethod(51909, new Object[] { entryCode, IGP.gameCode, IGPScreenshot.currentGame.gameId, listCode, IGPScreenshot.currentGame.position + 1, 241279, 216528 });
        }
        String url;
        // If the index is negative, beyond IGP.games or the list is null, the url falls back to
        // "". It is still passed to openInBrowser.
        if (this.screenshot.selectedIndex >= 0 && IGP.games != null && this.screenshot.selectedIndex < IGP.games.size()) {
            url = IGP.getGameUrl(IGP.games.get(this.screenshot.selectedIndex).position);
        }
        else {
            url = "";
        }
        IgpUtils.openInBrowser(IGPScreenshot.instance, url);
    }
}
