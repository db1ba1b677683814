package com.solsatra.android2d.iap.utils;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingInfo;

/**
 * Follows MyWebView's billing page. The page that ends the payment carries its outcome in its URL:
 * "&error=<code>&message=<text>" ends the purchase failed with that code; "&id=<purchase
 * id>&trxid=<transaction id>&v=" keeps both ids and has the billing server verify the payment,
 * with Back locked until it answers. An "sms:<number>?body=<text>" link pays by SMS: it asks for
 * SEND_SMS, and MyWebView sends the SMS once it is granted.
 */
final class PageClient extends WebViewClient {
    private final MyWebView owner;
    private final MyWebView activity;

    PageClient(MyWebView owner, MyWebView activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("sms:")) {
            return false;
        }
        String address = Uri.parse(url).getSchemeSpecificPart();
        int query = address.indexOf('?');
        int body = address.indexOf("body=");
        this.owner.smsNumber = query == -1 ? address : address.substring(0, query);
        this.owner.smsText = body == -1 ? "" : address.substring(body + 5);
        MyWebView.markSmsGranted(this.owner, true);
        this.activity.requestPermissions(new String[] {"android.permission.SEND_SMS"}, 0);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (this.owner.navigationLocked || url == null) {
            return;
        }
        if (url.indexOf("&error=") != -1 && url.indexOf("&message=") != -1) {
            IapManager.setResult(3);
            IapManager.setErrorCode(IapUtils.parseIntOrDefault(MyWebView.parseError(this.owner)));
            this.owner.clearHistoryAndFinish();
        } else if (url.indexOf("&id=") != -1 && url.indexOf("&trxid=") != -1 && url.indexOf("&v=") != -1) {
            this.owner.navigationLocked = true;
            StorageUtils.savePurchaseId(MyWebView.parseId(this.owner));
            StorageUtils.saveString(MyWebView.parseTrxId(this.owner), 39);
            final BillingInfo billing = MyWebView.billing;
            new Thread() {
                @Override
                public void run() {
                    billing.checkVerification();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            owner.clearHistoryAndFinish();
                        }
                    });
                }
            }.start();
        }
    }
}
