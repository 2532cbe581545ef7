package org.prinoren.android.rosary.spanish;

/**
 * Runs every 10 seconds while the player is paused and re-seeks it to its current position.
 */
final class PauseWatchdog implements Runnable {

	/** Application main activity. */
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	PauseWatchdog(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		try {
            // Keep the paused player at its stored playback position
            final int currentPosition = activity.mediaPlayer.getCurrentPosition();
            if (!activity.isPlaying()) {
                activity.mediaPlayer.seekTo(currentPosition);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // Rescheduled even after an exception. scheduleResumeCheck ends the chain once playback
        // resumes.
        activity.scheduleResumeCheck();
	}
}
