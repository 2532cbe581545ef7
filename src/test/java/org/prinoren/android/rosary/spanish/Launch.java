package org.prinoren.android.rosary.spanish;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for Android's launcher and audio decoder: Robolectric plays the Android host. It starts
 * the manifest's launcher activity through its whole lifecycle and prints what the screen shows.
 * Each track's length is read from the WAV file that the app packages, since Robolectric decodes
 * no audio. Run by "mvn -B test -Dtest=Launch"; surefire's test-name patterns leave it out of the
 * test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/**
	 * Gives each packaged track its length in milliseconds, read from its WAV file.
	 * @throws Exception If a track cannot be read.
	 */
	private static void registerTracks() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		for (final int resId : new int[] {R.raw.joyful, R.raw.sorrowful, R.raw.glorious, R.raw.luminous}) {
			final AudioInputStream audio = AudioSystem.getAudioInputStream(
					new BufferedInputStream(app.getResources().openRawResource(resId)));
			final int length = (int) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
			audio.close();
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
					+ app.getPackageName() + "/" + resId), new ShadowMediaPlayer.MediaInfo(length, 0));
		}
	}

	/**
	 * Launches the app as Android does and prints its screen and notification.
	 * @throws Exception If the launcher activity cannot be found or started.
	 */
	@Test
	public void launch() throws Exception {
		registerTracks();
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent()
				.getClassName()).asSubclass(Activity.class), intent).setup().get();

		System.out.println("Selección: " + ((Spinner) activity.findViewById(R.id.spinnerMysteries)).getSelectedItem());
		System.out.println("Título: " + ((TextView) activity.findViewById(R.id.textViewMysterySelected)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.textViewMysteryDetails)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.textViewRemainingTime)).getText());
		for (final Notification notification : shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			System.out.println("Notificación: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}
