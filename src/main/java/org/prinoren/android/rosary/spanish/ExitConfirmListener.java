package org.prinoren.android.rosary.spanish;

import android.content.DialogInterface;

/**
 * Exit confirmation.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	
	/** Application main activity. */
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	ExitConfirmListener(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Finishing runs onDestroy, which releases the player and removes the notification.
		activity.finish();
	}
	
}
