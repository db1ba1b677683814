/*
 * Applies SmsModel.currentLayoutId as the current activity's content view, reading the static id
 * at run time rather than at construction.
 */
package com.solsatra.android.GloftSMIF;

final class ContentViewThread extends Thread {
  
  ContentViewThread(SmsModel model) {
    
  }

  @Override
  public final void run() {
    Start.currentActivity.setContentView(SmsModel.currentLayoutId);
    new StringBuilder("SET setContentView s_iCurrentLayoutId= ").append(SmsModel.currentLayoutId);
  }
  
}
