package org.prinoren.android.rosary.spanish;

import android.view.View;

/** Play/Pause button listener. */
final class PlayPauseClickListener implements View.OnClickListener {
	
	/** Application main activity. */
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	PlayPauseClickListener(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final View v) {
		// Toggle Play/Pause button
        if (activity.mediaPlayer.isPlaying()) {
            activity.pausePlayback();
            // Set after pausing, so the focus handler will not resume a track the user paused.
            activity.pausedByUser = true;
        } else {
            activity.pausedByUser = false;
            // Rewinds 100 ms on resume. On a first play at position zero nothing moves.
            activity.seekBack(100);
            activity.startPlayback();
        }
    }
	
}
