/*
 * Click handler for buttons in dialogs built on the config screen, with kind choosing the action.
 * Kind 0 acts only when the page named by the view's tag is marked shown: it initializes sensors,
 * moves the locked pager to that page and starts location updates. Kind 1 updates the battery
 * state. Any other kind opens a file picker at homeFolder, whose result returns with request code
 * 9009. Each branch that acts dismisses this dialog first and then the menu dialog, when one is
 * set.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.view.View;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.activity.FilePickerActivity;

import java.io.File;

final class DialogButtonListener4
        implements View.OnClickListener {
    final sTracksConfig config;
    final DialogFragmentBuilder dialog;
    public final int kind;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    int tag = (int) view.getTag();
                    if (this.config.pageShown[tag]) {
                        this.config.initSensors();
                        int l = this.config.pagerLocked.getCurrentItem();
                        // Scans forward from the current pager item to the first item whose page
                        // index equals the tag. For example, from item 3, where items 3 and 4 map
                        // to pages 2 and 5, a tag of 5 stops at 4. The loop has no upper bound, so
                        // a matching item must lie at or after the current one.
                        while (this.config.pageIndexForSlot(l) != tag) {
                            l++;
                        }
                        this.config.pagerLocked.setCurrentItem(l, false);
                        this.config.startLocationUpdates();
                        this.dialog.dismiss();
                        if (this.config.menuDialog != null) {
                            this.config.menuDialog.dismiss();
                        }
                    }
                }
                break;
            case 1:
                this.config.updateBattery();
                this.dialog.dismiss();
                if (this.config.menuDialog != null) {
                    this.config.menuDialog.dismiss();
                }
                break;
            default:
                if (this.config.useSdCard) {
                    File file = this.config.sdExternalDir;
                } else {
                    File file2 = this.config.internalFolder;
                }
                Intent intent = new Intent(this.config, FilePickerActivity.class);
                intent.putExtra("file_path", this.config.homeFolder.getPath());
                this.config.startActivityForResult(intent, 9009);
                this.dialog.dismiss();
                if (this.config.menuDialog != null) {
                    this.config.menuDialog.dismiss();
                    return;
                }
                break;
        }
    }

    public DialogButtonListener4(sTracksConfig sTracksConfig, DialogFragmentBuilder dialogFragmentBuilder, int i) {
        this.kind = i;
        this.config = sTracksConfig;
        this.dialog = dialogFragmentBuilder;
    }
}
