/*
 * Holds the checkout parameters gathered by CcBillingHandler.openCheckout and, when run, opens a
 * web view on CcBillingHandler.instance with the supplied headers. The URL appends these values,
 * the serial key and a version parameter to the base URL.
 */
package com.solsatra.android2d.iap.billings.ccbilling;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.MyWebView;

import java.util.HashMap;

final class WebLoadThread extends Thread {
    private String baseUrl;
    private String ggi;
    private  String liveId;
    private  String contentId;
    private  String verifyToken;
    private String game;
    private HashMap headers;

    WebLoadThread(CcBillingHandler handler, String baseUrl, String ggi, String liveId, String contentId, String verifyToken, String game, HashMap headers) {
      super();
      this.baseUrl = baseUrl;
      this.ggi = ggi;
      this.liveId = liveId;
      this.contentId = contentId;
      this.verifyToken = verifyToken;
      this.game = game;
      this.headers = headers;
   }

   @Override
   public final void run()
   {
      // baseUrl already carries query parameters, so each addition starts with "&". liveId holds
      // openCheckout's acnum, and verifyToken holds its md5.
      MyWebView.open(CcBillingHandler.instance, this.baseUrl + "&" + 
              IapUtils.getString2(R.string.k_getParamGGI) + "=" + this.ggi + "&" + 
              IapUtils.getString2(R.string.k_getParamGLiveId) + "=" + this.liveId + "&" + 
              IapUtils.getString2(R.string.k_getParamContentId) + "=" + this.contentId + "&" + 
              IapUtils.getString2(R.string.k_getParamVerify) + "=" + this.verifyToken + "&" + 
              IapUtils.getString2(R.string.k_getParamGame) + "=" + this.game + "&" + 
              IapUtils.getString2(R.string.k_getParamD) + "=" + IapUtils.readSerialKey() + "&v=1.3", this.headers);
   }
}
