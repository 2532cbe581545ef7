package org.prinoren.android.rosary.spanish;

import android.content.DialogInterface;

/**
 * Exit cancellation.
 */
final class ExitCancelListener implements DialogInterface.OnClickListener {
	
	/** Application main activity. */
	@SuppressWarnings("unused")
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	ExitCancelListener(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Only closes the dialog. Playback and the pause state are unchanged.
		dialog.cancel();
	}
	
}
