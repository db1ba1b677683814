package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.solsatra.android.GloftSMIF.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

/**
 * The wrapper's side of the platform: the running activity and its context (the host activities,
 * the launcher and the MIDlet host, hand themselves to init), preferences, assets, the device,
 * the network, permissions, the legal links, and the user's age and gender. The region, trial and
 * needed-game checks read the device and the shipped config only.
 */
public final class ActivityWrapper
{
	// The build's screen profile. Callers test it under six names; they are one value.
	public static String screenProfile = "800x480";
	public static String buildName = screenProfile;
	public static String packageName = screenProfile;
	public static String screenName = screenProfile;
	public static String resolution = screenProfile;
	public static String displayInfo = screenProfile;
	
	public static boolean debug = false;
	// True while a permission request waits for the user's answer.
	public static boolean isBusy = false;
	public static boolean smsPermissionGranted = false;
	public static boolean phonePermissionGranted = false;
	
	private static Activity activity = null;
	private static Context context = null;
	
	private static final String KEY_AGE = "USER_AGE";
	// 0 = none, 1 = male, 2 = female
	private static final String KEY_GENDER = "USER_GENDER";
	// The build's transform config, when it ships one: values separated by blanks or commas.
	private static final String TRANSFORM_CONFIG = "transform.cfg";
	private static final int PERMISSION_REQUEST = 1;
	
	// Language codes in the order of the game's language index (FacebookManager.stringIds).
	private static final String[] languages = { "en", "de", "fr", "it", "es", "br", "pt", "ja", "zh", "ko", "ru", "tr", "pl", "", "", "th", "vi", "ar", "", "zt" };
	
	public static void init(Activity host)
	{
		activity = host;
		context = host;
	}
	
	public static Activity getActivity()
	{
		return activity;
	}
	
	public static Context getContext()
	{
		return context;
	}
	
	public static boolean isReady()
	{
		return activity != null && !isBusy;
	}
	
	/**
	 * The frame that holds the activity's content; pop-ups are laid over it.
	 */
	public static View getContainer()
	{
		return activity != null ? activity.findViewById(android.R.id.content) : null;
	}
	
