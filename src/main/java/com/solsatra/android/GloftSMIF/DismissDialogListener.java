/*
 * View click handler bound at construction to one dialog; any click on the view dismisses that
 * dialog.
 */
package com.solsatra.android.GloftSMIF;

import android.app.Dialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
    private Dialog dialog;

    DismissDialogListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
