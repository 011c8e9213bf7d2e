/*
 * Handles the confirm button of the track details dialog. It parses distance and ascent, joins up
 * to three labels and a name:value data line, and writes them with a header through a
 * StatusForwardTask reader. Each new label is then moved to the front of its history in the
 * activity, and all three histories are committed to preferences. When an old name exists the file
 * is renamed after the name field, and the list reloads before the dialog is dismissed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

import fit.TrackReader;

import java.io.File;

final class SaveTrackDialogListener implements DialogInterface.OnClickListener {

    final TrackListActivity activity;
    final EditText distanceField,ascentField,label1Field,label2Field,
            label3Field,nameField,valueField;
    final File file;
    final String prefix,oldName;
    final DialogFragmentBuilder dialog;

    SaveTrackDialogListener(TrackListActivity activity,EditText distanceField,EditText ascentField,EditText label1Field,EditText label2Field,EditText label3Field,EditText nameField,EditText valueField,File file,String prefix,String oldName,DialogFragmentBuilder dialog) {
        this.activity=activity;
        this.distanceField=distanceField;
        this.ascentField=ascentField;
        this.label1Field=label1Field;
        this.label2Field=label2Field;
        this.label3Field=label3Field;
        this.nameField=nameField;
        this.valueField=valueField;
        this.file=file;
        this.prefix=prefix;
        this.oldName=oldName;
        this.dialog=dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface,int which) {
        double distance,ascent;
        try {
            // Distance is multiplied by 1000, so 12.5 becomes 12500.0; a blank or non-numeric
            // entry in either field returns before anything is saved.
            distance=1000f*Float.parseFloat(this.distanceField.getText().toString().trim());
            ascent=Float.parseFloat(this.ascentField.getText().toString().trim());
        } catch(NumberFormatException e) {
            return;
        }
        String label1=this.label1Field.getText().toString().trim();
        // The literal text null counts as an empty label.
        if(label1.equals("null"))
            label1="";
        String label2=this.label2Field.getText().toString().trim();
        if(label2.equals("null"))
            label2="";
        String label3=this.label3Field.getText().toString().trim();
        if(label3.equals("null"))
            label3="";
        // Labels are joined with @ and empty second or third labels are skipped: a, empty, c gives
        // a@c, while an empty first label with b gives @b.
        String labels=label1;
        if(!label2.equals(""))
            labels+="@"+label2;
        if(!label3.equals(""))
            labels+="@"+label3;
        String name=this.nameField.getText().toString().trim();
        String value=this.valueField.getText().toString().trim();
        String datalines=value;
        // Without a name the data line is the bare value; name hr with value 150 gives hr:150.
        if(!name.equals(""))
            datalines=name+":"+value;
        TrackReader reader=new StatusForwardTask(SaveTrackDialogListener.this,file,1);
        // The header is the prefix, then the ascent entry, then the distance entry, each ending in
        // a semicolon.
        StringBuilder builder=new StringBuilder(prefix);
        builder.append(TrackListActivity.format("ascent=%.1f;",ascent));
        String datahead=builder.toString();
        builder=new StringBuilder(datahead);
        builder.append(TrackListActivity.format("dist=%.1f;",distance));
        datahead=builder.toString();
        reader.saveTrack(labels,datalines,datahead);
        // A label that already heads its history, or is the whole history, is left alone;
        // otherwise removeLabel drops it from the history and it is put in front, so history
        // run@ride with label ride puts ride ahead of whatever removeLabel returns.
        if(!label1.equals("")&&!(this.activity.trackLabels1.equals(label1)||this.activity.trackLabels1.startsWith(label1+"@"))) {
            this.activity.trackLabels1=RemoveLabelListener.removeLabel(this.activity.trackLabels1,label1);
            // If the remaining history is empty it becomes the label alone, so no trailing @ is
            // added.
            if(this.activity.trackLabels1.equals("")) {
                this.activity.trackLabels1=label1;
            } else {
                String trackLabels10=new StringBuilder(label1).append("@").toString();
                this.activity.trackLabels1=new StringBuilder(trackLabels10).append(this.activity.trackLabels1).toString();
            }
        }
        if(!label2.equals("")&&!(this.activity.trackLabels2.equals(label2)||this.activity.trackLabels2.startsWith(label2+"@"))) {
            this.activity.trackLabels2=RemoveLabelListener.removeLabel(this.activity.trackLabels2,label2);
            if(this.activity.trackLabels2.equals("")) {
                this.activity.trackLabels2=label2;
            } else {
                String trackLabels20=new StringBuilder(label2).append("@").toString();
                this.activity.trackLabels2=new StringBuilder(trackLabels20).append(this.activity.trackLabels2).toString();
            }
        }
        if(!label3.equals("")&&!(this.activity.trackLabels3.equals(label3)||this.activity.trackLabels3.startsWith(label3+"@"))) {
            this.activity.trackLabels3=RemoveLabelListener.removeLabel(this.activity.trackLabels3,label3);
            if(this.activity.trackLabels3.equals("")) {
                this.activity.trackLabels3=label3;
            } else {
                String trackLabels30=new StringBuilder(label3).append("@").toString();
                this.activity.trackLabels3=new StringBuilder(trackLabels30).append(this.activity.trackLabels3).toString();
            }
        }
        // commit writes synchronously, so the new histories are stored before the list reloads.
        SharedPreferences.Editor editor=this.activity.prefs.edit();
        editor.putString("track_labels1",this.activity.trackLabels1);
        editor.putString("track_labels2",this.activity.trackLabels2);
        editor.putString("track_labels3",this.activity.trackLabels3);
        editor.commit();
        // The new file is the name field plus .trk inside the track folder, and it becomes the
        // selected track.
        if(this.oldName!=null) {
            File newFile=new File(this.activity.trackFolder,new StringBuilder(name).append(".trk").toString());
            // new track name in list
            this.file.renameTo(newFile);
            this.activity.selectedTrack=newFile;
        }
        this.activity.loadList(0,false);
        SaveTrackDialogListener.this.dialog.dismiss();
    }
}
