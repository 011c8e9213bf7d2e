/*
 * Plays one of three numbered DataService sounds, chosen by mode, optionally after a fixed
 * four-second pause; TrackingTimer creates it with the current ascent limit index as mode.
 */
package com.cyratia.service;

import task.BackgroundTask;

final class DelayedModeTask extends BackgroundTask
{
    final DataService service;
    
    @Override
    public final void execute() {
        if (sleepFirst) {
            // An interrupt only cuts the pause short; the sound below still plays.
            try {
                Thread.sleep(4000L);
            }
            catch (InterruptedException ex) {}
        }
        if (mode == 0) {
            service.playSound(11);
        }
        if (mode == 1) {
            service.playSound(12);
        }
        if (mode == 2) {
            service.playSound(13);
        }
    }
    
    final boolean sleepFirst;
    
    final int mode;
    
    DelayedModeTask(final DataService service, final boolean sleepFirst, final int mode) {
        super();
        this.service = service;
        this.sleepFirst = sleepFirst;
        this.mode = mode;
    }
}
