package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundNetworkTest {

    @Test
    public void soundPlaysTheAssetAndSpeakSpeaks() {
        ServiceRun run = new ServiceRun();
        // Every data source gets 500 ms of media and no preparation delay; the shadow player needs
        // media info for a source before it can play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        run.send("sound", "beep", "100");
        assertTrue(run.file("tmp/beep1000.mp3").exists());
        assertTrue(run.service.mediaPlayer.isPlaying());

        // This text is sent before the engine reports ready, and the assertion below expects both
        // texts once onInit succeeds, so speech asked for early is not lost.
        run.send("speak", "Notice", "Course found");
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        shadowOf(run.service.tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS); // the engine is ready
        assertEquals(java.util.Arrays.asList("Notice", "Course found"), shadowOf(run.service.tts).getSpokenTextList());
    }

    @Test
    public void connectivityTurnsLiveTrackingOnAndOff() {
        ServiceRun run = new ServiceRun();
        run.create();
        run.wifi(true);
        assertTrue(run.service.trackingActive);
        run.wifi(false);
        assertFalse(run.service.trackingActive);
        // Only the last broadcast matters here: it comes from the wifi(false) step.
        List<Intent> messages = run.broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE");
        Intent last = messages.get(messages.size() - 1);
        assertEquals("network", last.getStringExtra("device"));
        assertEquals("unavailable", last.getStringExtra("msg"));
        assertEquals("wifi", last.getStringExtra("val"));
    }
}
