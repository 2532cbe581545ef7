package org.prinoren.android.rosary.spanish;

/**
 * One tick of the one-second progress chain. updateProgress posts the next one.
 */
final class ProgressUpdater implements Runnable {
	
	/** Application main activity. */
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application activity.
	 */
	ProgressUpdater(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		activity.updateProgress();
	}
	
}
