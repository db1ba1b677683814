package com.solsatra.android.GloftSMIF;

/**
 * The disclaimer dialog's texts, by language; LegalDialogRunnable shows entry 0. The message must
 * hold an "<a href=" link, which the dialog shows apart.
 */
final class LegalDialogConfig {
    static int[] mainContent = {R.string.DISCLAIMER_MAIN_CONTENT};
    static int[] agree = {R.string.DISCLAIMER_AGREE};
    static int[] disagree = {R.string.DISCLAIMER_DISAGREE};
}
