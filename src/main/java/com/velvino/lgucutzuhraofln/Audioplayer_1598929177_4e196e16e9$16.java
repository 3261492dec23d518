package com.velvino.lgucutzuhraofln;

final class TrackInfoLoadListener implements InfoFetcher.LoadListener {
    final Audioplayer_1598929177_4e196e16e9 activity;
    final AudioItem item;

    TrackInfoLoadListener(Audioplayer_1598929177_4e196e16e9 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onInfoLoaded(TrackInfo2 trackinfo2) {
        Audioplayer_1598929177_4e196e16e9.onTrackInfoLoaded(activity, item, trackinfo2);
    }

    @Override
    public final void onLoadError(String findfile, int check) {
        // Only codes -3 and -1 record the path as failed; other error codes are ignored.
        if ((check == -3) || (check == -1)) {
            activity.failedPath = findfile;
        }
    }
}
