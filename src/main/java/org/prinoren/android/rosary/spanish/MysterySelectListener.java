/*
 * Turns a spinner choice into one of four prayer tracks. The chosen item's text is compared,
 * ignoring case, with four fixed Spanish titles. On a match, the activity's player is reloaded and
 * the title, details, background and play icon are swapped. Text that matches none of them leaves
 * everything unchanged.
 */
package org.prinoren.android.rosary.spanish;

import android.view.View;
import android.widget.AdapterView;

/** Mystery Spinner item selection listener. */
final class MysterySelectListener implements AdapterView.OnItemSelectedListener {

	/** Application main activity. */
	private SpanishFHRActivity activity;
	
	/**
	 * Constructor.
	 * @param activity Application main activity.
	 */
	MysterySelectListener(final SpanishFHRActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int pos, final long id) {
		// Only the item's toString text is compared, so spinner entries must spell these titles
		// exactly, up to case. For example, "LOS MISTERIOS GOZOSOS" takes the joyful branch.
		final String selectedItem = parent.getItemAtPosition(pos).toString();
		// Each constant is lowercased once here, so every equals check below compares lowercase
		// with lowercase.
		final String sorrowfulItem = "Los Misterios Dolorosos".toLowerCase();
        final String joyfulItem = "Los Misterios Gozosos".toLowerCase();
        final String gloriousItem = "Los Misterios Gloriosos".toLowerCase();
        final String luminousItem = "Los Mysterios de Luz".toLowerCase();

        if (selectedItem.toLowerCase().equals(joyfulItem)) {
            // loadTrack runs first and leaves a fresh player at position zero, so showing the play
            // icon matches a stopped track.
            activity.loadTrack(R.raw.joyful);
        	activity.mysteryTitleView.setText(R.string.titleJoyful);
        	activity.mysteryDetailsView.setText(R.string.joyfulMysteries);
        	activity.mainLayout.setBackgroundResource(R.drawable.myst_joyful1);
        	activity.playPauseButton.setImageResource(R.drawable.ic_media_play);
        }

        // These are separate ifs rather than else-if, but at most one can match because the four
        // titles differ.
        if (selectedItem.toLowerCase().equals(sorrowfulItem)) {
            activity.loadTrack(R.raw.sorrowful);
        	activity.mysteryTitleView.setText(R.string.titleSorrowful);
        	activity.mysteryDetailsView.setText(R.string.sorrowfulMysteries);
        	activity.mainLayout.setBackgroundResource(R.drawable.myst_sorrowful1);
        	activity.playPauseButton.setImageResource(R.drawable.ic_media_play);
        }

        if (selectedItem.toLowerCase().equals(gloriousItem)) {
            activity.loadTrack(R.raw.glorious);
        	activity.mysteryTitleView.setText(R.string.titleGlorious);
        	activity.mysteryDetailsView.setText(R.string.gloriousMysteries);
        	activity.mainLayout.setBackgroundResource(R.drawable.myst_glorious1);
        	activity.playPauseButton.setImageResource(R.drawable.ic_media_play);
        }

        if (selectedItem.toLowerCase().equals(luminousItem)) {
            activity.loadTrack(R.raw.luminous);
        	activity.mysteryTitleView.setText(R.string.titleLuminous);
        	activity.mysteryDetailsView.setText(R.string.luminousMysteries);
        	activity.mainLayout.setBackgroundResource(R.drawable.myst_luminous1);
        	activity.playPauseButton.setImageResource(R.drawable.ic_media_play);
        }
	}
	
	@Override
	public final void onNothingSelected(final AdapterView view) {
		/* Required by the interface; nothing to do. */
    }
	
}
