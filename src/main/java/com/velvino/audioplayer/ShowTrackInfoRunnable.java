package com.velvino.audioplayer;

/**
 * Shows the track info dialog with only the item's title and type, with every other field blank.
 */
final class ShowTrackInfoRunnable implements Runnable
{
	final AudioItem item;
	final AudioplayerActivity owner;

	/** Constructor. */
	ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	@Override
	public final void run()
	{
		owner.removeDialog(3); // progress dialog
		owner.clearTrackInfoView();
		// Here the dialog is prepared before the fields are filled, while TrackInfoCallback
		// prepares it after updating the view.
		owner.prepareTrackInfoDialog();
		owner.currentTitle = item.title;
		owner.currentCopyright = "";
		owner.currentYear = "";
		owner.currentGenre = "";
		owner.currentFilename = "";
		owner.currentType = item.type;
		owner.updateTrackInfoView();

		// Set the track info view visible
		owner.trackInfoVisible = true;
		owner.showDialog(2); // track info dialog
	}
}
