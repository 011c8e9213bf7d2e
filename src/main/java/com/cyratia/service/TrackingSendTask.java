/*
 * Sends one command over a LengthPrefixedSocket to the service's serverHost and serverPort and
 * reads one reply string. Mode 0 prefixes the command with trackingName and appVersion and marks
 * the track as started once the server accepts it; any other mode sends the command unchanged and
 * only logs a refused reply. If the connection fails, nothing is sent, logged or changed.
 */
package com.cyratia.service;

import app.net2.LengthPrefixedSocket;
import task.BackgroundTask;

final class TrackingSendTask extends BackgroundTask {

    public final int mode;
    final String command;
    final DataService service;

    @Override
    public final void execute() {
        switch (mode) {
            case 0: {
                LengthPrefixedSocket socket = new LengthPrefixedSocket();
                socket.setTimeout(5000);
                if (socket.connectTo(service.serverHost, service.serverPort)) {
                    socket.sendString(DataService.format2("%s %.2f %s", service.trackingName, service.appVersion, command));
                    String reply = socket.receiveString();
                    // A reply of "ok" or an empty string counts as accepted; other text is logged
                    // and trackStarted is left as it was.
                    if (!reply.equals("ok") && !reply.equals("")) {
                        service.logMessage(androidx.core.widget.d_2.o("send_tracking_cmd: ", reply));
                        socket.disconnect();
                        return;
                    }
                    socket.disconnect();
                    service.trackStarted = true;
                }
                return;
            }
            default: {
                LengthPrefixedSocket socket = new LengthPrefixedSocket();
                socket.setTimeout(5000);
                if (socket.connectTo(service.serverHost, service.serverPort)) {
                    // Sent verbatim, without the name and version prefix.
                    socket.sendString(command);
                    String reply = socket.receiveString();
                    if (!reply.equals("ok") && !reply.equals("")) {
                        service.logMessage(androidx.core.widget.d_2.o("send_tracking_data: ", reply));
                    }

                    socket.disconnect();
                }
            }
        }
    }

    public TrackingSendTask(final DataService service, String command, final int mode) {
        super();
        this.mode = mode;
        this.service = service;
        this.command = command;
    }
}
