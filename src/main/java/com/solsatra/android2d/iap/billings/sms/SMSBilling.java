/*
 * Carries out SMS-based purchases. commitPurchase asks the server for a pre-transaction and stores
 * the shop user id, SMS transaction id and platform id in storage slots 48, 55 and 46, which
 * openCheckout later reads back into the order payload. openCheckout checks the SMS and phone
 * permission flags and packs the order fields into a bit string, which it encrypts and
 * text-encodes. It then either shows a confirmation dialog or starts SmsSendThread to send the
 * order to the shortcode. SMSResponseReceiver accepts a reply carrying an allowed parenthesised
 * code and fails on a recognised "#E-" error; sendTransaction and checkVerification report the
 * result to the server, and saveParams/restoreParams persist the billing parameters.
 */
package com.solsatra.android2d.iap.billings.sms;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.a.a_2;
import android.telephony.SmsMessage;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.billings.common.encoding.PayloadEncoder;
import com.solsatra.android2d.iap.utils.BinaryEncoder;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.GzipLoader;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.Item;
import com.solsatra.android2d.iap.utils.SmsCipher;
import com.solsatra.android2d.iap.utils.SmsTextEncoder;
import com.solsatra.android2d.iap.utils.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class SMSBilling extends BillingInfo {
    /**
     * Shared by every instance and by SmsSendThread: openCheckout resets it to 0 before sending,
     * and each failed send increments it, so it allows exactly one retry.
     */
    static int sendRetryCount = 0;
    /**
     * Static, so each new SMSBilling replaces the receiver; the receiver keeps a reference to the
     * instance that created it.
     */
    public static SMSResponseReceiver smsResponseReceiver;
    /**
     * Built by appendToBody from the alias, the order marker and the encoded order; openCheckout
     * resets it to "" first, and SmsSendThread may strip the marker on retry.
     */
    String smsBody;
    private String platformId;
    /**
     * Set true while a confirmation dialog is being shown, so that a second showConfirmDialog call
     * is ignored until something clears it.
     */
    boolean smsPending;
    Dialog confirmDialog;

    public SMSBilling() {
        super();
        this.smsPending = false;
        this.billingName = IapUtils.getString2(R.string.k_SMSBilling);
        smsResponseReceiver = new SMSResponseReceiver(this);
        // The order names the SIM's operator (or the one typed at the fake SIM prompt).
        this.mccMnc = ConfigHandler.getMccMnc();
    }

    @Override
    public final void checkVerification() {
        // A status without any "0" is treated as already settled: the purchase is marked finished
        // (result 7) without contacting the server.
        if (IapManager.getTransactionStatus().indexOf("0") == -1) {
            IapManager.setResult(7);
            IapManager.clearPurchaseState();
            return;
        }
        // The request is signed with the key and secret held in storage slots 24 and 25.
        GzipLoader gzipLoader = new GzipLoader(new ConfigHandler(StorageUtils.getValue(24), StorageUtils.getValue(25)), false);
        // Posts the SMS transaction id that commitPurchase stored in slot 55.
        gzipLoader.sendRequest(IapUtils.getString2(R.string.k_PostTransactionUrl), IapUtils.getString2(R.string.k_getParamActionPostTransaction) + "&" + IapUtils.getString2(R.string.k_getParamCRMPHDSystem) + "&" + IapUtils.getString2(R.string.k_SMSTransactionId) + "=" + StorageUtils.getValue(55), 0);
        // Poll until the request has completed.
        while (!gzipLoader.isFinished(IapUtils.getString2(R.string.k_getParamActionPostTransaction))) {
            try {
                Thread.sleep(50L);
            } catch (Exception e) {
            }
        }
        // A response code of 0 means success here; any other code sets result 2.
        if (gzipLoader.responseCode == 0) {
            String trackingId = "";
            try {
                // If the body is not JSON or has no "tracking_id", the empty string is stored
                // instead.
                trackingId = new JSONObject(gzipLoader.getResponse()).getString("tracking_id");
            } catch (JSONException e) {
            }
            StorageUtils.setValue(trackingId, 39);
            // The follow-up work runs on its own thread, so this method returns without waiting
            // for it.
            new Thread(new SmsStateResetTask(this)).start();
            return;
        }
        IapManager.setResult(2);
    }

    @Override
    public final String restoreParams() {
        // Slots 30 to 33 and 28 mirror those written by saveParams, so the two methods must keep
        // the same slot numbers.
        this.alias = StorageUtils.getValue(30);
        this.shortcode = StorageUtils.getValue(31);
        this.mccMnc = StorageUtils.getValue(32);
        this.type = StorageUtils.getValue(33);
        return StorageUtils.getValue(28);
    }

    final void startSendThread() {
        new SmsSendThread(this).start();
    }

    // Accessors used by the helper threads and receivers of this package.
    static void sendByMethod(SMSBilling billing, int code, String text) {
        new SmsComposeThread(billing, code, text).start();
    }

    static boolean access$3000(SMSBilling billing, String text) {
        return IapUtils.isNonEmpty(text);
    }

    static boolean setSendingState(SMSBilling billing, boolean value) {
        billing.smsPending = false;
        return false;
    }

    static boolean access$3500(SMSBilling billing, String text) {
        return IapUtils.isNonEmpty(text);
    }

    static int access$3700(int value) {
        sendRetryCount = 0;
        return 0;
    }

    /**
     * A null part is skipped; every other part gets a trailing space, which openCheckout removes
     * with trim() at the end. For example, alias "A" then the marker then "X" gives "A GLOrder X "
     * before trimming.
     */
    private void appendToBody(String part) {
        if (part != null) {
            this.smsBody += part + " ";
        }
    }

    private void showConfirmDialog(String message) {
        // Does nothing while a dialog is already showing or a send is pending, so repeated
        // checkout calls do not stack dialogs.
        if (this.confirmDialog == null || !this.confirmDialog.isShowing()) {
            if (!this.smsPending) {
                this.smsPending = true;
                try {
                    // The dialog is built on the UI thread, while a separate thread is started to
                    // follow it up; any exception is swallowed.
                    IapManager.getActivity().runOnUiThread(new SmsDialogThread(this, message));
                    new SmsShowDialogThread(this).start();
                } catch (Exception e) {
                }
            }
        }
    }

    // Looks for a code written as "(xxxxx)" in the reply; prefers the one matching the stored order code.
    public static String extractOrderCode(String messageBody) {
        // Dots and colons become spaces so that "Code:(AB123)." splits into the token "(AB123)".
        String[] split = messageBody.replace('.', ' ').replace(':', ' ').split(" ");
        String orderCode = StorageUtils.getOrderCode();
        String code = "";
        for (int i = 0; i < split.length; i++) {
            // Only tokens of exactly 7 characters qualify, so the code between the parentheses is
            // always 5 characters.
            if (split[i].startsWith("(") && split[i].endsWith(")") && split[i].length() == 7) {
                code = split[i].substring(1, split[i].length() - 1);
                // With no stored order code, or when no candidate matches, the loop runs to the
                // end.
                if (orderCode != null && orderCode.length() > 0 && IapUtils.checkCode(code, orderCode)) {
                    return code;
                }
            }
        }
        // Returns the last parenthesised candidate found, or "" when the message has none.
        return code;
    }

    @Override
    public final int commitPurchase(Item item) {
        int result;
        // Without server validation, the SMS transaction id in slot 55 is cleared, so openCheckout
        // leaves that field out of the order, and the purchase proceeds with 0.
        if (!ConfigHandler.isServerValidationEnabled()) {
            StorageUtils.setValue("", 55);
            result = 0;
        } else {
            String url = android.support.v4.a.i.K();
            if (url == null || url.equals("")) {
                // When the first URL source is null or empty, the CRM URL from IapManager is used.
                url = IapManager.getCrmUrl();
            }
            String contentInfo = "";
            try {
                // The content info is encoded as UTF-8 bytes; if that throws, an empty value is
                // sent.
                contentInfo = PayloadEncoder.encode(item.getContentInfo().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
            }
            BillingInfo billing = item.getBillingInfo();
            // The request is signed with the item's own billing key and secret, not the stored
            // ones used by sendTransaction.
            GzipLoader gzipLoader = new GzipLoader(new ConfigHandler(billing.accessKey, billing.accessSecret), false);
            String params = IapUtils.getString2(R.string.k_getParamActionPreTransaction) + "&" + IapUtils.getString2(R.string.k_getParamShop) + "=" + billing.getText("carrier_name") + "&" + IapUtils.getString2(R.string.k_getParamToken) + "=" + a_2.d(android.support.v4.a.i.N()) + "&" + IapUtils.getString2(R.string.k_getParamCInfo) + "=" + contentInfo + "&" + IapUtils.getString2(R.string.k_getParamFCId) + "=" + a_2.d(android.support.v4.a.i.G()) + "&" + IapUtils.getString2(R.string.k_getParamFederationDC) + "=" + (android.support.v4.a.i.E() == null ? "" : android.support.v4.a.i.E()) + "&" + IapUtils.getString2(R.string.k_getParamFederationOffline) + "=" + (android.support.v4.a.i.L() ? "0" : "1") + "&" + IapUtils.getString2(R.string.k_getParamFederationCredentials) + "=" + a_2.d(android.support.v4.a.i.H()) + "&" + IapUtils.getString2(R.string.k_getParamAnonCredentials) + "=" + a_2.d(android.support.v4.a.i.I()) + "&" + IapUtils.getString2(R.string.k_getParamDeviceId) + "=" + android.support.v4.a.i.F() + "&" + IapUtils.getString2(R.string.k_getParamAndroidDevice) + "=" + a_2.d(ActivityWrapper.getDeviceName()) + "&" + IapUtils.getString2(R.string.k_getParamAndroidModel) + "=" + a_2.d(ActivityWrapper.getPhoneModel());
            // A fresh nonce is kept on the loader so that the signature check below can compare
            // the response against it.
            gzipLoader.requestNonce = a_2.v();
            gzipLoader.sendRequest(url, params, 1);
            // Poll until the request has completed.
            while (!gzipLoader.isFinished(IapUtils.getString2(R.string.k_getParamActionPreTransaction))) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                }
            }
            if (gzipLoader.responseCode == 0) {
                // A response that fails the signature check is rejected with error -5 and result
                // -1000, and nothing is stored.
                if (!a_2.a(gzipLoader.getResponse(), gzipLoader.requestNonce, gzipLoader.responseSignature, IapManager.getCrmKey())) {
                    IapManager.setResult(3);
                    IapManager.setErrorCode(-5);
                    result = -1000;
                } else {
                    // These three values feed the order payload: openCheckout encodes slot 48 as
                    // the shop user id, slot 55 as the SMS transaction id, and slot 46 as the
                    // platform id.
                    StorageUtils.setValue(gzipLoader.getField("shop_user_id"), 48);
                    StorageUtils.setValue(gzipLoader.getField("sms_trx_id"), 55);
                    this.platformId = gzipLoader.getField("platform_id");
                    if (IapUtils.isNonEmpty(this.platformId)) {
                        // The platform id is saved as a separate record only when it is non-empty,
                        // but slot 46 is overwritten even with an empty value.
                        StorageUtils.saveRecord(IapUtils.getString2(R.string.k_IAPSaveUpdatePlatformIdRMSName), this.platformId);
                    }
                    StorageUtils.setValue(this.platformId, 46);
                    result = 0;
                }
            } else if (gzipLoader.responseCode != 403 && gzipLoader.responseCode != 429) {
                IapManager.setResult(3);
                IapManager.setErrorCode(IapUtils.sumCodes(String.valueOf(gzipLoader.responseCode), gzipLoader.getField("code")));
                result = -1000;
            } else {
                // Transaction limit reached: keep the server's message and the waiting time.
                android.support.v4.a.g.l(gzipLoader.getField("code"));
                IapManager.setCrmKey(gzipLoader.getField("message"));
                IapManager.setNextTransactionTime(gzipLoader.getField("next_transaction_time"));
                IapManager.setSecondsBeforeNextTransaction(gzipLoader.getField("seconds_before_next_transaction"));
                // The caller gets 403 or 429 itself rather than -1000, so it can tell a rate limit
                // apart from other failures.
                result = gzipLoader.responseCode;
            }
        }
        return result;
    }

    @Override
    public final void sendTransaction(String contentId, String restoreData, String shop, boolean restore) {
        // A restore always contacts the server; a normal transaction does so only while the status
        // string contains "0".
        if (restore || IapManager.getTransactionStatus().indexOf("0") != -1) {
            String value;
            IapManager.setResult(1);
            // The request is signed with the stored key and secret from slots 24 and 25.
            GzipLoader gzipLoader = new GzipLoader(new ConfigHandler(StorageUtils.getValue(24), StorageUtils.getValue(25)), false);
            String url = android.support.v4.a.i.K();
            if (url == null || url.equals("")) {
                url = IapManager.getCrmUrl();
            }
            // A restore sends the caller's shop and content id; a normal purchase uses the shop in
            // slot 52 and the current item id.
            if (restore) {
                value = shop;
            } else {
                value = StorageUtils.getValue(52);
            }
            // The restore flag is sent as 1 or 0, and the restore data field carries restoreData
            // on a restore and the MSISDN otherwise.
            String params = ((((((IapUtils.getString2(R.string.k_getParamActionTransaction) + "&" + IapUtils.getString2(R.string.k_getParamShop) + "=" + value) + "&" + IapUtils.getString2(R.string.k_getParamToken) + "=" + a_2.d(android.support.v4.a.i.N()) + "&" + IapUtils.getString2(R.string.k_getParamFCId) + "=" + a_2.d(android.support.v4.a.i.G()) + "&" + IapUtils.getString2(R.string.k_getParamCId) + "=" + (restore ? contentId : IapManager.getCurrentItemId())) + "&" + IapUtils.getString2(R.string.k_getParamRData) + "=" + (restore ? restoreData : IapManager.getMsisdn()) + "&" + IapUtils.getString2(R.string.k_getParamFederationDC) + "=" + (android.support.v4.a.i.E() == null ? "" : android.support.v4.a.i.E()) + "&" + IapUtils.getString2(R.string.k_getParamFederationOffline) + "=" + (android.support.v4.a.i.L() ? "0" : "1") + "&" + IapUtils.getString2(R.string.k_getParamFederationCredentials) + "=" + a_2.d(android.support.v4.a.i.H()) + "&" + IapUtils.getString2(R.string.k_getParamAnonCredentials) + "=" + a_2.d(android.support.v4.a.i.I())) + "&" + IapUtils.getString2(R.string.k_getParamDeviceId) + "=" + android.support.v4.a.i.F()) + "&" + IapUtils.getString2(R.string.k_getParamRestore) + "=" + (restore ? 1 : 0)) + "&" + IapUtils.getString2(R.string.k_getParamAndroidDevice) + "=" + a_2.d(ActivityWrapper.getDeviceName())) + "&" + IapUtils.getString2(R.string.k_getParamAndroidModel) + "=" + a_2.d(ActivityWrapper.getPhoneModel());
            gzipLoader.requestNonce = a_2.v();
            gzipLoader.sendRequest(url, params, 1);
            // Poll until the request has completed.
            while (!gzipLoader.isFinished(IapUtils.getString2(R.string.k_getParamActionTransaction))) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                }
            }
            if (gzipLoader.responseCode == 0) {
                // The transaction counts only if the signature check passes; on a restore, failure
                // is silent and the result is left as 1.
                if (a_2.a(gzipLoader.getResponse(), gzipLoader.requestNonce, gzipLoader.responseSignature, IapManager.getCrmKey())) {
                    String transactionId = "";
                    try {
                        JSONObject response = new JSONObject(gzipLoader.getResponse());
                        // A missing "transaction_id" leaves the id empty; it is still stored.
                        transactionId = response.getString("transaction_id");
                    } catch (JSONException e) {
                    }
                    if (restore) {
                        JSONObject restored;
                        // A restore records content id to transaction id in the JSON held in slot
                        // 60, starting a new object when the slot is not valid JSON. It returns
                        // without setting result 7.
                        IapManager.loadConsumableItems(gzipLoader.getResponse());
                        try {
                            value = StorageUtils.getValue(60);
                            if (IapUtils.isValidJson(value)) {
                                restored = new JSONObject(value);
                            } else {
                                restored = new JSONObject();
                            }
                            restored.put(contentId, transactionId);
                            StorageUtils.setValue(restored.toString(), 60);
                        } catch (JSONException e2) {
                        }
                        return;
                    }
                    // Slot 39 holds the latest transaction id, and checkVerification and the
                    // receiver write the same slot.
                    StorageUtils.setValue(transactionId, 39);
                    IapManager.setResult(7);
                    IapManager.clearPurchaseState();
                    StorageUtils.saveLastResult("" + IapManager.getState());
                } else if (!restore) {
                    IapManager.setResult(3);
                    IapManager.setErrorCode(-5);
                }
            } else if (!restore) {
                IapManager.setResult(2);
            }
        } else {
            // The status has no "0", so the purchase is closed as finished without a server call.
            IapManager.setResult(7);
            IapManager.clearPurchaseState();
        }
    }

    @Override
    public final void openCheckout(String itemCode) {
        // Tells IapManager that the reply receiver is in use again.
        IapManager.receiverUnregistered = false;
        ActivityWrapper.requestPermissions(new String[]{"android.permission.SEND_SMS", "android.permission.READ_PHONE_STATE"});
        // The flags are read straight after the request, so a permission that is still being
        // granted counts as missing here. The checkout then fails with error -16.
        if (!ActivityWrapper.smsPermissionGranted || !ActivityWrapper.phonePermissionGranted) {
            IapManager.setSimUnavailable(false);
            IapManager.setResult(3);
            IapManager.setErrorCode(-16);
            StorageUtils.saveRecord(IapKeys.keyNames[0], "0");
            javax.microedition.midlet.MIDlet.bvy = 2;
        } else if (!IapManager.isHintMode()) {
            IapManager.markFailed(true);
            IapManager.setSimUnavailable(false);
            StorageUtils.saveRecord(IapKeys.keyNames[0], "0");
            // The body must be reset before appendToBody, which concatenates onto it.
            this.smsBody = "";
            if (!IapUtils.isNonEmpty(this.platformId)) {
                // Falls back to the platform id commitPurchase or saveParams stored in slot 46.
                this.platformId = StorageUtils.getValue(46);
            }
            String prefix = this.alias;
            String gameCode = IapManager.getGameCode();
            String simOperator = IapManager.getSimOperator();
            String currentPlatformId = this.platformId;
            String networkCode = this.mccMnc;
            String language = IapManager.getLanguage().toUpperCase(Locale.US);
            // A null or empty extra code becomes "0", and "0" leaves the field out of the payload.
            String extraCode = (IapManager.getExtraCode() == null || IapManager.getExtraCode().equals("")) ? "0" : IapManager.getExtraCode();
            String deviceId = ActivityWrapper.getDeviceId();
            String androidId = ActivityWrapper.getFallbackId();
            String requestId = String.valueOf(StorageUtils.getRequestId());
            int transactionCount = StorageUtils.getTransactionCount();
            new StringBuilder("ct").append(transactionCount);
            String carrierType = StorageUtils.getValue(44);
            // A missing carrier type is encoded as "0".
            if (carrierType == null || carrierType.equals("")) {
                carrierType = "0";
            }
            String shopUserId = StorageUtils.getValue(48);
            String smsTransactionId = StorageUtils.getValue(55);
            if (language == null || language.equals("")) {
                // With no configured language, the device locale's language is used, upper-cased
                // with Locale.US.
                language = Locale.getDefault().getLanguage().toUpperCase(Locale.US);
            }
            // Game code, SIM operator, platform id and network code are all required; if any is
            // missing, the checkout fails with error -5.
            if (IapUtils.isNonEmpty(gameCode) && IapUtils.isNonEmpty(simOperator) && IapUtils.isNonEmpty(currentPlatformId) && IapUtils.isNonEmpty(networkCode)) {
                if (IapUtils.isNonEmpty(itemCode)) {
                    // Order payload as a bit string of tagged fields, padded to whole bytes.
                    String bits;
                    // The first 8 bits are a header whose last two bits tell type "7" (00) from
                    // every other type (01). Each following field is written by
                    // BinaryEncoder.encodeField under its 6-bit tag.
                    if (this.type.equals("7")) {
                        bits = "100000" + "00";
                    } else {
                        bits = "100000" + "01";
                    }
                    bits += BinaryEncoder.encodeField("000000", gameCode);
                    bits = (bits + BinaryEncoder.encodeField("011011", simOperator)) + BinaryEncoder.encodeField("000010", currentPlatformId);
                    bits = (bits + BinaryEncoder.encodeField("000011", networkCode)) + BinaryEncoder.encodeField("000100", language);
                    bits = (bits + BinaryEncoder.encodeField("000101", "32")) + BinaryEncoder.encodeField("010000", itemCode);
                    if (!extraCode.equals("0")) {
                        bits += BinaryEncoder.encodeField("000111", extraCode);
                    }
                    // Outside billing mode 2, the device id goes in under the tag getDeviceIdTag
                    // picks, or "111111" when that returns null. The Android id is used only when
                    // there is no device id.
                    if (IapManager.getBillingMode() != 2) {
                        if (deviceId != null && !deviceId.equals("null")) {
                            String deviceIdTag = BinaryEncoder.getDeviceIdTag(deviceId);
                            bits = bits + BinaryEncoder.encodeField(deviceIdTag != null ? deviceIdTag : "111111", deviceId);
                        } else if (!(androidId == null || androidId.equals("null"))) {
                            bits += BinaryEncoder.encodeField("011001", androidId);
                        }
                    }
                    // In billing mode 2, only the Android id is added, and the device id is never
                    // sent.
                    if (!(androidId == null || androidId.equals("null") || IapManager.getBillingMode() != 2)) {
                        bits += BinaryEncoder.encodeField("011001", androidId);
                    }
                    // Request id, transaction count and carrier type are always present; the shop
                    // user id and SMS transaction id are added only when commitPurchase stored
                    // non-empty values.
                    bits += BinaryEncoder.encodeField("001110", requestId);
                    bits += BinaryEncoder.encodeField("001111", String.valueOf(transactionCount));
                    bits += BinaryEncoder.encodeField("010110", String.valueOf(carrierType));
                    if (!(shopUserId == null || shopUserId.equals(""))) {
                        bits += BinaryEncoder.encodeField("011000", shopUserId);
                    }
                    if (!(smsTransactionId == null || smsTransactionId.equals(""))) {
                        bits += BinaryEncoder.encodeField("011101", smsTransactionId);
                    }
                    // Pads with zeros to a whole number of bytes, for example 83 bits become 88.
                    if (bits.length() % 8 != 0) {
                        do {
                            bits = bits + "0";
                        } while (bits.length() % 8 != 0);
                    }
                    // The key comes from the value named by the k_kSMS resource. The padded bytes
                    // are encrypted with it and then turned into SMS-safe text.
                    byte[] key = SmsCipher.toKeyBytes(IapManager.getKeyValue(IapUtils.getString2(R.string.k_kSMS)));
                    String encodedOrder = "" + new String(new SmsTextEncoder().encode(SmsCipher.encrypt(BinaryEncoder.toBytes(bits), key)));
                    // The body is alias, marker and encoded order separated by single spaces; a
                    // null alias is skipped.
                    appendToBody(prefix);
                    appendToBody("GLOrder");
                    appendToBody(encodedOrder);
                    this.smsBody = this.smsBody.trim();
                    IapManager.setSending(true);
                    IapManager.setResult(1);
                    // Reset here so that each checkout gets its own single retry in SmsSendThread.
                    sendRetryCount = 0;
                    // Flow type 45, or the prefilled-SMS setting equal to "1", asks the user to
                    // confirm first; otherwise the SMS is sent at once on a background thread.
                    if (this.flowType == 45 || (IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableFlowPrefilledSMS)) != null && IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADEnableFlowPrefilledSMS)).equals("1"))) {
                        showConfirmDialog(this.smsBody);
                        return;
                    } else {
                        startSendThread();
                        return;
                    }
                }
                // The item code is empty.
                IapManager.setResult(3);
                IapManager.setErrorCode(-2);
            } else {
                IapManager.setResult(3);
                IapManager.setErrorCode(-5);
            }
        }
    }

    @Override
    public final void startTransaction(boolean retry) {
        // Always a normal transaction, never a restore; the retry flag is not used.
        sendTransaction("", "", "", false);
    }

    @Override
    public final void saveParams(String params) {
        // Uses the same slots that restoreParams reads back. The platform id comes from the
        // catalog rather than this instance.
        StorageUtils.setValue(params, 28);
        StorageUtils.setValue(this.alias, 30);
        StorageUtils.setValue(this.shortcode, 31);
        StorageUtils.setValue(this.mccMnc, 32);
        StorageUtils.setValue(this.type, 33);
        StorageUtils.setValue(IapManager.getCatalog().platformId, 46);
        // The hint text is stored only in hint mode.
        if (IapManager.isHintMode()) {
            StorageUtils.setValue(getText("hint_wp8"), 36);
        }
    }

    public static final class SMSResponseReceiver extends BroadcastReceiver
    {

        // Reads the code after the last "#E-"; it only counts when the five characters after the last dash are the SIM operator reversed.
        private static int parseErrorCode(String messageBody)
        {
            int code = 0;
            // Example: with SIM operator "12345", a reply ending "#E-5-54321" has the section
            // "#E-5-54321". The value after the first dash is "-5", because the dash is included,
            // and the five characters after the last dash are "54321", which reversed is "12345",
            // so -5 is returned. Without "#E-", start is -1, the substring throws, and 0 is
            // returned.
            int start = messageBody.lastIndexOf("#E-");
            if (messageBody.length() >= start + 10)
            {
                try
                {
                    String section = messageBody.substring(start, start + 10);
                    int firstDash = section.indexOf("-");
                    int lastDash = section.lastIndexOf("-");
                    if (firstDash < lastDash)
                    {
                        String value = section.substring(firstDash, firstDash + 2);
                        String operator = section.substring(lastDash + 1, lastDash + 6);
                        String reversed = "";
                        for (int k = 4; k >= 0; k--)
                        {
                            reversed = reversed + operator.charAt(k);
                        }
                        if (reversed.equalsIgnoreCase(IapManager.getSimOperator()))
                        {
                            code = Integer.parseInt(value);
                        }
                    }
                }
                catch (Exception exception) { }
            }
            return code;
        }

        private static boolean isKnownErrorCode(int code)
        {
            // Only the first six entries of IapKeys.errorCodes are checked.
            for (int j = 0; j < 6; j++)
            {
                if (IapKeys.errorCodes[j] == code)
                {
                    return true;
                }
            }

            return false;
        }

        @Override
        public final void onReceive(Context context, Intent intent)
        {
            try
            {
                if (IapUtils.getContext() == null)
                {
                    IapUtils.setContext(context);
                }
                IapManager.getState();
                // Replies are handled only while storage says an SMS is awaited, the purchase is
                // not cancelled, and the manager is in state 12.
                if (!StorageUtils.isWaitingForSms() || StorageUtils.isCancelled() || IapManager.getState() != 12)
                {
                    return;
                }
                Bundle bundle = intent.getExtras();
                if (bundle != null)
                {
                    // Each PDU is one received message part; a missing "pdus" extra throws, and
                    // the outer catch swallows it.
                    Object pdus[] = (Object[])bundle.get("pdus");
                    SmsMessage messages[] = new SmsMessage[pdus.length];
                    int i = 0;
                    while (i < messages.length) 
                    {
                        messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                        String messageBody = messages[i].getMessageBody();
                        String orderCode = SMSBilling.extractOrderCode(messageBody);
                        // The first message with an allowed order code settles the purchase and
                        // returns, and later parts are ignored.
                        if (!orderCode.equals("") && IapManager.isBillingAllowed(orderCode))
                        {
                            // Marks the reply as received and stores the code taken from the text
                            // in slot 39. The timeout and this receiver are then stopped so that
                            // no later reply is processed.
                            StorageUtils.saveRecord(IapKeys.keyNames[5], "1");
                            StorageUtils.setValue(IapUtils.extractCodeFromText(messageBody), 39);
                            SmsTimeoutTask.stop();
                            try
                            {
                                IapUtils.getContext().unregisterReceiver(this);
                            }
                            catch (Exception exception2) { }
                            // Without server validation, the purchase is finished here; otherwise
                            // SmsResponseCheckTask confirms it on a background thread.
                            if (!ConfigHandler.isServerValidationEnabled())
                            {
                                IapManager.setResult(7);
                                IapManager.clearPurchaseState();
                                return;
                            } else
                            {
                                (new Thread(new SmsResponseCheckTask(this))).start();
                                return;
                            }
                        }
                        int errorCode = parseErrorCode(messageBody);
                        // A recognised error code fails the purchase with -14 and unregisters, but
                        // the loop still goes on to the remaining messages.
                        if (errorCode != 0 && isKnownErrorCode(errorCode))
                        {
                            IapManager.setSimUnavailable(false);
                            IapManager.setResult(3);
                            IapManager.setErrorCode(-14);
                            StorageUtils.saveRecord(IapKeys.keyNames[0], "0");
                            SmsTimeoutTask.stop();
                            try
                            {
                                IapUtils.getContext().unregisterReceiver(this);
                            }
                            catch (Exception exception1) { }
                        }
                        i++;
                    }
                }
                return;
            }
            catch (Exception exception) { }
        }

        /**
         * The instance whose checkout registered this receiver.
         */
        final SMSBilling billing;

        SMSResponseReceiver(SMSBilling smsbilling)
        {
            super();
            billing = smsbilling;
        }
    }
}
