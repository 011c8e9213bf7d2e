package com.cyratia.activity;

import fit.TrackReader;

import java.io.File;

/**
 * A track reader whose end callback does nothing, for parsing a file with no completion action.
 */
final class EmptyTask extends TrackReader {

    @Override
    public final void onEnd() {
    }

    EmptyTask(File file) {
        super(file);
    }
}
