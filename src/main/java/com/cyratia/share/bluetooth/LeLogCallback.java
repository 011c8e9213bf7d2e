/*
 * Forwards each line the service's logger writes to the owning client's logLine.
 */
package com.cyratia.share.bluetooth;

import logging.Logger;

final class LeLogCallback extends Logger {
    final LeServiceConnection owner;

    LeLogCallback(LeServiceConnection p1) {
        owner = p1;
    }

    @Override
    public final void write(String s) {
        owner.owner.logLine(s);
    }
}
