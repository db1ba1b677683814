package com.solsatra.android2d.iap;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.IapUtils;

/**
 * Builds, on the UI thread, IapManager's purchaseDialog for a purchase that was paid before the
 * game closed (confirmSmsPurchase, stored result 7): its OK has the billing server record the
 * transaction through the purchase's billing method.
 */
final class VerifyThread implements Runnable {
    private BillingInfo billing;

    VerifyThread(BillingInfo billing) {
        this.billing = billing;
    }

    @Override
    public void run() {
        int index = IapManager.getItemIndex();
        String type = IapManager.getCurrentItemIdOrDefault();

        AlertDialog.Builder builder = new AlertDialog.Builder(IapUtils.getContext());
        builder.setTitle(IapManager.getDialogText(index, type, 0));
        builder.setMessage(IapManager.getDialogText(index, type, 1));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread() {
                    @Override
                    public void run() {
                        billing.startTransaction(false);
                    }
                }.start();
            }
        });
        IapManager.instance.purchaseDialog = builder.create();
    }
}
