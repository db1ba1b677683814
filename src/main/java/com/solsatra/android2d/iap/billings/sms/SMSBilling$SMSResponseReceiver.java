package com.solsatra.android2d.iap.billings.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.solsatra.android2d.iap.IapKeys;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.StorageUtils;

public final class SMSBilling$SMSResponseReceiver extends BroadcastReceiver
{

    // Reads the code after the last "#E-"; it only counts when the five characters after the last dash are the SIM operator reversed.
    private static int parseErrorCode(String messageBody)
    {
        int code = 0;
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
            if (!StorageUtils.isWaitingForSms() || StorageUtils.isCancelled() || IapManager.getState() != 12)
            {
                return;
            }
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                Object pdus[] = (Object[])bundle.get("pdus");
                SmsMessage messages[] = new SmsMessage[pdus.length];
                int i = 0;
                while (i < messages.length) 
                {
                    messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
                    String messageBody = messages[i].getMessageBody();
                    String orderCode = SMSBilling.extractOrderCode(messageBody);
                    if (!orderCode.equals("") && IapManager.isBillingAllowed(orderCode))
                    {
                        StorageUtils.saveRecord(IapKeys.keyNames[5], "1");
                        StorageUtils.setValue(IapUtils.extractCodeFromText(messageBody), 39);
                        SmsTimeoutTask.stop();
                        try
                        {
                            IapUtils.getContext().unregisterReceiver(this);
                        }
                        catch (Exception exception2) { }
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

    final SMSBilling billing;

    SMSBilling$SMSResponseReceiver(SMSBilling smsbilling)
    {
        super();
        billing = smsbilling;
    }
}
