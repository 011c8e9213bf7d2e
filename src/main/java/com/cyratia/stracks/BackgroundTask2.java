/*
 * Runs one of four background jobs picked by taskId, casting arg1 and arg2 to whatever that job
 * needs. Job 0 writes a bitmap as a JPEG in the photo folder, sends a text header and then the
 * file over a length-prefixed socket, and finally posts a follow-up action to the UI handler. Job
 * 1 uploads one waypoint file through a TracksClient. Job 2 handles an incoming intent URI: an
 * OAuth redirect yields an authorization code, and anything else becomes a local file that is
 * routed by its extension. Any other id deletes an elevation tile file if it exists, or downloads
 * it if it does not, and then redraws the map.
 */
package com.cyratia.stracks;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.widget.d_2;

import com.cyratia.activity.TrackListActivity;

import app.dialog.ProgressDialogBuilder;
import app.geo.Srtm3ElevationSource;
import app.net.TracksClient;
import app.net2.LengthPrefixedSocket;
import task.BackgroundTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

final class BackgroundTask2 extends BackgroundTask {
    final sTracksBasic activity;
    /**
     * Depends on taskId: a Bitmap for job 0, a TracksClient for job 1, a Uri for job 2, and a File
     * for any other id.
     */
    final Object arg1;
    /**
     * Depends on taskId: a ProgressDialogBuilder for job 0, the waypoint File for job 1, the
     * intent action String for job 2, and a Srtm3ElevationSource for any other id.
     */
    final Object arg2;
    public final int taskId;

