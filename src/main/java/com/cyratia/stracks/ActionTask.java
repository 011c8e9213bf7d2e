/*
 * Runs one of several background jobs picked by mode; target is cast to a different type in each
 * branch, so the mode and the target's runtime type must match or a ClassCastException follows.
 * Long-running work happens here, while anything that touches views is handed back through a
 * handler, runOnUiThread or a UiUpdateRunnable. Modes 0, 1 and the default branch sleep and then
 * post a DeferredAction carrying this task, and DeferredAction later reads this.target to reach
 * the listener or track that started the job. Other modes cover the update check, Strava login,
 * tile download, restarting Bluetooth and account password requests.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.EditText;

import app.net.TracksClient;
import app.dialog.DialogFragmentBuilder;
import task.BackgroundTask;

final class ActionTask extends BackgroundTask {
    /**
     * Holds the caller whose type decides the branch, e.g. sTracksInit for mode 9, sTracksConfig
     * for mode 4, DialogClickAction for mode 5 and ConfigDialogListener for modes 2 and 3.
     */
    final Object target;
    public final int mode;

    public ActionTask(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void execute() {
        // Set to 1 once an update has been scheduled, so the start-file and power-save handling
        // below runs only when no update is pending.
        int n = 0;

        switch (this.mode) {
            // Any mode not listed below is treated as a track job: after a 2.5 s wait it posts
            // DeferredAction mode 12, which calls exportWriter.resumeFollowing() on the same
            // sTracksTrack.
            default: {
                try {
                    Thread.sleep(2500L);
                }
                catch (InterruptedException ex2) {}
                ((sTracksTrack) this.target).uiHandler.post(new DeferredAction(12, this));
                return;
            }
            case 9: {
                final sTracksInit cc = (sTracksInit) this.target;

                cc.logMessage("");

                cc.logMessage("check_for_updates");
                cc.gpsListener.clearExtraParams();
                // The ANT device parameter is added only when ANT is available and a device name
                // is known; the message parameter is always added, and both go out with the
                // version request below.
                if (cc.antAvailable && cc.antDeviceName != null) {
                    cc.gpsListener.appendExtraParam(androidx.core.widget.d_2.s("&ant=").append(cc.antDeviceName).toString());
                }
                cc.gpsListener.appendExtraParam(androidx.core.widget.d_2.s("&msg=").append(cc.updateMessage).toString());
                // Both remote values are read through gpsListener after the extra parameters have
                // been cleared and set again, so a value left over from an earlier check is not
                // sent.
                final float g = cc.gpsListener.getRemoteVersion();
                final String f = cc.gpsListener.getRemoteBuildTime();
                cc.logMessage(androidx.core.widget.d_2.s("client_version = ").append(cc.appVersion).toString());
                cc.logMessage("remote_version = " + g);
                cc.logMessage("");
                cc.logMessage("local_build_time  = " + cc.buildTime);
                cc.logMessage("remote_build_time = " + f);
                cc.logMessage("");
                // Only one rule applies: a non-local build never updates, a developer build
                // compares build times, and any other local build compares version numbers.
                if (!sTracksRoot.localEdition) {
                    cc.logMessage("No Software Update (play version)");
                    cc.logMessage("");
                }
                else if (sTracksRoot.develEdition) {
                    // String.compareTo compares the two values character by character as text and
                    // does not parse them, so any newer-than check depends on how the two strings
                    // are written.
                    if (f.compareTo(cc.buildDate) > 0) {
                        cc.logMessage("developer update");
                        cc.developerUpdate = true;
                        // A developer update passes -1.0f where a version update passes the remote
                        // version number g.
                        cc.gpsListener.scheduleUpdate(true, -1.0f);
                        n = 1;
                    }
                }
                else if (g > cc.appVersion) {
                    cc.logMessage("update");
                    cc.gpsListener.scheduleUpdate(true, g);
                    n = 1;
                }

                // When no update was scheduled, a file given at start opens first; the power-save
                // warning is only reached when there is no such file.
                if (n == 0) {
                    if (cc.openFileOnStart) {
                        cc.openFileViewer(cc.startFile);
                    } else if (((PowerManager) cc.getSystemService("power")).isPowerSaveMode()) {
                        // The German dialog warns that power saving mode can break recording and
                        // asks the user to switch it off in the system settings.
                        final DialogFragmentBuilder builder = new DialogFragmentBuilder(cc, "Energiesparmodus");

                        builder.setMessage("Ein aktivierter Energiespar-\nmodus kann zu Problemen\nbei der Datenaufzeichnung\n" +
                            "f\u00fchren. Bitte deaktivieren\nSie den Energiesparmodus\nin den Systemeinstellungen.\n");

                        // OK is handled by DialogButtonListener3 mode 14 and Cancel gets no
                        // listener, so Cancel just closes the dialog.
                        builder.setPositiveButton(cc.okLabel, new DialogButtonListener3(cc, 14));
                        builder.setNegativeButton(cc.cancelLabel, null);
                        // The dialog is handed to UiUpdateRunnable mode 6 through uiHandler rather
                        // than shown from inside execute.
                        cc.uiHandler.post(new UiUpdateRunnable(cc, builder, 6));
                    }
                }
                return;
            }

            case 4: {
                // Filled in place by getAthleteName; only the first two slots go into stravaUser,
                // joined by one space.
                String[] values = new String[] { "", "", "" };
                final sTracksConfig cc = (sTracksConfig) this.target;
                final String token = cc.stravaAccessToken;
                // Without a token nothing is requested, but the three empty strings are still
                // posted below, so the UI update runs every time.
                if (token != null && !token.equals("")) {
                    cc.stravaClient.getAthleteName(values);
                    // A null response counts as failure and the client's error text is shown;
                    // stravaUser and the saved config stay unchanged.
                    if (cc.stravaClient.getResponse() == null) {
                        cc.showMessage("Strava Error", cc.stravaClient.getError());
                    }
                    else {
                        cc.stravaUser = values[0] + " " + values[1];
                        cc.saveConfig(true);
                    }
                }
                // Posts this task together with the values array to UiUpdateRunnable mode 2
                // whether or not the lookup worked.
                cc.uiHandler.post(new UiUpdateRunnable(this, values, 2));
                return;
            }

            case 6: {
                sTracksRoot cC = ((DialogButtonListener3) this.target).owner;
                // Points updates at the backup host and the development flavor, then checks the
                // remote version and schedules an update with false and -1.0f.
                cC.gpsListener.setUpdateHost(cC.backupHost);
                ((DialogButtonListener3) this.target).owner.gpsListener.setFlavor("stracks_devel");
                ((DialogButtonListener3) this.target).owner.gpsListener.checkRemoteVersion();
                ((DialogButtonListener3) this.target).owner.gpsListener.scheduleUpdate(false, -1.0f);
                return;
            }
            // Mode 10 only stores a fixed text as the layout's placeholderText.
            case 10: {
                ((sTracksLayout) this.target).placeholderText = "xxx";
                return;
            }

            case 5: {
                ((DialogClickAction) this.target).owner.runOnUiThread(new DialogActionTask(this, 0));
                // Goes through levels 0 to 18, so both arg1 (CheckBox[]) and arg2 (long[]) need at
                // least 19 entries; a null entry or an unchecked box is skipped.
                for (int i = 0; i <= 18; ++i) {
                    final CheckBox box = ((CheckBox[]) ((DialogClickAction) this.target).arg1)[i];
                    if (box != null && box.isChecked()) {
                        // The long count is narrowed to int, so a value above Integer.MAX_VALUE
                        // would wrap around before it reaches UpdateRunnable and downloadTiles.
                        final int n3 = (int) ((long[]) ((DialogClickAction) this.target).arg2)[i];
                        ((DialogClickAction) this.target).owner.runOnUiThread(new UpdateRunnable(n3, i, 1, this));
                        ((DialogClickAction) this.target).owner.mapView.downloadTiles(i, n3);
                    }
                }
                try {
                    // After every checked level has been requested, waits one second, pauses
                    // tracking and posts DialogActionTask mode 1, which matches the mode 0 post
                    // made before the loop.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex3) {}
                ((DialogClickAction) this.target).owner.pauseTracking();
                ((DialogClickAction) this.target).owner.runOnUiThread(new DialogActionTask(this, 1));
                return;
            }

            case 0: {
                try {
                    // After one second the menu reset runs through DeferredAction mode 0 on the
                    // owner's handler; mode 1 below does the same through a DialogCancelListener
                    // target.
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex4) {}
                ((GridItemClickListener) this.target).owner.handler.post(new DeferredAction(0, this));
                return;
            }

            case 1: {
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex5) {}
                ((DevMenuTouchListener) ((DialogCancelListener) this.target).owner).handler.post(new DeferredAction(1, this));
                return;
            }

            case 7: {
                ((DialogButtonListener3) this.target).owner.openWayPointMap("Home", false);
                return;
            }

            case 8: {
                ((ConfirmClickListener) this.target).owner.showMessage("Stopping Bluetooth");
                // Turns Bluetooth off and on again with a message for each step; the two-second
                // pauses keep disable and enable from being called back to back, and the dialog is
                // dismissed one second after enable.
                try {
                    Thread.sleep(2000L);
                }
                catch (InterruptedException ex6) {}
                ((ConfirmClickListener) this.target).owner.bluetoothAdapter.disable();
                try {
                    Thread.sleep(2000L);
                }
                catch (InterruptedException ex7) {}
                ((ConfirmClickListener) this.target).owner.showMessage("Resuming Bluetooth");
                ((ConfirmClickListener) this.target).owner.bluetoothAdapter.enable();
                try {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException ex8) {}
                ((DialogFragmentBuilder) ((ConfirmClickListener) this.target).dialogRef).dismiss();
                return;
            }

            case 2: {
                final ConfigDialogListener cc2 = (ConfigDialogListener) this.target;
                // A connect() result of 0 is taken as success; on any other result no password is
                // requested and no message is shown.
                if (((TracksClient) cc2.data).connect() == 0) {
                    ((TracksClient) cc2.data).createPassword();
                    final sTracksAccount account = (sTracksAccount) cc2.dialog;
                    account.showMessage(account.passwordSentLabel);
                }
                return;
            }
            case 3: {
                final ConfigDialogListener listener = (ConfigDialogListener) this.target;
                // The user name is trimmed and lower-cased, so " Rider01 " is sent as "rider01";
                // an empty result only shows a prompt and stops.
                String userName = ((EditText) listener.data).getText().toString().trim().toLowerCase();
                if (userName.equals("")) {
                    sTracksAccount cc31 = (sTracksAccount) listener.dialog;
                    cc31.showMessage(cc31.pleaseGiveUserNameLabel);
                    return;
                }

                sTracksAccount cc31 = (sTracksAccount) listener.dialog;
                TracksClient client;
                // A fresh AccountLogger is set up for this request with the account's host, fixed
                // port 9667, request timeout and the entered user name.
                client = new AccountLogger(cc31, cc31, cc31.appVersion, 0);
                client.setHost(cc31.serverHost);
                client.setPort(9667);
                client.setTimeout(cc31.requestTimeout);
                client.setUser(userName);
                client.setPassword("no_check");
                String userEmail;
                // A failed connect gives an empty address, which is handled the same way as a user
                // without an email address.
                if (client.connect() == 0)
                    userEmail = client.getEmail();
                else
                    userEmail = "";

                // If no address came back, nothing is shown and the request ends here.
                if (!userEmail.equals("")) {
                    String message = null;
                    // The German text is used only when defaultLanguage is exactly "Deutsch"; any
                    // other value gets English.
                    if (cc31.defaultLanguage.equals("Deutsch"))
                        message = androidx.core.widget.d_2.p("Ein neues Passwort wird an folgende Adresse gesendet:\n\n",
                                userEmail, "\n");
                    else
                        message = androidx.core.widget.d_2.p("A new password will be sent by email to\n\n", userEmail, "\n");

                    if (cc31.defaultLanguage.equals("Deutsch")) {
                        message = androidx.core.widget.d_2.o(message, "\n");
                        message = androidx.core.widget.d_2.o(message, "Bitte sobald wie moeglich durch ");
                        message = androidx.core.widget.d_2.o(message, "ein eigenes Passwort ersetzen." + "\n");
                    }
                    else {
                        message = androidx.core.widget.d_2.o(message, "\n");
                        message = androidx.core.widget.d_2.o(message, "Please replace it as soon as ");
                        message = androidx.core.widget.d_2.o(message, "possible by a new password." + "\n");
                    }

                    final DialogFragmentBuilder dval1 = new DialogFragmentBuilder(cc31, "sTracks");
                    dval1.setMessage(message);
                    // The already set-up client goes to the OK button's ConfigDialogListener, so
                    // confirming works with the same user name and host.
                    dval1.setPositiveButton(cc31.okLabel, (DialogInterface.OnClickListener) new ConfigDialogListener(cc31, client, 0));
                    dval1.setNegativeButton(cc31.cancelLabel, (DialogInterface.OnClickListener) null);
                    dval1.setCancelListener((DialogInterface.OnCancelListener) new DialogCancelListener2(0));
                    // The confirmation dialog is posted to uiHandler through UiUpdateRunnable mode
                    // 1 instead of being shown directly.
                    cc31.uiHandler.post(new UiUpdateRunnable(cc31, dval1, 1));
                }
                return;
            }
        }
    }
}
