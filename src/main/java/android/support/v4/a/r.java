package android.support.v4.a;

import android.animation.Animator;
import android.view.View;

import com.solsatra.android.GloftSMIF.screen800x480.GameManager;
import com.solsatra.android.wrapper.ActivityWrapper;

public class r {
	
	
	int ad;
	int ae;
	int af;
	int ag;
	boolean ar;
	boolean at_2;
    t as;
	
	
    Object ah = null;
    Object ai = Fragment.USE_DEFAULT_TRANSITION;
    Object aj = null;
    Object ak = Fragment.USE_DEFAULT_TRANSITION;
    Object al = null;
    Object am = Fragment.USE_DEFAULT_TRANSITION;
    da ap = null;
    da aq = null;
    View ab;
    Animator ac;
	

    Boolean an;
	

    Boolean ao;
    
 
    r() {

    }
	
	
	public static void a(int amount, String description) {
    	if(ActivityWrapper.screenProfile.indexOf("800x480") >= 0) {
    		GameManager.reportFirst(amount);
		}
    }
	

	public static void b(int amount, String description) {
    	if(ActivityWrapper.screenProfile.indexOf("800x480") >= 0) {
    		GameManager.reportSecond(amount);
		}
    }

    
	public static void c(int amount, String description) {
    	if(ActivityWrapper.screenProfile.indexOf("800x480") >= 0) {
    		GameManager.reportThird(amount);
		}
    }


}
