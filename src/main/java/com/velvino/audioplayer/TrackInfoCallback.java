package com.velvino.audioplayer;
import com.velvino.lgucutzuhraofln.*;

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
		owner.removeDialog(AudioplayerActivity.DIALOG_LOADING); // progress dialog
		owner.clearTrackInfo();
		owner.infoTitle = item.title;
		// With no info, the fields are blanked rather than left holding the previous track's
		// values.
		if (info != null)
		{
			owner.infoArtist = info.genre;
			owner.infoAlbum = info.year;
			owner.infoGenre = info.genre;
		}
		else
		{
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoGenre = "";
		}

		// The filename is always cleared; only the title and type come from the item.
		owner.infoComment = "";
		owner.infoDescription = item.type;
		owner.applyTrackInfo();

		// Set the track info view visible
		owner.infoReady = true;
		owner.prepareDialog();
		owner.showDialog(AudioplayerActivity.DIALOG_TRACK_INFO); // track info dialog
	}
}
