package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598933809_4cee98cf86$18
	implements Runnable {

	Audioplayer_1598933809_4cee98cf86$18(AudioplayerActivity activity, AudioItem item) { this$0 = activity; val$item = item; }

	/**
	 * Fallback when no track info is available: shows dialog 2 with only title and description,
	 * after closing dialog 3.
	 */
	@Override
    public final void run() {
		this$0.removeDialog(3); 
		this$0.clearTrackInfo(); 
		this$0.prepareDialog(); 
		this$0.infoTitle = val$item.title; 
		// Blank rather than left as-is so details of a previously shown track are not displayed.
		this$0.infoArtist = ""; 
		this$0.infoAlbum = ""; 
		this$0.infoGenre = ""; 
		this$0.infoComment = ""; 
		this$0.infoDescription = val$item.description; 
		this$0.applyTrackInfo(); 
		this$0.infoReady = true; 
		this$0.showDialog(2);
	}

	final AudioplayerActivity this$0;
	final AudioItem val$item;
}
