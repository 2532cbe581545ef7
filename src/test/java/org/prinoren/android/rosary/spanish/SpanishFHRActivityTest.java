package org.prinoren.android.rosary.spanish;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app does, driven as a user drives it, then the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class SpanishFHRActivityTest {

	/** Titles, in the drop-down's order. */
	private static final int[] TITLES = {R.string.titleJoyful, R.string.titleSorrowful,
			R.string.titleGlorious, R.string.titleLuminous};

	/** Lists of mysteries, in the drop-down's order. */
	private static final int[] LISTS = {R.string.joyfulMysteries, R.string.sorrowfulMysteries,
			R.string.gloriousMysteries, R.string.luminousMysteries};

	/** Backgrounds, in the drop-down's order. */
	private static final int[] BACKGROUNDS = {R.drawable.myst_joyful1, R.drawable.myst_sorrowful1,
			R.drawable.myst_glorious1, R.drawable.myst_luminous1};

	/** Tracks, in the drop-down's order. */
	private static final int[] TRACKS = {R.raw.joyful, R.raw.sorrowful, R.raw.glorious, R.raw.luminous};

	/** The launched activity's controller. */
	private ActivityController<SpanishFHRActivity> controller;

	/** The launched activity. */
	private SpanishFHRActivity activity;

	/** The player that the activity made with its field, before any track was loaded. */
	private MediaPlayer fieldPlayer;

	/**
	 * Launches the activity with every track of the given length.
	 * @param duration Track length in milliseconds.
	 */
	private void launch(final int duration) {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(duration, 0));
		controller = Robolectric.buildActivity(SpanishFHRActivity.class);
		activity = controller.get();
		fieldPlayer = activity.mediaPlayer;
		controller.setup();
	}

	/**
	 * Lets the main looper's clock run.
	 * @param millis Milliseconds to run.
	 */
	private static void idle(final long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/** Clicks the play/pause button. */
	private void clickPlayPause() {
		activity.findViewById(R.id.imageButtonPlayPause).performClick();
		idle(0);
	}

	/**
	 * Chooses a drop-down entry.
	 * @param position Entry position.
	 */
	private void choose(final int position) {
		((Spinner) activity.findViewById(R.id.spinnerMysteries)).setSelection(position);
		idle(0);
	}

	/**
	 * @param id View id.
	 * @return The text view's text.
	 */
	private String text(final int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** @return The drop-down's selected position. */
	private int selected() {
		return ((Spinner) activity.findViewById(R.id.spinnerMysteries)).getSelectedItemPosition();
	}

	/** @return The resource id of the play/pause button's icon. */
	private int icon() {
		return shadowOf(((ImageButton) activity.findViewById(R.id.imageButtonPlayPause)).getDrawable())
				.getCreatedFromResId();
	}

	/** @return The progress bar's value. */
	private int progress() {
		return ((ProgressBar) activity.findViewById(R.id.progressBar1)).getProgress();
	}

	/** @return The audio manager's shadow, which keeps the last focus request. */
	private ShadowAudioManager audio() {
		return shadowOf((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE));
	}

	/** @return The focus listener that the app registered with the audio manager. */
	private AudioManager.OnAudioFocusChangeListener focusListener() {
		return audio().getLastAudioFocusRequest().listener;
	}

	/**
	 * Asserts that the screen shows a set of mysteries, stopped at its start.
	 * @param index Position of the set in the drop-down.
	 * @param remaining The expected time left.
	 */
	private void assertShows(final int index, final String remaining) {
		assertEquals(index, selected());
		assertEquals(activity.getString(TITLES[index]), text(R.id.textViewMysterySelected));
		assertEquals(activity.getString(LISTS[index]), text(R.id.textViewMysteryDetails));
		assertEquals(BACKGROUNDS[index], shadowOf(activity.findViewById(R.id.linearLayoutMain).getBackground())
				.getCreatedFromResId());
		assertEquals(TRACKS[index], shadowOf(activity.mediaPlayer).getSourceResId());
		assertEquals(R.drawable.ic_media_play, icon());
		assertEquals(0, progress());
		assertEquals(remaining, text(R.id.textViewRemainingTime));
	}

	/** Opens on the weekday's mysteries; the time left drops whole hours. */
	@Test
	public void opensOnTheDaysMysteries() {
		launch(3754300);
		final int[] setOfDay = {2, 0, 1, 2, 3, 1, 0};
		assertShows(setOfDay[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], "02:34 restantes");
		assertFalse(activity.isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(fieldPlayer).getState());
		assertTrue(focusListener() instanceof AudioFocusHandler);
	}

	/** The ongoing notification reopens the app and goes with the activity. */
	@Test
	public void ongoingNotificationLivesWithTheActivity() {
		launch(60000);
		final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(activity.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Seleccione para iniciar la aplicación.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(SpanishFHRActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	/** Each label loads its set and stops and releases what was playing. */
	@Test
	public void choosingAMysteryLoadsItsTrack() {
		launch(60000);
		clickPlayPause();
		final MediaPlayer playing = activity.mediaPlayer;
		final int today = selected();
		for (int step = 1; step <= 4; step++) {
			choose((today + step) % 4);
			assertShows((today + step) % 4, "01:00 restantes");
		}
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
		assertFalse(activity.isPlaying());
	}

	/** Play, pause where it is, and resume 100 ms back. */
	@Test
	public void playAndPause() {
		launch(60000);
		final Object request = audio().getLastAudioFocusRequest();
		clickPlayPause();
		assertTrue(activity.isPlaying());
		assertEquals(R.drawable.ic_media_pause, icon());
		assertNotSame(request, audio().getLastAudioFocusRequest());
		idle(5000);
		clickPlayPause();
		assertFalse(activity.isPlaying());
		assertEquals(R.drawable.ic_media_play, icon());
		idle(3000);
		assertEquals(5000, activity.mediaPlayer.getCurrentPosition());
		clickPlayPause();
		assertTrue(activity.isPlaying());
		assertEquals(4900, activity.mediaPlayer.getCurrentPosition());
	}

	/** Each second, the percent played and the time left. */
	@Test
	public void progressAndTimeLeftFollowPlayback() {
		launch(60000);
		clickPlayPause();
		idle(15000);
		assertEquals(25, progress());
		assertEquals("00:45 restantes", text(R.id.textViewRemainingTime));
	}

	/** A track played to its end returns to its start and does not loop. */
	@Test
	public void trackEndReturnsToTheStart() {
		launch(60000);
		final int set = selected();
		clickPlayPause();
		idle(61000);
		assertShows(set, "01:00 restantes");
		idle(5000);
		assertFalse(activity.isPlaying());
		assertEquals(0, activity.mediaPlayer.getCurrentPosition());
	}

	/** While paused the player is sought to its own position every 10 s, until resumed. */
	@Test
	public void pausedPlayerIsKeptInPlace() {
		launch(60000);
		clickPlayPause();
		idle(3000);
		clickPlayPause();
		final int[] seeks = {0};
		activity.mediaPlayer.setOnSeekCompleteListener(player -> seeks[0]++);
		idle(25000);
		assertEquals(2, seeks[0]);
		assertEquals(3000, activity.mediaPlayer.getCurrentPosition());
		clickPlayPause();
		idle(30000);
		assertEquals(3, seeks[0]);
	}

	/** A focus loss pauses the track, and a gain rewinds 200 ms and resumes it. */
	@Test
	public void focusLossPausesAndGainResumes() {
		launch(60000);
		clickPlayPause();
		int position = 2000;
		for (final int loss : new int[] {AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK}) {
			idle(2200);
			focusListener().onAudioFocusChange(loss);
			assertFalse(activity.isPlaying());
			assertEquals(R.drawable.ic_media_play, icon());
			focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
			idle(0);
			assertTrue(activity.isPlaying());
			assertEquals(position, activity.mediaPlayer.getCurrentPosition());
			position += 2000;
		}
	}

	/** Focus changes do nothing before the first play, while the user has paused, after a new choice, or after the activity is destroyed. */
	@Test
	public void focusChangesIgnoredWhenNotPlayingForTheUser() {
		launch(60000);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(activity.isPlaying());
		clickPlayPause();
		clickPlayPause();
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(activity.isPlaying());
		clickPlayPause();
		choose((selected() + 1) % 4);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(activity.isPlaying());
		clickPlayPause();
		controller.pause().stop().destroy();
		final Object request = audio().getLastAudioFocusRequest();
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focusListener().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertSame(request, audio().getLastAudioFocusRequest());
	}

	/** A new choice stops a track that the user paused. */
	@Test
	public void choosingAMysteryStopsAPausedTrack() {
		launch(60000);
		clickPlayPause();
		idle(2000);
		clickPlayPause();
		final MediaPlayer paused = activity.mediaPlayer;
		choose((selected() + 1) % 4);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
	}

	/** Back while a prayer plays asks first; "No" goes on playing, "Sí" leaves. */
	@Test
	public void backWhilePlayingAsksBeforeLeaving() {
		launch(60000);
		clickPlayPause();
		activity.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exitAppMessage), shadowOf(dialog).getMessage().toString());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertTrue(activity.isPlaying());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sí", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(activity.isFinishing());
	}

	/** Back with nothing playing or paused leaves at once. */
	@Test
	public void backWhenIdleLeavesAtOnce() {
		launch(60000);
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(activity.isFinishing());
	}

	/** The "Sobre" menu item opens the about dialog. */
	@Test
	public void aboutShowsTheInfoDialog() {
		launch(60000);
		final Menu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals("Sobre", menu.getItem(0).getTitle().toString());
		shadowOf(activity).clickMenuItem(menu.getItem(0).getItemId());
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Sobre", shadowOf(dialog).getTitle().toString());
		final View info = shadowOf(dialog).getView();
		assertTrue(((TextView) info).getText().length() > 0);
		assertEquals("Ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}
}