	/**
	 * Opens a file of the build (an asset); a leading "/" is dropped. Null when it is missing.
	 */
	public static InputStream getResourceAsStream(String name)
	{
		try
		{
			return context.getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		} catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Null when the build ships no transform config.
	 */
	public static Vector getTransformConfig()
	{
		InputStream in = getResourceAsStream(TRANSFORM_CONFIG);
		if (in == null)
			return null;
		
		Vector<String> values = new Vector<String>();
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				for (String value : line.trim().split("[\\s,]+"))
				{
					if (value.length() > 0)
						values.addElement(value);
				}
			}
			reader.close();
		} catch (Exception e)
		{
			return null;
		}
		return values;
	}
	
	/*
	 * Preferences
	 */
	
	public static boolean readBoolean(String key, boolean defValue, String prefsName)
	{
		return context.getSharedPreferences(prefsName, 0).getBoolean(key, defValue);
	}
	
	public static void saveValue(String key, boolean value, String prefsName)
	{
		context.getSharedPreferences(prefsName, 0).edit().putBoolean(key, value).commit();
	}
	
	public static void saveString(String key, String value, String prefsName)
	{
		context.getSharedPreferences(prefsName, 0).edit().putString(key, value).commit();
	}
	
	private static SharedPreferences getPreferences()
	{
		return context.getSharedPreferences(context.getPackageName(), 0);
	}
	
	/*
	 * Language and device
	 */
	
	/**
	 * The game language the wrapper saved, else the device's.
	 */
	public static String getLanguage()
	{
		String language = getPreferences().getString("save_game_language", "");
		return language.length() > 0 ? language : Locale.getDefault().getLanguage();
	}
	
	/**
	 * The language the resources are shown in now.
	 */
	public static String getCurrentLanguage()
	{
		return context.getResources().getConfiguration().locale.getLanguage();
	}
	
	public static String getLocale()
	{
		return Locale.getDefault().toString();
	}
	
	/**
	 * The index of the current language in the game's language list; English when it has none.
	 */
	public static int getStoreId()
	{
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.equals("pt") && locale.getCountry().equals("BR"))
			language = "br";
		else if (language.equals("zh") && locale.getCountry().equals("TW"))
			language = "zt";
		
		for (int i = 0; i < languages.length; i++)
		{
			if (languages[i].equals(language))
				return i;
		}
		return 0;
	}
	
	private static TelephonyManager getTelephony()
	{
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	/**
	 * The SIM's country code, "" without a SIM.
	 */
	public static String getSimCountry()
	{
		String country = getTelephony().getSimCountryIso();
		return country != null ? country : "";
	}
	
	public static String getPhoneModel()
	{
		return Build.MODEL;
	}
	
	public static String getDeviceModel()
	{
		return Build.PRODUCT;
	}
	
	public static String getDeviceName()
	{
		return Build.DEVICE;
	}
	
	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * The phone's IMEI; null where the platform does not give it to the app.
	 */
	public static String getDeviceId()
	{
		try
		{
			return getTelephony().getDeviceId();
		} catch (Exception e)
		{
			return null;
		}
	}
	
	public static String getFallbackId()
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getDeviceTag()
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e)
		{
			return null;
		}
	}
	
	public static String getDefaultDeviceTag()
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return String.valueOf(info.versionCode);
		} catch (Exception e)
		{
			return "0";
		}
	}
	
	/*
	 * Network
	 */
	
	public static boolean isAirplaneModeOn()
	{
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}
	
	public static boolean isNetworkAvailable()
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	public static boolean isOnline()
	{
		return isNetworkAvailable();
	}
	
	/**
	 * A blocking GET; the body of a 200 answer, else null.
	 */
	public static String fetchUrl(String url)
	{
		try
		{
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try
			{
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				
				return new String(readAll(connection.getInputStream()), "UTF-8");
			} finally
			{
				connection.disconnect();
			}
		} catch (Exception e)
		{
			if (debug)
				e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The whole stream's bytes; the stream is closed after.
	 */
	public static byte[] readAll(InputStream in) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer))
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally
		{
			in.close();
		}
	}
	
	/*
	 * Carrier and installed apps
	 */
	
	/**
	 * A ready SIM with an operator.
	 */
	public static boolean hasCarrierSupport()
	{
		TelephonyManager telephony = getTelephony();
		return telephony.getSimState() == TelephonyManager.SIM_STATE_READY && !TextUtils.isEmpty(telephony.getSimOperator());
	}
	
	/**
	 * The wallet app the build names (config_wallet_package) is installed.
	 */
	public static boolean hasWalletApp()
	{
		return isInstalled(context.getString(R.string.config_wallet_package));
	}
	
	private static boolean isInstalled(String name)
	{
		if (TextUtils.isEmpty(name))
			return false;
		
		try
		{
			context.getPackageManager().getPackageInfo(name, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
	
	/*
	 * Permissions
	 */
	
	/**
	 * Asks the user for the permissions not granted yet. isBusy stays set until the host hands the
	 * answer to onRequestPermissionsResult; the granted flags follow the answer.
	 */
	public static void requestPermissions(String[] permissions, final Activity host)
	{
		final ArrayList<String> missing = new ArrayList<String>();
		for (String permission : permissions)
		{
			if (!isGranted(permission))
				missing.add(permission);
		}
		updatePermissions();
		
		if (!missing.isEmpty())
		{
			isBusy = true;
			host.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					host.requestPermissions(missing.toArray(new String[missing.size()]), PERMISSION_REQUEST);
				}
			});
		}
	}
	
	public static void requestPermissions(String[] permissions)
	{
		requestPermissions(permissions, activity);
	}
	
	public static void onRequestPermissionsResult()
	{
		updatePermissions();
		isBusy = false;
	}
	
	private static void updatePermissions()
	{
		smsPermissionGranted = isGranted(Manifest.permission.SEND_SMS);
		phonePermissionGranted = isGranted(Manifest.permission.READ_PHONE_STATE);
	}
	
	public static boolean isGranted(String permission)
	{
		return Build.VERSION.SDK_INT < 23 || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/*
	 * Legal links (config strings with the language in place of %1$s)
	 */
	
	public static String getPrivacyPolicyUrl(Activity host, String language)
	{
		return host.getString(R.string.url_privacy_policy, language.toLowerCase(Locale.US));
	}
	
	public static String getTermsUrl(Activity host, String language)
	{
		return host.getString(R.string.url_terms, language.toLowerCase(Locale.US));
	}
	
	/**
	 * With localized false, the English licence.
	 */
	public static String getLicenseUrl(String language, boolean localized)
	{
		return context.getString(R.string.url_license, localized ? language.toLowerCase(Locale.US) : "en");
	}
	
	/**
	 * The privacy policy, told the user's age and gender once they are known.
	 */
	public static String getPolicyUrl(Activity host, String language)
	{
		String url = getPrivacyPolicyUrl(host, language);
		int age = getPreferences().getInt(KEY_AGE, 0);
		if (age > 0)
			url += "&age=" + age + (getGender() == 1 ? "&gender=male" : getGender() == 2 ? "&gender=female" : "");
		return url;
	}
	
	/*
	 * Age and gender
	 */
	
	public static void setAge(String age)
	{
		try
		{
			getPreferences().edit().putInt(KEY_AGE, Integer.parseInt(age.trim())).commit();
		} catch (NumberFormatException e)
		{
		}
	}
	
	public static void setGender(String gender)
	{
		getPreferences().edit().putInt(KEY_GENDER, gender.equalsIgnoreCase("male") ? 1 : gender.equalsIgnoreCase("female") ? 2 : 0).commit();
	}
	
	public static int getGender()
	{
		return getPreferences().getInt(KEY_GENDER, 0);
	}
	
	public static int getDemographicInfo()
	{
		return getGender();
	}
	
	public static boolean isAgeVerified()
	{
		return getPreferences().getInt(KEY_AGE, 0) > 0;
	}
	
	/*
	 * Checks that stay in force: they read the device and the build's config, nothing a user sets.
	 */
	
	/**
	 * The SIM's country, else the network's; the locale is a setting and does not count.
	 */
	private static String getDeviceCountry()
	{
		String country = getSimCountry();
		if (country.length() == 0)
			country = getTelephony().getNetworkCountryIso();
		return country != null ? country : "";
	}
	
	private static boolean isDeviceCountryIn(int listId)
	{
		String country = getDeviceCountry();
		if (country.length() == 0)
			return false;
		
		for (String listed : context.getString(listId).split(","))
		{
			if (listed.trim().equalsIgnoreCase(country))
				return true;
		}
		return false;
	}
	
	public static boolean isRegionLocked()
	{
		return isDeviceCountryIn(R.string.config_locked_countries);
	}
	
	public static boolean isTrialRegion()
	{
		return isDeviceCountryIn(R.string.config_trial_countries);
	}
	
	/**
	 * The game this build needs (config_hep_supported_package_name) is installed.
	 */
	public static boolean isSupportedGame()
	{
		return isInstalled(WrapperConfig.gamePackageName);
	}
}