    @Override
    public final void execute() {
        switch (taskId) {
            case 0: {
                // The name is fixed, so each run overwrites the previous waypoint photo.
                File file = new File(((sTracksActivity) this.activity).photoDir, "waypoint.jpg");
                sTracksActivity trackActivity = (sTracksActivity) this.activity;
                Bitmap bitmap = (Bitmap) this.arg1;
                ProgressDialogBuilder progressDialogBuilder = (ProgressDialogBuilder) this.arg2;
                trackActivity.logMessage("send_bitmap: name = " + file.getName());
                // The pattern joins year, month, day, hour, minute and second with hyphens, which
                // keeps the whole timestamp as one space-free token in the header.
                String timestamp = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new GregorianCalendar().getTime());
                // With a null bitmap nothing is written, and whatever file already sits under that
                // name is what gets sent.
                if (bitmap != null) {
                try {
                    FileOutputStream output = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output);
                    trackActivity.showMessage("Bitmap: " + file.getPath());
                    output.close();
                    } catch (Exception e) {}
                } else {
                    trackActivity.showMessage(d_2.s("JPG-File: ").append(file.getPath()).toString());
                }
                trackActivity.logMessage(d_2.s("send: ").append(file.getPath()).toString());
                // The size is taken after the write, so it counts the bytes just compressed; it is
                // 0 when no file exists.
                trackActivity.logMessage("size =  " + ((int) file.length()));
                // A DownloadProgressListener serves as the socket and is built with the activity
                // and the progress dialog from arg2.
                LengthPrefixedSocket socket = new DownloadProgressListener(trackActivity, progressDialogBuilder);
                socket.setTimeout(5000);
                if (!socket.connectTo(trackActivity.serverHost, 8888)) {
                    trackActivity.logMessage("send_bitmap: connect failed");
                } else {
                    // The header holds the user name, the app version to two decimals, the word
                    // bmp and the timestamp, separated by spaces; for example user u on version
                    // 1.5 gives u 1.50 bmp followed by the timestamp.
                    socket.sendString(trackActivity.formatLocalized("%s %.2f bmp %s", trackActivity.userName, trackActivity.appVersion, timestamp));
                    String response = socket.receiveString();
                    // The server must answer ok to the header before the file goes out, and again
                    // after it. Any other reply is logged and the connection is closed.
                    if (!response.equals("ok")) {
                        trackActivity.logMessage("send_bitmap: " + response);
                        socket.disconnect();
                    } else {
                        try {
                            // An interrupt during the pause is ignored and the upload carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        socket.sendFile(file);
                        trackActivity.logMessage("send_bitmap finished");
                        String response2 = socket.receiveString();
                        if (!response2.equals("ok")) {
                            trackActivity.logMessage("send_bitmap: " + response2);
                            socket.disconnect();
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e2) {
                            }
                            socket.disconnect();
                        }
                    }
                }
                ((sTracksActivity) this.activity).uiHandler.post(new DeferredAction(4, this));
                return;
            }
            case 1: {
                // A connect result of 0 counts as success. Both failure paths show the client's
                // status text.
                if (((TracksClient) this.arg1).connect() == 0) {
                    if (!((TracksClient) this.arg1).putWpt(
                            new File[]{(File) this.arg2})) {
                        this.activity.showMessage(d_2.s("Upload Waypoint: ")
                                .append(((TracksClient) this.arg1).getStatus()).toString());
                    } else {
                        this.activity.showMessage(((File) this.arg2).getName() + " uploaded.");
                    }
                } else {
                    this.activity.showMessage(d_2.s("Upload Waypoint: ")
                            .append(((TracksClient) this.arg1).getStatus()).toString());
                }
            }
            break;
            case 2: {
                // The URI is URL-decoded once here, and this decoded string is used for the log
                // lines and for the OAuth check below.
                String decoded = URLDecoder.decode(((Uri) this.arg1).toString());
                String type = this.activity.getContentResolver().getType((Uri) this.arg1);
                String scheme = ((Uri) this.arg1).getScheme();
                this.activity.logMessage(d_2.o("intent action: ", (String) this.arg2));
                this.activity.logMessage("intent uri:    " + decoded);
                this.activity.logMessage("intent scheme: " + scheme);
                this.activity.logMessage("intent mime:   " + type);
                this.activity.logMessage("");
                if (decoded.startsWith("oauth://stracks/strava")) {
                    int indexOf = decoded.indexOf("code=");
                    if (indexOf == -1) {
                        this.activity.showMessage("Strava: no code received.");
                    } else {
                        // The search for & starts at code=, so an & in an earlier parameter cannot
                        // cut the value short.
                        int indexOf2 = decoded.indexOf("&", indexOf);
                        if (indexOf2 == -1) {
                            indexOf2 = decoded.length();
                        }
                        int n = 5 + indexOf;
                        decoded = decoded.substring(n, indexOf2);
                        this.activity.showMessage(decoded);
                        this.activity.stravaClient.authorize(decoded);
                    }
                } else {
                    Uri uri = (Uri) this.arg1;
                    this.activity.logMessage("contentToFile");
                    File contentToFile;
                    // For a content URI, the display name and size are read from the provider and
                    // the stream is copied into importFolder. Any other scheme uses the URI's
                    // decoded path directly as the file.
                    if (uri.getScheme().equals("content")) {
                        ContentResolver contentResolver = this.activity.getContentResolver();
                        String mime = contentResolver.getType(uri);
                        Cursor cursor = contentResolver.query(uri, null, null, null, null);
                        int nameIndex = cursor.getColumnIndex("_display_name");
                        int sizeIndex = cursor.getColumnIndex("_size");
                        cursor.moveToFirst();
                        String fileName = cursor.getString(nameIndex);
                        long size = cursor.getLong(sizeIndex);
                        cursor.close();
                        this.activity.logMessage("fname = " + fileName);
                        this.activity.logMessage("size =  " + size);
                        this.activity.logMessage("mime =  " + mime);
                        // only the last path element of the provider's name is used
                        contentToFile = new File(this.activity.importFolder, new File(fileName).getName());
                        try {
                            InputStream input = contentResolver.openInputStream(uri);
                            try {
                                FileOutputStream output = new FileOutputStream(contentToFile);
                                // Copies in 1024-byte chunks until read returns -1 at the end of
                                // the stream.
                                byte[] buffer = new byte[1024];
                                while (true) {
                                    int read = input.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    output.write(buffer, 0, read);
                                }
                                input.close();
                                output.close();
                            } catch (IOException e) {
                                e.toString();
                            }
                        } catch (Exception e) {
                            // Even when the stream cannot be opened, routing below still runs with
                            // contentToFile set to the intended target in importFolder.
                            this.activity.showMessage(d_2.s("cannot open: ").append(uri.toString()).toString());
                        }
                    } else {
                        String encodedPath = uri.getEncodedPath();
                        this.activity.logMessage("encoded path = " + encodedPath);
                        // For example, an encoded path /sdcard/My%20Track.gpx decodes to
                        // /sdcard/My Track.gpx.
                        String decodedPath = Uri.decode(encodedPath);
                        this.activity.logMessage("decoded path = " + decodedPath);
                        contentToFile = new File(decodedPath);
                    }
                    String path = contentToFile.getPath();
                    this.activity.logMessage("intent path: " + path);
                    // The extension match is case-sensitive. .fit and .gpx open the track list
                    // import screen, .gps is handed to copyFile, and any other ending, such as
                    // .GPX, reports an unknown file type.
                    if (!path.endsWith(".fit") && !path.endsWith(".gpx")) {
                        if (path.endsWith(".gps")) {
                            this.activity.copyFile(contentToFile, null, false);
                        } else {
                            this.activity.showMessage("Unknown File Type");
                        }
                    } else {
                        this.activity.logMessage("Track List Import: " + contentToFile.getPath());
                        // Every setting the import screen needs is passed as an extra.
                        // sd_external_path is added only when sdExternalDir is set, and 9002 is
                        // the request code the result returns with.
                        Intent intent = new Intent(this.activity, TrackListActivity.class);
                        intent.putExtra("extra_server_host", this.activity.serverHost);
                        intent.putExtra("extra_server_port", 9667);
                        intent.putExtra("extra_track_folder", this.activity.trackFolder.getPath());
                        intent.putExtra("extra_import_path", contentToFile.getPath());
                        File sdFolder = this.activity.sdExternalDir;
                        if (sdFolder != null) {
                            intent.putExtra("sd_external_path", sdFolder.getPath());
                        }
                        intent.putExtra("extra_language", this.activity.language);
                        intent.putExtra("extra_unit_system", this.activity.distanceUnit);
                        intent.putExtra("extra_dialog_style", this.activity.dialogStyle);
                        this.activity.startActivityForResult(intent, 9002);
                    }
                }
            }
            break;
            default: {
                // The tile job toggles the file: an existing file is deleted, and a missing one is
                // downloaded through the elevation source using the layout's progress dialog.
                if (((File) this.arg1).exists()) {
                    ((sTracksLayout) this.activity)
                            .showMessage(d_2.s("Delete ").append(((File) this.arg1).getName()).toString());
                    ((File) this.arg1).delete();
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                    }
                } else {
                    ((sTracksLayout) this.activity)
                            .showMessage(d_2.s("Download ").append(((File) this.arg1).getName()).toString());
                    // A failed download returns early, so the label reset and map redraw below are
                    // skipped.
                    if (!((Srtm3ElevationSource) this.arg2).download((File) this.arg1, ((sTracksLayout) this.activity).progressDialog)) {
                        ((sTracksLayout) this.activity).showMessage(((File) this.arg1).getName(), "Download failed.");
                        return;
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                ((sTracksLayout) this.activity).exportWriter.setLabel("");
                ((sTracksLayout) this.activity).exportWriter.invalidate();
                ((sTracksLayout) this.activity).mapView.postInvalidate();
                return;
            }
        }
    }

    /**
     * Only stores the arguments; no job runs until execute is called.
     */
    public BackgroundTask2(sTracksBasic sTracksBasic, Object obj, Object obj2, int i) {
        super();
        this.taskId = i;
        this.activity = sTracksBasic;
        this.arg1 = obj;
        this.arg2 = obj2;
    }
}
