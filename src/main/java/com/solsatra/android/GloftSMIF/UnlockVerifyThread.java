/*
 * Background worker for unlock verification. It creates the device and billing helpers in Start,
 * switches to the phone data service when needed, sends the verification request and waits for the
 * reply, then restores the data settings. The outcome becomes one result code, where 0 means
 * success, which decides whether UnlockSuccessThread or UnlockFailureThread runs on the UI thread.
 * The activity's lastTimestamp, hasPendingTimer and timeoutMillis set the wait limits.
 */
package com.solsatra.android.GloftSMIF;

final class UnlockVerifyThread extends Thread {
    private Start activity;
    private String requestArg1, requestArg2, requestArg3, requestArg4, requestArg5, requestArg6, requestArg7;

    UnlockVerifyThread(Start start, String requestArg1, String requestArg2, String requestArg3, String requestArg4,
                       String requestArg5, String requestArg6, String requestArg7) {
        this.activity = start;
        this.requestArg1 = requestArg1;
        this.requestArg2 = requestArg2;
        this.requestArg3 = requestArg3;
        this.requestArg4 = requestArg4;
        this.requestArg5 = requestArg5;
        this.requestArg6 = requestArg6;
        this.requestArg7 = requestArg7;
    }

    @Override
    public final void run() {
        boolean billingDone = false;
        // Starts at -1, so a run that never completes a billing request ends on the failure path.
        int result = -1;

        AppUtils.log("Creating device instance in oncreate");
        // Fresh instances replace any earlier ones held in Start's statics.
        Start.deviceInfo = new DeviceInfo();
        AppUtils.log("Creating xplayer instance in oncreate");
        Start.flowHelper = new BillingClient(Start.deviceInfo);

        // hasPendingTimer records that the data settings were changed and must be restored later;
        // lastTimestamp starts the timeout clock.
        if (DeviceInfo.needsDataSwitch()) {
            DeviceInfo.switchToDataService();
            activity.lastTimestamp = System.currentTimeMillis();
            activity.hasPendingTimer = true;
        } else {
            activity.hasPendingTimer = false;
        }

        if (activity.hasPendingTimer) {
            // Polls every 50 ms until Wi-Fi is off, with no time limit.
            while (DeviceInfo.isWifiActive()) {
                AppUtils.log("Disabling Wi-Fi");
                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }
            }

            // Stops waiting for data once timeoutMillis has passed since the switch; for example,
            // with 10000 it gives up after about ten seconds even if data is not ready.
            while (!DeviceInfo.isDataReady() && 
                    System.currentTimeMillis() - this.activity.lastTimestamp <= this.activity.timeoutMillis) {
                AppUtils.log("Waiting for transference on Phone Data Service");
                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }
            }
        }

        if (DeviceInfo.needsBillingRequest()) {
            Start.flowHelper.startVerification(requestArg1, requestArg2, requestArg3, requestArg4, requestArg5,
                    requestArg6, requestArg7);
            // Polls every 50 ms until the billing client has a response, with no time limit.
            while (!Start.flowHelper.isResponseReady()) {
                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }
            }
            billingDone = true;
        }

        // Restores settings only if they were changed above, and restarts the clock for the Wi-Fi
        // wait.
        if (this.activity.hasPendingTimer) {
            DeviceInfo.restoreDataSettings();
            this.activity.hasPendingTimer = false;
            this.activity.lastTimestamp = System.currentTimeMillis();
            while (DeviceInfo.isWifiTransitioning() && 
                    System.currentTimeMillis() - this.activity.lastTimestamp <= this.activity.timeoutMillis) {
                AppUtils.log("ENABLING Wi-Fi!!!");
                try {
                    Thread.sleep(50L);
                } catch (Exception ignored) {
                }
            }
        }

        if (!billingDone) {
            AppUtils.log("IAP_ERROR_CONNECTION 1!!!");
        } else if (BillingClient.getErrorCode() != 0) {
            // An error code of -2 becomes -1; any other non-zero code passes through as the
            // result.
            result = BillingClient.getErrorCode() == -2 ? -1 : BillingClient.getErrorCode();
            AppUtils.log("IAP_ERROR_CONNECTION 2!!! " + BillingClient.getErrorCode());
        } else {
            try {
                // Even a clean response fails with -5 when the unlock code does not validate or
                // the validation throws.
                if (!Start.validateUnlockCode(Start.flowHelper.getUnlockCode())) {
                    AppUtils.log("IAP_INVALID_REQUEST 2!!!");
                    result = -5;
                } else {
                    AppUtils.log("SUCCESS 2!!!");
                    result = 0;
                }
            } catch (Exception e) {
                AppUtils.log("Exception when verify Unlock code!!!");
                result = -5;
            }
        }

        AppUtils.log(" HTTP ErrorCode = " + result);

        // Only a result of 0 unlocks; both outcomes run on the UI thread because they change the
        // layout.
        if (result == 0) {
            Start.currentActivity.runOnUiThread(new UnlockSuccessThread(this));
        } else {
            Start.currentActivity.runOnUiThread(new UnlockFailureThread(this));
        }
    }
}
