/*
 * Forwards a dialog cancel event to the IGPScreenshot passed at construction by calling its
 * onDialogCanceled.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class ScreenshotCancelListener implements DialogInterface.OnCancelListener
{
    private IGPScreenshot screenshot;
    
    ScreenshotCancelListener(final IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.screenshot.onDialogCanceled();
    }
}
