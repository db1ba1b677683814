/*
 * Click handler that opens the URL captured at construction through SmsModel.openUrl, ignoring
 * both the view and the SmsModel argument.
 */
package com.solsatra.android.GloftSMIF;

import android.view.View;

final class OpenLinkOnClickListener implements View.OnClickListener {
    private String url;

    OpenLinkOnClickListener(final SmsModel paramSmsModel, final String paramString) {
        this.url = paramString;
    }

    @Override
    public final void onClick(final View paramView) {
        SmsModel.openUrl(this.url);
    }
}
