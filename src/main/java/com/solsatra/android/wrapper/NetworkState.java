package com.solsatra.android.wrapper;

public final class NetworkState
{
	/**
	 * The same test as ActivityWrapper.isNetworkAvailable.
	 */
	public static boolean isConnected()
	{
		return ActivityWrapper.isNetworkAvailable();
	}
}
