/*
 * Reacts to the two utterances TtsInitListener queues: the start of tts_text1_id sets the audio
 * stream volume to the owner's stream value, and the end of tts_text2_id restores the saved volume
 * and shuts the engine down, clearing the service's tts field so a later announcement needs a new
 * engine.
 */
package com.cyratia.service;

import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.Set;

final class SpeechListener extends UtteranceProgressListener
{
  final TtsInitListener owner;

  SpeechListener( TtsInitListener owner )
  {
    this.owner = owner;
  }

  @Override
  public void onStart( String utteranceId )
  {
    if( utteranceId.equals( "tts_text1_id" ) )
    {
      owner.service.audioManager.setStreamVolume( owner.service.audioStream, owner.stream, 0 );
    }
  }

  @Override
  public void onDone( String utteranceId )
  {
    if( utteranceId.equals( "tts_text2_id" ) )
    {
      owner.service.audioManager.setStreamVolume( owner.service.audioStream, owner.service.savedVolume, 0 );
      owner.service.tts.shutdown();
      owner.service.tts = null;
    }
  }

  @Override
  public void onError( String utteranceId )
  {
    owner.service.logMessage( "TEXTOSPEECH ERROR: id = " + utteranceId );
  }

  /**
   * Logs the failing id and code, then every voice the engine reports; this relies on service.tts
   * still being set.
   */
  @Override
  public void onError( String utteranceId, int errorCode )
  {
    owner.service.logMessage( "" );
    owner.service.logMessage( "TEXTOSPEECH ERROR: id = " + utteranceId + " code = " + errorCode );

    owner.service.logTimestamped( "Available Voices" );
    Set<Voice> voices= owner.service.tts.getVoices();
    for( Voice v : voices )
    {
      String voice = v.getName();
      owner.service.logMessage( voice );
    }

    owner.service.logMessage( "" );
  }
}
