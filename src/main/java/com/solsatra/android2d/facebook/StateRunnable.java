/*
 * Posted by FacebookFacade.sync with the type captured at call time; only state 1 triggers
 * FacebookManager.requestLogin().
 */
package com.solsatra.android2d.facebook;

final class StateRunnable implements Runnable
{
	private int state;
	
	StateRunnable(int state)
	{
		this.state = state;
	}
	
	public final void run()
	{
		if (state == 1) 
		{
			FacebookManager.requestLogin();
		}
    }
}
