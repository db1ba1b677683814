/*
 * Static getters check whether ActivityWrapper.screenProfile contains "800x480" and only then read
 * a value from GameManager or SecureGiftRequests. Otherwise they return null, except that E and N
 * fall back to IapManager tokens and L defaults to true. Instances just hold an index and a
 * Fragment; the other int fields stay at zero.
 */
package android.support.v4.a;

import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.GloftSMIF.screen800x480.SecureGiftRequests;
import com.solsatra.android.wrapper.ActivityWrapper;
import com.solsatra.android2d.iap.IapManager;

import org.json.JSONObject;

public class i {
	
	
	int U;
	Fragment fragment;
	int V;
	int W;
	
	int X, Y;

    i() {

    }

    /**
     * Stores the index in U; V, W, X and Y keep their default of zero.
     */
    i(int index, Fragment fragment) {
        U = index;
        this.fragment = fragment;
    }
    
    
    
    

    // The game values are only available in the 800x480 build.
    public static String E() {
    	final String str = ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? GameManager.getPrimaryKey() : null;
    	// An empty game key counts as missing; both cases fall back to
    	// IapManager.getEmptyToken().
    	return (str == null || str.equals("")) ? IapManager.getEmptyToken() : str;
    }

    public static String F() {
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? GameManager.getSecondaryKey() : null;
    }

    public static String G() {
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? GameManager.getTertiaryKey() : null;
    }

    public static String H() {
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? SecureGiftRequests.getHostName() : null;
	}

	public static String I() {
		final String str = ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? SecureGiftRequests.getAnonymousName() : null;
		// The prefix is added only when a name came back, so "abc" becomes "anonymous:abc" and
		// null stays null.
		return str != null ? ("anonymous:" + str) : str;
	}
    
    public static String J() {
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? SecureGiftRequests.getRegionCode() : null;
    }
    
    public static String K() {
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? GameManager.getLocaleTag() : null;
    }
    
    public static boolean L() {
    	// Outside the 800x480 profile this reports true rather than null, unlike the other
    	// getters.
    	return ActivityWrapper.screenProfile.indexOf("800x480") >= 0 ? SecureGiftRequests.isEnabled() : true;
    }
    
    public static JSONObject M() {
    	try {
	    	if(ActivityWrapper.screenProfile.indexOf("800x480") >= 0) {
		    	// Copies the config by turning it into a string and parsing a new object; any
		    	// exception, including a parse failure, is swallowed and the method returns null.
		    	return new JSONObject(GameManager.getConfigJson().toString());
	    	}
    	} catch (Exception exception) {
    		
    	}
    	return null;
    }
    
    public static String N() {
    	String sessionToken = IapManager.getExtraToken();
    	// The IapManager token wins when present; the game session token is used only when that
    	// token is null or empty, and it may itself be null.
    	if((sessionToken == null || sessionToken.equals("")) && ActivityWrapper.screenProfile.indexOf("800x480") >= 0) {
    		sessionToken = GameManager.getSessionToken();
    	}
    	return sessionToken;
    }
    

}
