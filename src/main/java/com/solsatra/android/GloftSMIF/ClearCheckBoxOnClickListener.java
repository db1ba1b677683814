/*
 * Click handler that clears the check box passed in at construction whenever it is checked; the
 * SmsModel argument is ignored and nothing else changes.
 */
package com.solsatra.android.GloftSMIF;

import android.view.View;
import android.widget.CheckBox;

final class ClearCheckBoxOnClickListener implements View.OnClickListener {
    private CheckBox checkBox;

    ClearCheckBoxOnClickListener(final SmsModel paramSmsModel, final CheckBox paramCheckBox) {
        this.checkBox = paramCheckBox;
    }

    @Override
    public final void onClick(final View paramView) {
        if (this.checkBox.isChecked()) {
            this.checkBox.setChecked(false);
        }
    }
}
