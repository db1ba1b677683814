package com.solsatra.android2d.iap;

import android.text.TextUtils;

import com.solsatra.android2d.iap.billings.BillingInfo;

/**
 * Has the billing server confirm a purchase whose reply code the player gave (verifyAndPurchase),
 * through the billing method kept as its handle: without the transaction's code that code is asked
 * for first (the post-transaction), else the transaction is recorded at once.
 */
final class HandleVerifyTask implements Runnable {
    private String handle;

    HandleVerifyTask(String handle) {
        this.handle = handle;
    }

    @Override
    public void run() {
        BillingInfo billing = android.support.a.a_2.c(handle);

        if (TextUtils.isEmpty(IapManager.getMsisdn())) {
            billing.checkVerification();
        } else {
            billing.startTransaction(false);
        }
    }
}
