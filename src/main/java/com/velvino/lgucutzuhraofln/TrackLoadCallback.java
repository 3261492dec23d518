package com.velvino.lgucutzuhraofln;

final class TrackLoadCallback implements Downloader.DownloadListener {
    final AudioplayerActivity audioPlayer;
    final AudioItem item;

    TrackLoadCallback(AudioplayerActivity aap, AudioItem ai) {
        audioPlayer = aap;
        item = ai;
    }

    @Override
    public final void onDownloaded(Download download)
    {
        audioPlayer.handleDownload(item, download);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only the error codes -3 and -1 are recorded; other codes are ignored here.
        if (i == -3 || i == -1)
            audioPlayer.downloadErrorMessage = s;
    }
}
