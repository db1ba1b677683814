/*
 * Receives the library's notices when the current profile changes. Either argument may be null, so
 * each is checked before its id is read.
 */
package com.solsatra.android2d.facebook;

import com.facebook.Profile;
import com.facebook.ProfileTracker;

final class ProfileChangeTracker extends ProfileTracker
{

	@Override
	protected void onCurrentProfileChanged(Profile  oldProfile, Profile  currentProfile)
	{
		if (oldProfile != null)
		{
			new StringBuilder().append("Old Profile: ").append(oldProfile.getId());
		}
		if (currentProfile != null)
		{
			new StringBuilder().append("Current Profile: ").append(currentProfile.getId());
		}
	}
}
