/*
 * After a 200 ms pause, initialises the profile, marks the demo started, then runs SmsModel's flow
 * check, in that order.
 */
package com.solsatra.android.GloftSMIF;

final class InitProfileRunnable implements Runnable {
  InitProfileRunnable(SmsModel smsModel) {
    
  }
  
  @Override
  public final void run() {
	try {
	  Thread.sleep(200);
	} catch (final InterruptedException e) {
	  
	}
	AppUtils.log(" initprofile in layout_loading ");
	SmsModel.initProfile();
    SmsModel.demoStarted = true;
    SmsModel.checkIndiaAirtelFlow();
  }
}
