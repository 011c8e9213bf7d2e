/*
 * Once the text-to-speech engine is ready, picks German or English from the service's language
 * setting and queues text1 then text2, tagging them with the ids SpeechListener watches to set and
 * later restore the volume and shut the engine down. A failed init or unsupported language only
 * logs, and a null text1 just installs the listener.
 */
package com.cyratia.service;

import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;

final class TtsInitListener implements TextToSpeech.OnInitListener
{
  final DataService service;
  final int         stream;
  final String      text1;
  final String      text2;

  TtsInitListener ( DataService service, int stream, String text1, String text2 )
  {
    this.service = service;
    this.stream = stream;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  public void onInit( int status )
  {
    if( status != TextToSpeech.SUCCESS )
    {
      service.logMessage( "TextToSpeech: Initialization failed." );
      return;
    }

    Locale locale;
    if( service.language.equals( "Deutsch" ) )
    {
      locale = Locale.GERMAN;
    }
    else
    {
      // Only English gets the slower speech rate of 0.6.
      locale = Locale.ENGLISH;
      service.tts.setSpeechRate( 0.6f );
    }

    int result = service.tts.setLanguage( locale );
    if( result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED )
    {
      service.logMessage( "tts: Language not supported" );
    }
    else
    {
      service.tts.setOnUtteranceProgressListener( new SpeechListener( this ) );

      if( text1 == null )
      {
        return;
      }

      HashMap<String, String> myHashRender = new HashMap<String, String>();
      myHashRender.put( TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text1_id" );
      service.tts.speak( text1, TextToSpeech.QUEUE_ADD, myHashRender );

      HashMap<String, String> hashRender = new HashMap<String, String>();
      hashRender.put( TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "tts_text2_id" );

      // Without a text2, 100 ms of silence carries the second id so the completion handler still
      // restores the volume and shuts the engine down.
      if( text2 != null )
      {
        service.tts.speak( text2, TextToSpeech.QUEUE_ADD, hashRender );
      }
      else
      {
        service.tts.playSilence( 100, TextToSpeech.QUEUE_ADD, hashRender );
      }
    }
  }
}
