package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CourseTest {

    @Test
    public void theLoadedCourseIsFollowedLostAndFoundAgain() throws Exception {
        ServiceRun run = new ServiceRun();
        // Both sounds are set to "tts", so the events are spoken and said() can read them.
        run.prefs.edit().putString("sound_uri14", "tts").putString("sound_uri15", "tts").apply();   // course found, course lost
        // 333.6 m to the north, as the course list saves it
        Files.write(run.file("current_course.trk").toPath(),
                "X1000000 10 10\nTAlm\nP1714557600 11000000 47000000 6000 80 0 0 0 0 0 0\nP1714557640 11000000 47003000 6300 80 3336 300 0 0 0 0\n".getBytes());
        // Without an available language, the shadow engine would not speak English.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        run.create();
        run.send("begin", "2024-05-01-10-00", null);
        run.send("start", null, null);
        run.send("load_current_course", null, null);
        assertEquals("Alm", run.service.course.name);

        // 0.001° of latitude is about 111.2 m along the course.
        run.fix(47.001, 11.0, 600);
        ServiceRun.idle(1);
        Intent on = run.lastPoint();
        assertTrue(on.getBooleanExtra("crs_on_track", false));
        assertEquals(111.2, on.getDoubleExtra("crs_dst", 0), 1.0);
        assertEquals("Course found", said(run));

        run.fix(47.0015, 11.003, 600);          // 230 m off, for five seconds
        // The fix must stay off course for these five seconds before the course counts as lost.
        ServiceRun.idle(5);
        assertFalse(run.lastPoint().getBooleanExtra("crs_on_track", true));
        assertEquals("Course lost", said(run));

        run.fix(47.002, 11.0, 600);
        ServiceRun.idle(1);
        assertTrue(run.lastPoint().getBooleanExtra("crs_on_track", false));
        assertEquals("Course found", said(run));
    }

    /** What the service's newest speech engine says once it is ready. */
    static String said(ServiceRun run) {
        // Completes initialisation by hand, because the service speaks only once its engine
        // reports SUCCESS.
        ShadowTextToSpeech tts = shadowOf(run.service.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getLastSpokenText();
    }
}
