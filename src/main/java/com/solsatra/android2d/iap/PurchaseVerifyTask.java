/*
 * Loads the in-app purchase catalog on a worker thread and turns the outcome into IapManager's
 * result and error code. It starts from the catalog JSON returned by i.M(). That JSON is dropped
 * if the version check fails or it is invalid, and then StoreConfig may load one for the selected
 * store. A catalog that loads is parsed, indexed and sorted. If ready, it leads to
 * onBillingResumed or to result 11; if not, to result 4 or 11. The task finally clears
 * refreshInProgress, which SessionWatchdogThread sets before starting it.
 */
package com.solsatra.android2d.iap;

import android.os.SystemClock;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.GloftSMIF.screen800x480.ConfigLoader;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.billing.FedBilling;
import com.solsatra.android2d.iap.store.StoreConfig;
import com.solsatra.android2d.iap.store.StoreInfo;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.JsonUtils;
import com.solsatra.android2d.iap.utils.StorageUtils;
import com.solsatra.android2d.iap.utils.StoreProductParser;

import org.json.JSONObject;

final class PurchaseVerifyTask implements Runnable {
    private IapManager owner;

    private PurchaseVerifyTask(IapManager parent) {
        owner = parent;
    }

    /**
     * The byte argument is ignored. It only tells this package-visible constructor apart from the
     * private one.
     */
    PurchaseVerifyTask(IapManager parent, byte dummy) {
        this(parent);
    }

