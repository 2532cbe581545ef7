package org.prinoren.android.rosary.spanish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

/**
 * Main screen that plays one mystery audio track. Progress and pause checks run as runnables
 * posted on its handler. An ongoing notification stays up while the activity lives.
 */
public class SpanishFHRActivity extends Activity {

	/** Notification id. */
	private static final int NOTIFICATION_ID = 3429123;
	
	/** Media player to handle the audio prayer track. */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	/** Play/Pause button. */
	ImageButton playPauseButton;

	/** Progress Bar. */
	private ProgressBar progressBar;
	
	/** Mystery details text view. */
	TextView mysteryDetailsView;
	
	/** Mystery title text view. */
	TextView mysteryTitleView;
	
	/** Remaining track time text view. */
    private TextView remainingTimeView;
    
    /** Mysteries drop down. */
    private Spinner mysteriesSpinner;
    
    /** Application main layout. */
    View mainLayout;
    
    /** Application name. */
    private String appName;
    
    /** Audio manager, for media focus. */
    private AudioManager audioManager;
    
    /** Audio focus listener. */
    private AudioFocusHandler audioFocusListener;
    
    /** Current loaded media. */
    private int mediaResId;
	
	/** Exit application confirmation dialog. */
	private AlertDialog exitDialog = null;

    /** Flag to keep the player state. */
    boolean pausedByUser = false;
    
    /** Set when playback was paused because audio focus was lost. */
    private boolean focusPaused = false;
    
    /** Update progress bar timer handler. */
    private final Handler handler = new Handler();

    /**
     * Loads the selected media into the mediaPlayer object.
     * @param mediaResId Resource ID to be loaded.
     */
    final void loadTrack(final int mediaResId) {
        // Stored so that updateProgress can reload the same track when it reaches the end.
        this.mediaResId = mediaResId;

        // A player the user has paused is not playing, so the flag is checked as well. A player
        // that was never started skips stop and reset.
        if (mediaPlayer.isPlaying() || pausedByUser) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }

