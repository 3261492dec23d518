package com.velvino.lgucutzuhraofln;

final class TrackInfoCallback implements TrackInfoListener {
    final Audioplayer_1598929177_4e196e16e9 activity;
    final AudioItem item;

    TrackInfoCallback(Audioplayer_1598929177_4e196e16e9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dismisses dialog 3 before showing dialog 2 with the fetched details.
        activity.removeDialog(3);
        Audioplayer_1598929177_4e196e16e9.clearTrackInfo(activity);
        activity.trackId = item.id;
        // With no track info the fields are blanked so values from the previous track do not stay
        // visible.
        if (trackinfo != null) {
            activity.artist = trackinfo.artist;
            activity.album = trackinfo.album;
            activity.title = trackinfo.title;
        } else {
            activity.artist = "";
            activity.album = "";
            activity.title = "";
        }
        activity.subtitle = "";
        activity.trackName = item.name;
        Audioplayer_1598929177_4e196e16e9.updateTrackInfoView(activity);
        // Set only after the view is updated, so the flag marks fully shown details.
        activity.infoReady = true;
        Audioplayer_1598929177_4e196e16e9.resetPlaybackState(activity);
        activity.showDialog(2);
    }
}
