/*
 * Resolves the URL through a SplashScreenActivity helper for the owner's activity and falls back
 * to the raw URL if that returns null. It then removes every "link:" occurrence and opens the
 * result.
 */
package com.solsatra.android.GloftSMIF;

final class LinkLauncher implements Runnable {
    private LinkHandler owner;
    private String url;

    LinkLauncher(LinkHandler owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public final void run() {
        String result = SplashScreenActivity.access$2800(owner.activity, url);
        if (result == null) {
            result = url;
        }
        LinkHandler.openUrl(result.replace("link:", ""));
    }
}
