package com.velvino.lgucutzuhraofln;

final class AudioplayerActivity$18
  implements Runnable
{
  final AudioplayerActivity this$0;
  final AudioItem val$a;

  AudioplayerActivity$18(AudioplayerActivity paramAudioplayerActivity, AudioItem paramAudioItem)
  {
    this.this$0 = paramAudioplayerActivity;
    this.val$a = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.clearTrackInfo();
    this.this$0.prepareDialog();
    this.this$0.infoTitle = this.val$a.title;
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoGenre = "";
    this.this$0.infoComment = "";
    this.this$0.infoDescription = this.val$a.url;
    this.this$0.applyTrackInfo();
    this.this$0.infoReady = true;
    this.this$0.showDialog(2);
  }
}
