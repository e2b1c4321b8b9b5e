package no.syrorix.mobillett.fragments;

import android.os.Handler;
import android.os.Looper;

/**
 * A fragment that ticks on the main thread while it is resumed, once every
 * getTimerCycleTimeInMillis().
 */
public abstract class TimerFragment
        extends MobillettFragment
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			onTimerTick();
			// The next tick is scheduled only after onTimerTick returns, so the period is the
			// cycle plus the tick's own run time. A tick that throws ends the chain.
			handler.postDelayed(this, getTimerCycleTimeInMillis());
		}
	};

	protected abstract void onTimerTick();

	/**
	 * One second by default.
	 */
	protected long getTimerCycleTimeInMillis() {
		return 1000;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first tick comes one cycle after resuming, not at once.
		handler.postDelayed(tick, getTimerCycleTimeInMillis());
	}

	@Override
	public void onPause() {
		// Removed before super.onPause, so no tick runs once the fragment is paused.
		handler.removeCallbacks(tick);
		super.onPause();
	}
}
