/*
 * Forwards a finished download for one audio item to the activity; on HTTP or IO errors it stores
 * the message in the activity's downloadErrorMessage.
 */
package com.velvino.lgucutzuhraofln;

final class Audioplayer_1598882114_4f818af366$16 implements Downloader.DownloadListener {
	final AudioplayerActivity owner;
	final AudioItem item;
	
	Audioplayer_1598882114_4f818af366$16(AudioplayerActivity activity, AudioItem item) {
		super();
		this.owner = activity;
		this.item = item;
	}

    @Override
    public final void onDownloaded(Download download)
    {
       this.owner.handleDownload(this.item, download);
    }
    
    @Override
    public final void onError(String message, int errorCode)
    {
       // Any other error code is dropped and no message is recorded.
       if (errorCode == Downloader.ERROR_HTTP || errorCode == Downloader.ERROR_IO) 
       {
          owner.downloadErrorMessage = message;
       }
    }
    
}
