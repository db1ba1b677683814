/*
 * Runs a CC billing flow against a CRM server and a verification endpoint. Each network call
 * blocks its caller by polling a GzipLoader every 50 ms until the loader reports completion.
 * commitPurchase sends a pre-transaction request, and sendTransaction sends either a purchase
 * transaction or a restore; startTransaction reaches sendTransaction with empty arguments.
 * openCheckout fetches a key fragment, builds identity headers and hands a web page load to
 * WebLoadThread through the static instance. Outcomes reach IapManager as result and error codes
 * and persist in numbered StorageUtils slots, which checkVerification, hasPurchaseId and
 * consumeStatusSeven read and clear.
 */
package com.solsatra.android2d.iap.billings.ccbilling;

import android.app.Activity;
import android.provider.Settings;
import android.support.a.a_2;
import android.support.v4.a.g;
import android.support.v4.a.i;

import com.solsatra.android.GloftSMIF.R;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapManager;
import com.solsatra.android2d.iap.billings.BillingInfo;
import com.solsatra.android2d.iap.billings.common.encoding.PayloadEncoder;
import com.solsatra.android2d.iap.utils.ConfigHandler;
import com.solsatra.android2d.iap.utils.CryptoHelper;
import com.solsatra.android2d.iap.utils.GzipLoader;
import com.solsatra.android2d.iap.utils.IapUtils;
import com.solsatra.android2d.iap.utils.Item;
import com.solsatra.android2d.iap.utils.StorageUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class CcBillingHandler extends BillingInfo
{
	
	static
	{
		CcBillingHandler.instance = null;
	}
	
	public CcBillingHandler()
	{
		billingName = IapUtils.getString2(R.string.k_WAPCCBilling);
	}
	
	/**
	 * Downloads linkURL with the credentials stored in slots 24 and 25 and blocks until the loader
	 * is done. The body is returned only when responseCode is 0; otherwise the result is null,
	 * which openCheckout treats as failure with error -1.
	 */
	private static String fetchResponse(final String linkURL)
	{
		final String s = StorageUtils.loadString(24);
		final String s2 = StorageUtils.loadString(25);
		final ConfigHandler configHandler = new ConfigHandler(s, s2);
		String response = null;
		final GzipLoader loader = new GzipLoader(configHandler, true);
		loader.load(linkURL);
		// Poll until the download has finished
		while (!loader.isDone())
		{
			try
			{
				Thread.sleep(50L);
			}
			catch (Exception ex)
			{
			}
		}
		if (loader.responseCode == 0)
		{
			response = loader.getResponse();
		}
		return response;
	}
	
	@Override
	public final void startTransaction(final boolean b)
	{
		// Passes b as false, so the request is built from stored shop, current item id and msisdn,
		// and the three empty strings are ignored.
		this.sendTransaction("", "", "", false);
	}
	
	@Override
	public final int commitPurchase(final Item features)
	{
		// A non-empty i.K() value takes precedence; null or "" falls back to the CRM URL held by
		// IapManager.
		String crmUrl = i.K();
		if (crmUrl == null || crmUrl.equals(""))
		{
			crmUrl = IapManager.getCrmUrl();
		}
		String contentInfo = "";
		try
		{
			// UTF-8 is always supported by Java, so contentInfo is in practice the encoded bytes
			// and not the empty default.
			contentInfo = PayloadEncoder.encode(features.getContentInfo().getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException ex)
		{
		}
		final BillingInfo billing = features.getBillingInfo();
		// Signs with the item's own billing access key and secret, whereas sendTransaction and
		// checkVerification use the pair stored in slots 24 and 25.
		final GzipLoader loader = new GzipLoader(new ConfigHandler(billing.accessKey, billing.accessSecret), false);
		// Starts with the pre-transaction action value, then appends key=value pairs joined by
		// "&". The offline flag is "0" when i.L() is true and "1" otherwise, and a null i.E()
		// becomes an empty value.
		final String s = IapUtils.getString2(R.string.k_getParamActionPreTransaction) + "&" + IapUtils.getString2(R.string.k_getParamShop) + "=" + billing.getText("carrier_name") + "&" + IapUtils.getString2(R.string.k_getParamToken) + "=" + a_2.d(i.N()) + "&" + IapUtils.getString2(R.string.k_getParamCInfo) + "=" + contentInfo + "&" + IapUtils.getString2(R.string.k_getParamFCId) + "=" + a_2.d(i.G()) + "&" + IapUtils.getString2(R.string.k_getParamFederationDC) + "=" + ((i.E() == null) ? "" : i.E()) + "&" + IapUtils.getString2(R.string.k_getParamFederationOffline) + "=" + (i.L() ? "0" : "1") + "&" + IapUtils.getString2(R.string.k_getParamFederationCredentials) + "=" + a_2.d(i.H()) + "&" + IapUtils.getString2(R.string.k_getParamAnonCredentials) + "=" + a_2.d(i.I()) + "&" + IapUtils.getString2(R.string.k_getParamDeviceId) + "=" + i.F() + "&" + IapUtils.getString2(R.string.k_getParamAndroidDevice) + "=" + a_2.d(ActivityWrapper.getDeviceName()) + "&" + IapUtils.getString2(R.string.k_getParamAndroidModel) + "=" + a_2.d(ActivityWrapper.getPhoneModel());
		// The nonce is kept on the loader so the signature check after the response uses the same
		// value that went out with the request.
		loader.requestNonce = a_2.v();
		loader.sendRequest(crmUrl, s, 1);
		// The loop ends only when the loader reports this action finished, so the calling thread
		// sleeps until then.
		while (!loader.isFinished(IapUtils.getString2(R.string.k_getParamActionPreTransaction)))
		{
			try
			{
				Thread.sleep(50L);
			}
			catch (Exception ex2)
			{
			}
		}
		int n;
		// Returns 0 on a verified success. A 403 or 429 is returned unchanged. A bad signature or
		// any other failure returns -1000 with result 3 set.
		if (loader.responseCode == 0)
		{
			// Reject responses whose signature does not match
			if (!a_2.a(loader.getResponse(), loader.requestNonce, loader.responseSignature, IapManager.getCrmKey()))
			{
				IapManager.setResult(3);
				IapManager.setErrorCode(-5);
				n = -1000;
			}
			else
			{
				// These ids go to slots 48 and 46 only after the signature check passes.
				StorageUtils.saveString(loader.getField("shop_user_id"), 48);
				StorageUtils.saveString(loader.getField("platform_id"), 46);
				n = 0;
			}
		}
		else if (loader.responseCode == 403 || loader.responseCode == 429)
		{
			// For 403 and 429 no result or error code is set; the returned status is the only
			// signal to the caller, alongside the timing fields stored in IapManager.
			g.l(loader.getField("code"));
			IapManager.setCrmKey(loader.getField("message"));
			IapManager.setNextTransactionTime(loader.getField("next_transaction_time"));
			IapManager.setSecondsBeforeNextTransaction(loader.getField("seconds_before_next_transaction"));
			n = loader.responseCode;
		}
		else
		{
			IapManager.setResult(3);
			// The error code combines the numeric response code with the response's "code" field
			// through sumCodes.
			IapManager.setErrorCode(IapUtils.sumCodes(String.valueOf(loader.responseCode), loader.getField("code")));
			n = -1000;
		}
		return n;
	}
	
	@Override
	public final void sendTransaction(final String s, final String s2, final String s3, final boolean b)
	{
		final GzipLoader loader = new GzipLoader(new ConfigHandler(StorageUtils.loadString(24), StorageUtils.loadString(25)), false);
		String s4 = i.K();
		if (s4 == null || s4.equals(""))
		{
			s4 = IapManager.getCrmUrl();
		}
		// With b true (restore), shop, content id and data come from s3, s and s2, and the restore
		// flag is 1. With b false, they come from slot 52, the current item id and the msisdn, and
		// the flag is 0.
		final String s5 = IapUtils.getString2(R.string.k_getParamActionTransaction) + "&" + IapUtils.getString2(R.string.k_getParamShop) + "=" + (b ? s3 : StorageUtils.loadString(52)) + "&" + IapUtils.getString2(R.string.k_getParamToken) + "=" + a_2.d(i.N()) + "&" + IapUtils.getString2(R.string.k_getParamFCId) + "=" + a_2.d(i.G()) + "&" + IapUtils.getString2(R.string.k_getParamCId) + "=" + (b ? s : IapManager.getCurrentItemId()) + "&" + IapUtils.getString2(R.string.k_getParamRData) + "=" + (b ? s2 : IapManager.getMsisdn()) + "&" + IapUtils.getString2(R.string.k_getParamFederationDC) + "=" + ((i.E() == null) ? "" : i.E()) + "&" + IapUtils.getString2(R.string.k_getParamFederationOffline) + "=" + (i.L() ? "0" : "1") + "&" + IapUtils.getString2(R.string.k_getParamFederationCredentials) + "=" + a_2.d(i.H()) + "&" + IapUtils.getString2(R.string.k_getParamAnonCredentials) + "=" + a_2.d(i.I()) + "&" + IapUtils.getString2(R.string.k_getParamDeviceId) + "=" + i.F() + "&" + IapUtils.getString2(R.string.k_getParamRestore) + "=" + (b ? 1 : 0) + "&" + IapUtils.getString2(R.string.k_getParamAndroidDevice) + "=" + a_2.d(ActivityWrapper.getDeviceName()) + "&" + IapUtils.getString2(R.string.k_getParamAndroidModel) + "=" + a_2.d(ActivityWrapper.getPhoneModel());
		loader.requestNonce = a_2.v();
		loader.sendRequest(s4, s5, 1);
		while (!loader.isFinished(IapUtils.getString2(R.string.k_getParamActionTransaction)))
		{
			try
			{
				Thread.sleep(50L);
			}
			catch (Exception ex)
			{
			}
		}
		// For a restore (b true) no failure branch sets a result. For a purchase, a bad signature
		// gives result 3 with error -5, and a non-zero response code gives result 3 with the
		// summed code.
		if (loader.responseCode == 0)
		{
			if (a_2.a(loader.getResponse(), loader.requestNonce, loader.responseSignature, IapManager.getCrmKey()))
			{
				String string = "";
				try
				{
					// A missing transaction_id or invalid JSON leaves the id as "", and that empty
					// id is still stored below.
					string = new JSONObject(loader.getResponse()).getString("transaction_id");
				}
				catch (JSONException ex3)
				{
				}
				if (b)
				{
					IapManager.loadConsumableItems(loader.getResponse());
					// Remember the transaction id of each restored content id
					try
					{
						// Slot 60 holds a JSON object mapping content id to transaction id, and
						// invalid or absent content starts a new object. For example, {"A":"t1"}
						// with s "B" and id "t2" becomes {"A":"t1","B":"t2"}, while a repeated
						// content id overwrites its entry.
						final String stored = StorageUtils.loadString(60);
						JSONObject obj;
						if (IapUtils.isValidJson(stored))
						{
							obj = new JSONObject(stored);
						}
						else
						{
							obj = new JSONObject();
						}
						obj.put(s, string);
						StorageUtils.saveString(obj.toString(), 60);
					}
					catch (JSONException ex2)
					{
					}
				}
				else
				{
					// The purchase path stores the transaction id in slot 39, sets result 7,
					// clears the purchase state and persists the current state as text.
					StorageUtils.saveString(string, 39);
					IapManager.setResult(7);
					IapManager.clearPurchaseState();
					StorageUtils.saveState("" + IapManager.getState());
				}
			}
			else if (!b)
			{
				IapManager.setResult(3);
				IapManager.setErrorCode(-5);
			}
		}
		else if (!b)
		{
			IapManager.setResult(3);
			IapManager.setErrorCode(IapUtils.sumCodes(String.valueOf(loader.responseCode), loader.getField("code")));
		}
	}
	
	@Override
	public final void openCheckout(final String s)
	{
		try
		{
			// Set first so that WebLoadThread, which reads the static field, can reach this
			// handler even if a later step throws.
			CcBillingHandler.instance = this;
			final String string = String.valueOf(StorageUtils.getAmount());
			final String string2 = String.valueOf(StorageUtils.loadString(54));
			// The url field is concatenated directly with the first parameter, so it must already
			// end with "?" or "&".
			final String string3 = this.url + "crmdriven=1&pockethd=1&lang_id=" + IapManager.getLanguage() + "&country_id=" + IapUtils.getDeviceId();
			final String fetchResponse = fetchResponse(string3);
			if (fetchResponse == null)
			{
				IapManager.setResult(3);
				IapManager.setErrorCode(-1);
				return;
			}
			// Strips two characters from each end, so a 10-character body yields characters 2 to
			// 7. A body shorter than four characters throws, and the outer catch ends checkout
			// without setting a result.
			final String substring = fetchResponse.substring(2, fetchResponse.length() - 2);
			final String imei = ActivityWrapper.getDeviceId();
			final String hdidfv = ActivityWrapper.getFallbackId();
			String s2 = IapUtils.readSetting(IapUtils.getString2(R.string.k_getJADGameGGI));
			if (s2 == null)
			{
				s2 = "0";
			}
			final String gameCode = IapManager.getGameCode();
			String acnum;
			if (i.J() == null)
			{
				acnum = "0";
			}
			else
			{
				acnum = i.J();
			}
			final String s3 = (i.E() == null) ? "" : i.E();
			// Hashes GGI, acnum, content id and a device identifier joined by "_", followed by a
			// resource string. The identifier is the fallback id in billing mode 2 and the IMEI
			// otherwise.
			final String md5 = IapUtils.md5(s2 + "_" + acnum + "_" + s + "_" + ((IapManager.getBillingMode() == 2) ? hdidfv : imei) + "_" + IapUtils.getString2(R.string.k_CCWVSolsatra1));
			// The cipher key is the first 16 characters of md5(md5). The second argument is md5
			// without its first six characters followed by the fetched fragment. The encrypted
			// text (a resource string plus android_id) travels hex-encoded in a header.
			final String bytesToHex = CryptoHelper.bytesToHex(new CryptoHelper(IapUtils.md5(md5).substring(0, 16), md5.substring(6, md5.length()) + substring).encrypt(IapUtils.getString2(R.string.k_CCWVSolsatra2) + Settings.Secure.getString(IapUtils.getContext().getContentResolver(), "android_id")));
			final HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(IapUtils.getString2(R.string.k_headerGGI), s2);
			hashMap.put(IapUtils.getString2(R.string.k_headerGLAcnum), acnum);
			hashMap.put(IapUtils.getString2(R.string.k_headerUAndroid), bytesToHex);
			hashMap.put(IapUtils.getString2(R.string.k_headerGLAnonCredentials), i.I());
			hashMap.put(IapUtils.getString2(R.string.k_headerCredential), i.H());
			hashMap.put(IapUtils.getString2(R.string.k_headerFedClientID), i.G());
			hashMap.put(IapUtils.getString2(R.string.k_headerFederationDC), s3);
			// Billing mode 2 sends only the fallback id, mode 0 sends only the IMEI, and any other
			// mode sends both.
			if (IapManager.getBillingMode() != 2)
			{
				hashMap.put(IapUtils.getString2(R.string.k_headerIMEI), imei);
			}
			if (IapManager.getBillingMode() != 0)
			{
				hashMap.put(IapUtils.getString2(R.string.k_headerHDIDFV), hdidfv);
			}
			hashMap.put(IapUtils.getString2(R.string.k_headerAmount), string);
			// The map then goes to WebLoadThread, whose run executes on the UI thread through
			// runOnUiThread rather than as a started thread.
			hashMap.put(IapUtils.getString2(R.string.k_headerOldAmount), string2);
			((Activity)IapUtils.getContext()).runOnUiThread(new WebLoadThread(this, string3, s2, acnum, s, md5, gameCode, hashMap));
		}
		catch (Exception ex)
		{
		}
	}
	
	@Override
	public final void checkVerification()
	{
		final String s = StorageUtils.loadString(24);
		final String s2 = StorageUtils.loadString(25);
		final String string2 = IapUtils.getString2(R.string.k_verificationCCBillingURL);
		final String s3 = IapUtils.getString2(R.string.k_getParamPurchase_Id) + "=" + StorageUtils.getPurchaseId();
		// Result 1 is set before the blocking request and is replaced by 7 or 3 when the request
		// completes.
		IapManager.setResult(1);
		final GzipLoader loader = new GzipLoader(new ConfigHandler(s, s2), true);
		loader.sendRequest(string2, s3, 0);
		while (!loader.isDone())
		{
			try
			{
				Thread.sleep(50L);
			}
			catch (Exception ex)
			{
			}
		}
		if (loader.responseCode == 0)
		{
			IapManager.setResult(7);
			StorageUtils.saveState("" + IapManager.getState());
		}
		else
		{
			IapManager.setResult(3);
			// Only a -1000 response or an absent network clears the stored purchase id and state.
			// Any other failure reports -1 and keeps the purchase id, so hasPurchaseId still
			// returns true.
			if (loader.responseCode == -1000 || !ActivityWrapper.isNetworkAvailable())
			{
				IapManager.setErrorCode(loader.responseCode);
				StorageUtils.savePurchaseId("");
				StorageUtils.saveState("");
			}
			else
			{
				IapManager.setErrorCode(-1);
			}
		}
	}
	
	@Override
	public final boolean hasPurchaseId()
	{
		final String purchaseId = StorageUtils.getPurchaseId();
		// A null or empty stored purchase id counts as none.
		return purchaseId != null && !purchaseId.equals("");
	}
	
	@Override
	public final boolean consumeStatusSeven()
	{
		final String state = StorageUtils.loadState();
		boolean b = false;
		// Only the exact text "7" matches. Clearing the state afterwards makes a second call
		// return false.
		if (state != null && state.equals(7 + ""))
		{
			IapManager.setResult(IapUtils.parseIntOrDefault(state));
			StorageUtils.saveState("");
			b = true;
		}
		return b;
	}
	
	/**
	 * Null until openCheckout runs, and read by WebLoadThread when it opens the web view.
	 */
	public static CcBillingHandler instance;
	
}
