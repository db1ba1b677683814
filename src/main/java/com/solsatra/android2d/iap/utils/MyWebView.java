/*
 * Shows a billing page in an in-app WebView and, once SEND_SMS is granted, texts a confirmation
 * and saves the purchase id. open puts the billing info, URL and header map in static fields and
 * starts the activity, and onCreate reads them to load the page, so open must run first. A
 * PageClient handles the page, and the parse helpers cut values out of the current URL. Back walks
 * the web history, or ends the purchase with an error result when SMS was not granted.
 */
package com.solsatra.android2d.iap.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingInfo;

import java.util.HashMap;

public class MyWebView extends Activity {
    /**
     * Static so open can pass values to the instance the system creates; calling open again before
     * onCreate overwrites them.
     */
    static BillingInfo billing = null;
    static HashMap<String, String> postParams = new HashMap<>();
    private static String url;
    String smsNumber;
    String smsText;
    WebView webView = null;
    boolean smsGranted = false;
    boolean navigationLocked = false;

    /**
     * Any exception from clearHistory is swallowed so finish still runs.
     */
    final void clearHistoryAndFinish() {
        try {
            if (webView != null) {
                webView.clearHistory();
            }
        } catch (Exception e) {
        }
        finish();
    }

    public static void open(BillingInfo billingInfo, String str, HashMap<String, String> hashMap) {
        billing = billingInfo;
        url = str;
        postParams = hashMap;
        Intent intent = new Intent(IapUtils.getContext(), MyWebView.class);
        IapUtils.getContext().startActivity(intent);
    }

    // The flag is always set to true, whatever value is passed.
    static boolean markSmsGranted(MyWebView view, boolean value) {
        view.smsGranted = true;
        return true;
    }

    // Text between "&error=" and "&message=" in the current URL.
    static String parseError(MyWebView view) {
        // Offset 7 is the length of "&error=", so "...&error=E1&message=x" gives "E1"; if either
        // marker is absent, indexOf returns -1 and substring throws.
        return view.webView.getUrl()
                .substring(view.webView.getUrl().indexOf("&error=") + 7, view.webView.getUrl().indexOf("&message="));
    }

    // Text between "&id=" and "&trxid=" in the current URL.
    static String parseId(MyWebView view) {
        // Cuts from just after "&id=" (4 characters) to the end, then trims at the first "&trxid="
        // in that tail.
        String str = view.webView.getUrl().substring(view.webView.getUrl().indexOf("&id=") + 4, view.webView.getUrl().length());
        return str.substring(0, str.indexOf("&trxid="));
    }

    // Text between "&trxid=" and "&v=" in the current URL.
    static String parseTrxId(MyWebView view) {
        String str = view.webView.getUrl().substring(view.webView.getUrl().indexOf("&trxid=") + 7, view.webView.getUrl().length());
        return str.substring(0, str.indexOf("&v="));
    }

    public final void sendSmsConfirmation() {
        // smsNumber and smsText must be set before this runs; no sent or delivery intents are
        // passed.
        SmsManager.getDefault().sendTextMessage(this.smsNumber, null, this.smsText, null, null);
        // The purchase id comes from the same map that loaded the page.
        StorageUtils.savePurchaseId(postParams.get(IapUtils.getString2(R.string.k_headerVBGamerPurchaseID)));
        System.currentTimeMillis();
        BillingInfo.onSmsSent();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        javax.microedition.midlet.MIDlet.bvy = 1;
        this.smsGranted = false;
        setContentView(R.layout.iap_webview);
        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // The map goes as extra HTTP headers on the first load.
        this.webView.loadUrl(url, postParams);
        this.webView.setWebViewClient(new PageClient(this, this));
    }

    @Override
    protected void onDestroy() {
        if (this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
        }
        super.onDestroy();
        javax.microedition.midlet.MIDlet.bvy = 2;
    }

    @Override
    public boolean onKeyUp(int i, KeyEvent keyEvent) {
        // Only key code 4 (back) is handled, and only when the view exists and navigationLocked is
        // false.
        if (i != 4 || this.webView == null || this.navigationLocked) {
            return super.onKeyUp(i, keyEvent);
        }
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else if (!this.smsGranted) {
            IapManager.setResult(10);
            IapManager.setErrorCode(-100);
            android.support.v4.a.g.C();
            clearHistoryAndFinish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (strArr.length > 0 && strArr[0].equals("android.permission.SEND_SMS")) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (iArr.length > 0 && iArr[0] == 0) {
                sendSmsConfirmation();
            } else {
                IapManager.showPermissionDenied("android.permission.SEND_SMS");
            }
        }
        // Runs after every permission result, granted, denied or another permission.
        clearHistoryAndFinish();
    }
}