    @Override
    public void run() {
        try {
            // The feed is preloaded only when the network is up and the billing type equals one of
            // five billing-type resource strings.
            boolean shouldPreloadFeed = ActivityWrapper.isNetworkAvailable()
                    && (IapManager.billingType.equals(com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_IAPGoogleBilling))
                    || IapManager.billingType.equals(com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_IAPBlackBerryBilling))
                    || IapManager.billingType.equals(com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_IAPAmazonBilling))
                    || IapManager.billingType.equals(com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_IAPBazaarBilling)) || IapManager.billingType.equals(com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_IAPYandexBilling)));
            if (shouldPreloadFeed) {
                IapManager.preloadFeed();
            }

            // elapsedRealtime is monotonic, so timerBase is not affected by changes to the wall
            // clock.
            IapManager.timerBase = SystemClock.elapsedRealtime();
            boolean catalogReady = false;
            StoreProductParser parser = owner.productParser;
            String feedUrl = owner.iapUrl;
            // Reset on every run, so only the check further down can turn discounts off for this
            // load.
            IapManager.disableDiscount = false;
            JSONObject catalogJson = android.support.v4.a.i.M();
            boolean catalogAvailable = true;

            // In 800x480 builds, a failed config download leaves catalogAvailable false. That
            // skips the version check and the StoreConfig flags, and keeps the JSON from i.M() as
            // it is.
            if (ActivityWrapper.buildName.indexOf("800x480") >= 0) {
                ConfigLoader.getInstance();
                catalogAvailable = ConfigLoader.wasDownloadSuccessful();
            }

            if (catalogAvailable) {
                String inAppConfig = StorageUtils.read(37);
                StoreConfig.getInstance().busy = true;
                StoreConfig.getInstance().loaded = true;
                if (catalogJson != null) {
                    // The cached JSON is discarded when the catalog version parses to -1, or when
                    // a version saved in slot 37 differs from it. For example, saved "12" with
                    // current "13" discards it, while saved "13", or nothing saved, keeps it.
                    if (com.solsatra.android2d.iap.utils.IapUtils.parseIntOrDefault(ConfigHandler.getCatalogVersion()) == -1
                            || com.solsatra.android2d.iap.utils.IapUtils.parseIntOrDefault(ConfigHandler.getCatalogVersion()) != -1
                            && inAppConfig != null && !inAppConfig
                            .equals(ConfigHandler.getCatalogVersion())) {
                        catalogJson = null;
                    }
                }
            }

            // An invalid catalog is turned into null so the StoreConfig fallback below can replace
            // it.
            if (JsonUtils.isInvalid(catalogJson)) {
                catalogJson = null;
            }

            // The fallback needs os > 0. loaded is reset first, so the discount check
            // below reflects only this load.
            if (catalogJson == null && IapManager.os > 0) {
                String storeId = StoreInfo.getInstance().selectedStoreId;
                StoreConfig.getInstance().busy = true;
                StoreConfig.getInstance().loaded = false;
                StoreConfig.getInstance().load(storeId);
                catalogJson = StoreConfig.getInstance().storeConfig;
            }

            // If it is still null here, because os is 0 or less or the fallback gave nothing,
            // catalogReady stays false and the not-ready branches below decide the result.
            if (catalogJson != null) {
                parser.loadStoreProducts(catalogJson);
                if (IapManager.hasCatalogFlag() && StoreConfig.getInstance().loaded) {
                    IapManager.disableDiscount = true;
                }

                // An empty catalog still counts as ready but skips saving the version and the item
                // updates. Visible packs are in itemsByType, hidden ones in items until indexed.
                if (!IapManager.getCatalog().itemsByType.isEmpty() || !IapManager.getCatalog().items.isEmpty()) {
                    if (ActivityWrapper.isNetworkAvailable()) {
                        // The version is stored only when online. Slot 37 is the same slot read
                        // above for the next run's comparison.
                        StorageUtils.write("" + ConfigHandler.getCatalogVersion(), 37);
                    }

                    IapManager.getCatalog().indexItems();
                    // The cash and coin type names from resources are lowercased before being
                    // passed.
                    IapManager.getCatalog().restoreSortOrder(
                            com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_ItemCash).toLowerCase(),
                            com.solsatra.android2d.iap.utils.IapUtils.getString2(R.string.k_ItemCoin).toLowerCase());
                    // With image caching on, the catalog is ready only if images were cached and
                    // are present. Otherwise saveSortOrder() makes it ready at once.
                    if (IapManager.imageCachingEnabled) {
                        // Both must succeed, and && skips the presence check when caching fails.
                        // Otherwise the catalog stays not ready even though it has items, and
                        // saveSortOrder is not called on this path.
                        if (com.solsatra.android2d.iap.utils.IapUtils.cacheItemImages()
                                && com.solsatra.android2d.iap.utils.IapUtils.areItemImagesCached()) {
                            catalogReady = true;
                        }
                    } else {
                        IapManager.getCatalog().saveSortOrder();
                        catalogReady = true;
                    }
                } else {
                    IapManager.getCatalog().saveSortOrder();
                    catalogReady = true;
                }
            }

            if (catalogReady) {
                // A ready catalog whose purchase info has no typed items still ends with result
                // 11: error code -7 when credit card is enabled or the version parses, and -18
                // otherwise.
                if (!owner.productParser.purchaseInfo.itemsByType.isEmpty()) {
                    try {
                        // Any exception from naming the store is ignored, so the timer and
                        // onBillingResumed below still run.
                        if (FedBilling.getInstance() != null) {
                            FedBilling.setStoreName(IapManager.instance.productParser.purchaseInfo.name);
                        }
                    } catch (Exception e) {
                    }

                    IapManager.timerStart = com.solsatra.android2d.iap.utils.IapUtils
                            .getTimeDifference(IapManager.getRegionCode(), IapManager.getServerTime());
                    IapManager.onBillingResumed();
                } else if (IapManager.isCreditCardEnabled()
                        || com.solsatra.android2d.iap.utils.IapUtils.parseIntOrDefault(ConfigHandler.getCatalogVersion()) != -1) {
                    IapManager.setResult(11);
                    IapManager.setErrorCode(-7);
                } else {
                    IapManager.setResult(11);
                    IapManager.setErrorCode(-18);
                }
            } else if (IapManager.os > 0
                    && com.solsatra.android2d.iap.utils.IapUtils.parseIntOrDefault(ConfigHandler.getCatalogVersion()) != -1) {
                IapManager.setResult(4);
                IapManager.setErrorCode(0);
            } else {
                IapManager.setResult(11);
                if (!ActivityWrapper.isNetworkAvailable()) {
                    IapManager.setErrorCode(-20);
                } else {
                    IapManager.setErrorCode(-6);
                }
            }
        } catch (Exception e) {
            // Any exception in the steps above gives the same result as an online failure, 11 with
            // -6. The flag below is cleared after the catch, so it is reset on that path too.
            IapManager.setResult(11);
            IapManager.setErrorCode(-6);
        }
        // The watchdog may start its next refresh.
        IapManager.refreshInProgress = false;
    }
}
