package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$17
  implements TrackInfoListener
{
  final AudioplayerActivity this$0;
  final AudioItem val$a;

  AudioplayerActivity$17(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$a = paramAudioItem;
  }

  /**
   * Fills the info dialog fields from the tag data; a null TrackInfo leaves artist, album and year
   * empty.
   */
  @Override
  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.infoTitle = this.val$a.title;
    if (paramTrackInfo != null)
    {
      this.this$0.infoArtist = paramTrackInfo.artist;
      this.this$0.infoAlbum = paramTrackInfo.album;
      this.this$0.infoGenre = paramTrackInfo.year;
    }
    else
    {
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
      this.this$0.infoGenre = "";
    }
    // The comment field is always cleared here, whatever the tag data held.
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$a.url;
    this.this$0.applyTrackInfo();
    // Marked shown before showDialog(2) so the activity treats the info as displayed.
    this.this$0.infoReady = true;
    this.this$0.prepareDialog();
    this.this$0.showDialog(2);
  }
}
