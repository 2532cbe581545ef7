package org.prinoren.android.rosary.spanish;

import android.media.AudioManager;

/**
 * Audio focus handler. Reacts to audio focus changes by resuming and 
 * pausing playback as needed.
 */
public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

	/** Application activity object. */
	private SpanishFHRActivity activity;
	
	/** Control flag to pause playback if required. */
	private boolean playbackEnabled = false;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	public AudioFocusHandler(SpanishFHRActivity activity) {
		this.activity = activity;
    }
	
	/**
	 * Sets the playback control flag value.
	 * @param playbackEnabled True if focus changes should control playback.
	 */
	public final void setPlaybackEnabled(boolean playbackEnabled) {
		this.playbackEnabled = playbackEnabled;
    }
	
	@Override
	public final void onAudioFocusChange(int focusChange) {
		// Focus changes are ignored before a track's first play and while the user has paused.
		if (playbackEnabled && !activity.isPausedByUser()) {
			// Ducking is treated like a loss: playback pauses rather than lowering the volume.
			if ((focusChange == AudioManager.AUDIOFOCUS_LOSS) 
				|| (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				|| (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK)) {
				
				// Our app no longer has audio focus. Pause playback.
				if (activity.isPlaying()) {
					activity.setFocusPaused(true);
					activity.pausePlayback();
				}
            }
			
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            		// Our app regained audio focus. Resume playback.
            		if (!activity.isPlaying()) {
                    // Rewinds 200 ms so that audio cut at the pause is heard again. The flag is
                    // cleared before startPlayback runs.
                    activity.seekBack(200);
                    activity.setFocusPaused(false);
                    activity.startPlayback();
            		}
            }
        }
	}
}
