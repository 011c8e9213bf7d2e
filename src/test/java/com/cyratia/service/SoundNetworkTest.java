package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundNetworkTest {

    @Test
    public void soundPlaysTheAssetAndSpeakSpeaks() {
        ServiceRun run = new ServiceRun();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        run.send("sound", "beep", "100");
        assertTrue(run.file("tmp/beep1000.mp3").exists());
        assertTrue(run.service.mediaPlayer.isPlaying());

        run.send("speak", "Notice", "Course found");
        org.robolectric.shadows.ShadowTextToSpeech.addLanguageAvailability(java.util.Locale.ENGLISH);
        shadowOf(run.service.tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS); // the engine is ready
        assertEquals(java.util.Arrays.asList("Notice", "Course found"), shadowOf(run.service.tts).getSpokenTextList());
    }

    @Test
    public void connectivityTurnsLiveTrackingOnAndOff() {
        ServiceRun run = new ServiceRun();
        run.create();
        ConnectivityManager cm = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceRun.idle(0);
        assertTrue(run.service.trackingActive);

        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ServiceRun.idle(0);
        assertFalse(run.service.trackingActive);
        List<Intent> messages = run.broadcasts("STRACKS_UPDATE_DEVICE_MESSAGE");
        Intent last = messages.get(messages.size() - 1);
        assertEquals("network", last.getStringExtra("device"));
        assertEquals("unavailable", last.getStringExtra("msg"));
        assertEquals("wifi", last.getStringExtra("val"));
    }
}
