package com.solsatra.android.wrapper;

import android.view.View;

/**
 * Runs 3 s after the immersive flags were set: if the decor view lost them meanwhile, sets them
 * again (which posts the next check).
 */
final class LowProfileCheck implements Runnable
{
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	
	private final LowProfileRunnable runnable;
	
	LowProfileCheck(LowProfileRunnable runnable)
	{
		this.runnable = runnable;
	}
	
	@Override
	public final void run()
	{
		if (runnable.activity.isFinishing())
			return;
		
		if ((runnable.activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE) != IMMERSIVE)
			runnable.run();
	}
}
