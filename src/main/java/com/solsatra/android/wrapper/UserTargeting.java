package com.solsatra.android.wrapper;

/**
 * The age and gender the age gate collected, kept for the wrapper's targeting with the ones
 * ActivityWrapper keeps (gender 1 = male, 2 = female, 0 = none).
 */
public final class UserTargeting
{
	public static void setAge(int age)
	{
		ActivityWrapper.setAge(String.valueOf(age));
	}
	
	public static void setGender(int gender)
	{
		ActivityWrapper.setGender(gender == 1 ? "male" : gender == 2 ? "female" : "");
	}
}
