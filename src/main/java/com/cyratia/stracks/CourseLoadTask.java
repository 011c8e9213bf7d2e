package com.cyratia.stracks;

import java.io.File;

import task.BackgroundTask;

/**
 * Loads the course picked in the course list (onActivityResult, "extra_course") off the UI thread.
 * The list answers 1, or 2 when its "reverse" box was checked; loadTrack reads a course one way only.
 */
final class CourseLoadTask extends BackgroundTask {
    final sTracksTrack track;
    final File file;
    final int kind;

    CourseLoadTask(sTracksTrack track, File file, int kind) {
        this.track = track;
        this.file = file;
        this.kind = kind;
    }

    @Override
    public final void execute() {
        track.loadTrack(file, true);
        // the service follows the course, off course and on course, from its copy (DataService "load_current_course")
        try {
            java.nio.file.Files.copy(file.toPath(), new File(track.filesDir, "current_course.trk").toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } catch (java.io.IOException e) {
            track.logMessage(e.toString());
            return;
        }
        track.sendServiceCommand("load_current_course", kind == 2 ? "reverse" : "", null);
    }
}
