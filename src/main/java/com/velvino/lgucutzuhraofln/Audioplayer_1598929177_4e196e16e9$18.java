package com.velvino.lgucutzuhraofln;

/**
 * Fills in the track with empty tags and its item name when no track details are available.
 */
final class TrackInfoFallbackRunnable implements Runnable {
    final Audioplayer_1598929177_4e196e16e9 activity;
    final AudioItem item;

    TrackInfoFallbackRunnable(Audioplayer_1598929177_4e196e16e9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1598929177_4e196e16e9.clearTrackInfo(activity);
        // Resets playback before the new track id is set, unlike TrackInfoCallback which resets
        // after updating the view.
        Audioplayer_1598929177_4e196e16e9.resetPlaybackState(activity);
        activity.trackId = item.id;
        activity.artist = "";
        activity.album = "";
        activity.title = "";
        activity.subtitle = "";
        activity.trackName = item.name;
        Audioplayer_1598929177_4e196e16e9.updateTrackInfoView(activity);
        activity.infoReady = true;
        activity.showDialog(2);
    }
}
