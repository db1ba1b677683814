package com.solsatra.android2d.iap;

import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.utils.Item;
import com.solsatra.android2d.iap.utils.StorageUtils;

/**
 * The purchase itself, off the UI thread. The item's billing method is kept as the purchase's
 * handle, with what a restart needs (slot, type, content, credentials, price and old price). The
 * billing server then opens the transaction, and on its go the payment starts (the order SMS, the
 * card page). A refusal for the transaction limit shows the server's message.
 */
final class PurchaseStartThread implements Runnable {
    private String type;
    private int index;

    /**
     * @param id the game's own id of the purchase, which the billing servers are not told
     */
    PurchaseStartThread(String type, int index, long id) {
        this.type = type;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            Item item = IapManager.getCatalog().getItemsByType(type.toLowerCase()).get(index);
            BillingInfo billing = item.getBillingInfo();

            StorageUtils.setValue(billing.billingName, 20);
            StorageUtils.setValue(String.valueOf(index), 2);
            StorageUtils.setValue(type, 6);
            StorageUtils.setValue(billing.contentId, 56);
            StorageUtils.setValue(billing.accessKey, 24);
            StorageUtils.setValue(billing.accessSecret, 25);
            StorageUtils.setValue(billing.getPriceString(), 53);
            StorageUtils.setValue(item.getOldPriceText(), 54);
            billing.saveParams(billing.contentId);

            IapManager.waitForHkUrl();
            int result = billing.commitPurchase(item);

            if (result == 0) {
                billing.openCheckout(billing.contentId);
            } else if (result == 403 || result == 429) {
                IapManager.showMessage(IapManager.getCrmSecret());
            }
        } catch (Exception e) {
            IapManager.setResult(3);
        }
    }
}
