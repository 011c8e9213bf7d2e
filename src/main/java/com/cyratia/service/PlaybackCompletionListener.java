/*
 * Counts down the service's active playbacks on each completion, and when the count reaches zero
 * restores the audio stream to the saved volume, so overlapping sounds restore it only after the
 * last one ends.
 */
package com.cyratia.service;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
  final DataService service;

  PlaybackCompletionListener ( DataService service )
  {
    this.service = service;
  }

  @Override
  public void onCompletion( MediaPlayer mp )
  {
    service.playCount--;
    if( service.playCount == 0 )
    {
      service.audioManager.setStreamVolume( service.audioStream, service.savedVolume, 0 );
    }
  }
}
