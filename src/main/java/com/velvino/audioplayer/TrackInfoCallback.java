package com.velvino.audioplayer;

/**
 * Receives the fetched info for one item and shows it in the track info dialog.
 */
final class TrackInfoCallback implements TrackInfoListener
{
	final AudioItem item;
	final AudioplayerActivity owner;

	/** Constructor. */
	TrackInfoCallback(AudioplayerActivity owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	/** Fills the info view fields from the received track info and shows the track info dialog. */
	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		// The progress dialog must be gone before dialog 2 is shown.
		owner.removeDialog(3); // progress dialog
		owner.clearTrackInfoView();
		owner.currentTitle = item.title;
		// With no info, the fields are blanked rather than left holding the previous track's
		// values.
		if (info != null)
		{
			owner.currentCopyright = info.copyright;
			owner.currentYear = info.year;
			owner.currentGenre = info.genre;
		}
		else
		{
			owner.currentCopyright = "";
			owner.currentYear = "";
			owner.currentGenre = "";
		}

		// The filename is always cleared; only the title and type come from the item.
		owner.currentFilename = "";
		owner.currentType = item.type;
		owner.updateTrackInfoView();

		// Set the track info view visible
		owner.trackInfoVisible = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2); // track info dialog
	}
}
