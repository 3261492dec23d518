package com.velvino.lgucutzuhraofln;

/**
 * A callback that receives the tags read for a track.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