        // The old player is released; the new one is prepared and sits at position zero.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(this, mediaResId);
        updateRemainingTime();
        progressBar.setProgress(0);
        // Focus changes are ignored until the user starts this track.
        audioFocusListener.setPlaybackEnabled(false);
    }

    /** Requests audio focus from the system. */
    private void requestAudioFocus() {
        audioManager.requestAudioFocus(audioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** Updates the media progress bar. */
    final void updateProgress() {
        // Exceptions are printed and swallowed. When one is thrown, the next update is not posted.
        try {
            // Percent played, truncated. For example, 45,000 ms of 180,000 ms gives 25. The float
            // division keeps the value from staying at 0 until the end.
            final int progress = (int) ((float) mediaPlayer
                    .getCurrentPosition()
                    / (float) mediaPlayer.getDuration() * 100);
            progressBar.setProgress(progress);

            // Only an exact 100 counts as the end. Reloading returns the player to the start with
            // the play icon, so the track does not loop.
            if (progress == 100) {
                playPauseButton.setImageResource(R.drawable.ic_media_play);
                progressBar.setProgress(0);
                loadTrack(mediaResId);
            }

            updateRemainingTime();

            // The one-second chain stops once the player is paused or stopped. startPlayback
            // begins it again.
            if (mediaPlayer.isPlaying()) {
                final ProgressUpdater progressUpdater = new ProgressUpdater(this);

                // Schedule the next update in one second
                handler.postDelayed(progressUpdater, 1000);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /** Updates the remaining time text view. */
    private void updateRemainingTime() {
        // Remaining milliseconds become whole seconds. For example, 754,300 ms left shows "12:34".
        int seconds = (mediaPlayer.getDuration() - mediaPlayer
                .getCurrentPosition()) / 1000;
        // Whole hours are dropped, so only the minutes and seconds past the hour are shown.
        seconds = seconds % 3600;
        final int mins = seconds / 60;
        seconds = seconds % 60;
        remainingTimeView.setText((mins < 10 ? "0" : "") + mins + ":"
                + (seconds < 10 ? "0" : "") + seconds + " " + getString(R.string.remainingTime));
    }

    /**
     * Seeks the player back to resume position should something has interrupted
     * the play back from resuming.
     *
     * @param msec Resume time in milliseconds.
     */
    protected final void seekBack(final int msec) {
        final int currentPosition = mediaPlayer.getCurrentPosition();
        // The player rewinds only when the position is past msec. Near the start it does not move.
        if (currentPosition > msec) {
            mediaPlayer.seekTo(currentPosition - msec);
        }
    }

	/**
	 * Sets the lost focus flag.
	 * @param focusPaused True if the player lost focus, false otherwise.
	 */
	public final void setFocusPaused(final boolean focusPaused) {
		this.focusPaused = focusPaused;
	}

	/** @return True if the player was paused due to user action. */
	public final boolean isPausedByUser() {
		return pausedByUser;
	}

	/** Pauses media player playback. */
    protected final void pausePlayback() {
        // Only a playing player is paused, so repeated calls do not post extra watchdogs.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playPauseButton.setImageResource(R.drawable.ic_media_play);
            // Each pause starts a watchdog chain that reposts every 10 seconds while the player
            // stays paused.
            scheduleResumeCheck();
        }
    }

    /** Schedules resume verification check watchdog. */
    protected final void scheduleResumeCheck() {
        // The watchdog chain ends at the first check that finds the player playing.
        try {
       	// Do nothing while the player is playing and check again
       	// after a 10 seconds period of time.
           if (!mediaPlayer.isPlaying()) {
               final PauseWatchdog pauseWatchdog = new PauseWatchdog(this);
               handler.postDelayed(pauseWatchdog, 10000);
           }
        } catch (final Exception e) {
           e.printStackTrace();
        }
    }

    /** Resumes media player playback. */
    protected final void startPlayback() {
        if (!mediaPlayer.isPlaying()) {
            // Focus is requested before every start, so the focus handler can pause and resume
            // this playback.
            requestAudioFocus();
            mediaPlayer.start();
            playPauseButton.setImageResource(R.drawable.ic_media_pause);
            // Enabled only after a start, so focus callbacks before the first play do nothing.
            audioFocusListener.setPlaybackEnabled(true);
            // Starts the one-second progress chain.
            updateProgress();
        }
    }

    /**
	 * Returns current playing status.
	 *
	 * @return True is the player is playing, false otherwise.
	 */
	public final boolean isPlaying() {
	    return mediaPlayer.isPlaying();
	}

    @Override
	public void onBackPressed() {
		// Prevent user from leaving the application when a prayer is playing.
    	if (mediaPlayer.isPlaying() || pausedByUser) {

			// Back cannot dismiss the dialog; only its buttons close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.exitAppMessage))
				.setCancelable(false)
				.setPositiveButton("Sí", new ExitConfirmListener(this))
				.setNegativeButton("No", new ExitCancelListener(this));
			// Kept so that onDestroy can dismiss it if the activity ends while it is showing.
			exitDialog = builder.create();
			exitDialog.show();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		playPauseButton = (ImageButton) findViewById(R.id.imageButtonPlayPause);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mysteryDetailsView = (TextView) findViewById(R.id.textViewMysteryDetails);
		mysteryTitleView = (TextView) findViewById(R.id.textViewMysterySelected);
		remainingTimeView = (TextView) findViewById(R.id.textViewRemainingTime);
		mysteriesSpinner = (Spinner) findViewById(R.id.spinnerMysteries);
		mainLayout = findViewById(R.id.linearLayoutMain);
		appName = getString(R.string.app_name);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioFocusListener = new AudioFocusHandler(this);
        // Focus is requested at startup, but the handler acts only after play is pressed.
        requestAudioFocus();

        // Mystery selection handler
		mysteriesSpinner.setOnItemSelectedListener(new MysterySelectListener(this));

		// Play-Pause button handler
	    playPauseButton.setOnClickListener(new PlayPauseClickListener(this));

	    final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The ongoing notification reopens this activity. onDestroy cancels it with the same id.
        final Notification notification = new Notification(R.drawable.ic_stat_notify_running, appName, 0);
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        // Launch the application from the notification
        		new Intent(this, SpanishFHRActivity.class), 0);
        notification.setLatestEventInfo(this, appName, "Seleccione para iniciar la aplicación.", contentIntent);
        notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// There is only one item, so onOptionsItemSelected does not check which item was chosen.
		menu.add("Sobre").setIcon(R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (exitDialog != null) {
			exitDialog.dismiss();
		}
		mediaPlayer.release();
		// Remove notification
		final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
		// Focus changes that arrive after the player is released are ignored.
		audioFocusListener.setPlaybackEnabled(false);
		audioManager.abandonAudioFocus(audioFocusListener);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final LayoutInflater factory = LayoutInflater.from(this);
		final View infoView = factory.inflate(R.layout.info, null);
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Sobre");
	    builder.setView(infoView);
	    builder.setIcon(R.drawable.ic_menu_info_details);
		builder.setPositiveButton("Ok", null);
		final AlertDialog dialog = builder.create();
		dialog.show();
		return true;
	}

	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		int mysteryIndex = 0;
		String titleText = null;
		String detailsText = null;
		final Date today = new Date();
		// Date.getDay gives 0 for Sunday through 6 for Saturday. Each value matches exactly one
		// branch below.
		final int weekDay = today.getDay();
		// The player made with the field is released; the day's branch makes its own.
		mediaPlayer.release();

    	if ((weekDay == 6) | (weekDay == 1)) {
	    	titleText = (String) getText(R.string.titleJoyful);
	    	detailsText = (String) getText(R.string.joyfulMysteries);
	    	mediaPlayer = MediaPlayer.create(this, R.raw.joyful);
	    	mainLayout.setBackgroundResource(R.drawable.myst_joyful1);
	    	updateRemainingTime();
    	}

    	if (weekDay == 4) {
        	titleText = (String) getText(R.string.titleLuminous);
        	detailsText = (String) getText(R.string.luminousMysteries);
        	mediaPlayer = MediaPlayer.create(this, R.raw.luminous);
        	mainLayout.setBackgroundResource(R.drawable.myst_luminous1);
        	updateRemainingTime();
        	mysteryIndex = 3;
    	}

    	if ((weekDay == 5) | (weekDay == 2)) {
        	titleText = (String) getText(R.string.titleSorrowful);
        	detailsText = (String) getText(R.string.sorrowfulMysteries);
        	mediaPlayer = MediaPlayer.create(this, R.raw.sorrowful);
        	mainLayout.setBackgroundResource(R.drawable.myst_sorrowful1);
        	updateRemainingTime();
        	mysteryIndex = 1;
    	}

    	if ((weekDay == 0) | (weekDay == 3)) {
        	titleText = (String) getText(R.string.titleGlorious);
        	detailsText = (String) getText(R.string.gloriousMysteries);
        	mediaPlayer = MediaPlayer.create(this, R.raw.glorious);
        	mainLayout.setBackgroundResource(R.drawable.myst_glorious1);
        	updateRemainingTime();
        	mysteryIndex = 2;
    	}

        mysteryTitleView.setText(titleText);
        mysteryDetailsView.setText(detailsText);
        // The indices assume the spinner lists joyful, sorrowful, glorious and luminous in that
        // order.
        mysteriesSpinner.setSelection(mysteryIndex);
	}

}
