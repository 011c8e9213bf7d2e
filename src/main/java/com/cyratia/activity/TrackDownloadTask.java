/*
 * Background task that optionally downloads a track, then reads its tag, name and info from the
 * file and builds a plain-text summary report for display. When download is set, the file is
 * fetched from Strava or from the server depending on the current folder, and a failed fetch ends
 * the task early. The report is handed to the UI thread through UiActionTask, after which the task
 * pauses and calls dismissProgress.
 */
package com.cyratia.activity;

import android.text.Spanned;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;
import util.AppUtils;
import fit.TrackReader;
import task.BackgroundTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

    final class TrackDownloadTask extends BackgroundTask {

        final TrackListActivity activity;
        final ProgressDialogBuilder log;
        final TextView statusView;
        /**
         * When false, trackFile is read as it already is on disk.
         */
        final boolean download;
        final String trackId;
        final File trackFile;
        final DialogFragmentBuilder dialog;
        final String trackName;

        TrackDownloadTask(TrackListActivity activity, ProgressDialogBuilder log, TextView statusView, boolean download, String trackId, File trackFile, DialogFragmentBuilder dialog, String trackName) {
            this.activity = activity;
            this.log = log;
            this.statusView = statusView;
            this.download = download;
            this.trackId = trackId;
            this.trackFile = trackFile;
            this.dialog = dialog;
            this.trackName = trackName;
        }

        @Override
        public void execute() {
            activity.uiHandler.post(new DialogRunnable(this, 0));
            statusView.setText("");
            if (download) {
                boolean ok;
                // Folders are compared by reference; only the Strava folder uses the id lookup and
                // the Strava download, and every other folder goes to downloadServerTrack.
                if (activity.currentFolder == activity.stravaFolder) {
                    String id = activity.findStravaId(trackId);
                    Spanned html = AppUtils.fromHtml("<big><b>Lade Daten</b><br>id = " + id + "</big>");
                    log.setLabel(html.toString());
                    ok = activity.downloadStravaTrack(trackFile, trackId);
                } else {
                    ok = activity.downloadServerTrack(trackFile, trackId, null);
                }
                // On failure the file is not read: the status text is set, DialogRunnable mode 1
                // is posted with a 2000 ms delay, and the method returns before dismissProgress.
                if (!ok) {
                    statusView.setText("Download failed.");
                    activity.uiHandler.postDelayed(new DialogRunnable(this, 1), 2000);
                    return;
                }
            }

            // The reader is built over trackFile whether it was just downloaded or was already
            // present.
            TrackReader reader = new StatusForwardTask(this, trackFile, 3);

            // Unfilled slots stay null and appear as "null" in the report.
            String labels[] = new String[3];
            String tag = reader.readTag();
            // The tag holds up to three labels separated by '@'.
            if (tag != null) {
                int count = 0;
                // Example: "a@b" yields labels a and b; a trailing '@' leaves an empty rest that
                // ends the loop, so "a@" yields only a.
                while (!tag.equals("")) {
                    int pos = tag.indexOf("@");
                    if (pos == -1) {
                        labels[count++] = tag;
                        tag = "";
                    } else {
                        labels[count++] = tag.substring(0, pos);
                        tag = tag.substring(pos + 1);
                    }
                }
            }

            String text = reader.readName();
            String info = reader.readInfo();

            SimpleDateFormat datef = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat timef = new SimpleDateFormat("HH:mm:ss");

            // name defaults to trackName and is replaced only when the stored name contains ':'.
            String name = trackName;
            // Fields absent from info keep these zero defaults, so the report shows zeros, and a
            // start or end of 0 formats as the epoch in the default time zone.
            long start = 0, end = 0;
            double avgSpeed, dist = 0.0, ascent = 0.0, maxSpeed = 0.0;
            float avgHeartRate = 0, maxHeartRate = 0, minTemp = 0, maxTemp = 0;
            float avgPower = 0, maxPower = 0, avgCadence = 0, maxCadence = 0;
            int duration = 0, breaks = 0, points = 0, rounds = 0, akt = 0;
            String fehler = null;

            // The info string is a ';'-separated list of key=value pairs.
            if (info != null) {
                String jtrk[] = info.split(";");
                String term;
                for (int j = 0; j < jtrk.length; j++) {
                    // Commas become dots so a decimal comma parses: "dist=12,5" gives 12.5.
                    term = jtrk[j].trim().replace(",", ".");
                    // Each term is tested against every prefix; a value that fails to parse is
                    // logged, leaves that field unchanged, and parsing continues with the next
                    // term.
                    try {
                        if (term.startsWith("start=")) {
                            start = Long.parseLong(term.substring(6));
                        }
                        if (term.startsWith("end=")) {
                            end = Long.parseLong(term.substring(4));
                        }
                        if (term.startsWith("dist=")) {
                            dist = Float.parseFloat(term.substring(5));
                        }
                        if (term.startsWith("ascent=")) {
                            ascent = Float.parseFloat(term.substring(7));
                        }
                        if (term.startsWith("time=")) {
                            duration = Integer.parseInt(term.substring(5));
                        }
                        if (term.startsWith("breaks=")) {
                            breaks = Integer.parseInt(term.substring(7));
                        }
                        if (term.startsWith("maxspeed=")) {
                            maxSpeed = Float.parseFloat(term.substring(9));
                        }
                        if (term.startsWith("avghrate=")) {
                            avgHeartRate = Float.parseFloat(term.substring(9));
                        }
                        if (term.startsWith("maxhrate=")) {
                            maxHeartRate = Float.parseFloat(term.substring(9));
                        }
                        if (term.startsWith("avgpower=")) {
                            avgPower = Float.parseFloat(term.substring(9));
                        }
                        if (term.startsWith("maxpower=")) {
                            maxPower = Float.parseFloat(term.substring(9));
                        }
                        if (term.startsWith("avgcadence=")) {
                            avgCadence = Float.parseFloat(term.substring(11));
                        }
                        if (term.startsWith("maxcadence=")) {
                            maxCadence = Float.parseFloat(term.substring(11));
                        }
                        if (term.startsWith("mintemp=")) {
                            minTemp = Float.parseFloat(term.substring(8));
                        }
                        if (term.startsWith("maxtemp=")) {
                            maxTemp = Float.parseFloat(term.substring(8));
                        }
                        if (term.startsWith("points=")) {
                            points = Integer.parseInt(term.substring(7));
                        }
                        if (term.startsWith("laps=")) {
                            rounds = Integer.parseInt(term.substring(5));
                        }
                        if (term.startsWith("misc=")) {
                            fehler = term.substring(5);
                        }
                    } catch (NumberFormatException ex) {
                        activity.log(ex.toString());
                    }
                }
            }

            // A lap count of 0, whether missing or stored, is reported as 1.
            if (rounds == 0) {
                rounds = 1;
            }
            // Distance divided by the time value, or 0 when time is missing or zero; dist 36000
            // over duration 3600 gives 10, shown later as 36.0 km/h.
            avgSpeed = (duration > 0) ? (dist / duration) : 0;

            if (text != null) {
                // Splits at the last ':': "Evening ride:wet" gives name "Evening ride" and text
                // "wet"; without a ':', text stays whole and name stays trackName.
                akt = text.lastIndexOf(":");
                if (akt != -1) {
                    name = text.substring(0, akt);
                    text = text.substring(akt + 1);
                }
            }

            String report = "Name:     " + name + "\n";
            report += "Text:     " + text + "\n";
            report += "Label1:   " + labels[0] + "\n";
            report += "Label2:   " + labels[1] + "\n";
            report += "Label3:   " + labels[2] + "\n";
            // start and end are seconds, multiplied by 1000 into milliseconds; dates and times use
            // the default time zone of SimpleDateFormat.
            report += "Datum:    " + datef.format(new Date(1000 * start)) + "\n";
            report += "Start:    " + timef.format(new Date(1000 * start)) + "\n";
            report += "Ende:     " + timef.format(new Date(1000 * end)) + "\n";
            // Seconds split into hours, minutes and seconds: 3725 becomes 01:02:05.
            report += "Zeit:     " + activity.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60, duration % 60) + "\n";
            report += "Pausen:   " + activity.format("%02d:%02d:%02d", breaks / 3600, (breaks % 3600) / 60, breaks % 60) + "\n";
            // Dividing by 1000 for km and multiplying speeds by 3.6 for km/h treat dist as metres
            // and speeds as metres per second.
            report += "Distanz:  " + activity.format("%.2f km", dist / 1000) + "\n";
            report += "Aufstieg: " + activity.format("%.0f m", ascent) + "\n";
            report += "Avg-Spd:  " + activity.format("%5.1f km/h", avgSpeed * 3.6) + "\n";
            report += "Max-Spd:  " + activity.format("%5.1f km/h", maxSpeed * 3.6) + "\n";
            report += "Avg-Hrt:  " + activity.format("%3.0f bpm", avgHeartRate) + "\n";
            report += "Max-Hrt:  " + activity.format("%3.0f bpm", maxHeartRate) + "\n";
            report += "Avg-Pwr:  " + activity.format("%3.0f Watt", avgPower) + "\n";
            report += "Max-Pwr:  " + activity.format("%3.0f Watt", maxPower) + "\n";
            report += "Avg-Cad:  " + activity.format("%3.0f rpm", avgCadence) + "\n";
            report += "Max-Cad:  " + activity.format("%3.0f rpm", maxCadence) + "\n";
            report += "Min-Tmp: " + activity.format("%4.1f deg", minTemp) + "\n";
            report += "Max-Tmp: " + activity.format("%4.1f deg", maxTemp) + "\n";
            report += "Laps:     " + activity.format("%d", rounds) + "\n";
            report += "Punkte:   " + activity.format("%d", points) + "\n";
            report += "\n";
            // The misc text is appended as its own line when present.
            if (fehler != null) {
                report += fehler + "\n";
            }

            final String output = report.substring(0, report.length());
            // The finished report goes to the UI thread through UiActionTask with mode 6.
            activity.uiHandler.post(new UiActionTask(this, output, 6));

            // The pause runs on this task's thread; an interrupt only cuts it short before
            // dismissProgress is called with log.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ex) {
            }
            activity.dismissProgress(log);
        }

    }
