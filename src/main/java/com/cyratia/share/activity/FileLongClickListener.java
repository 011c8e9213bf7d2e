/*
 * Opens a details dialog when a list entry is long-pressed, built with DialogFragmentBuilder and
 * titled with the file name. A folder shows how many entries it holds, and a file shows its MIME
 * type and size. Both then get a menu whose FileMenuAdapter and FileActionListener share the same
 * kind byte, 1 for folders and 0 for files.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;

import app.dialog.DialogFragmentBuilder;

final class FileLongClickListener
        implements AdapterView.OnItemLongClickListener {
    
    final FileExplorerActivity activity;

    FileLongClickListener(FileExplorerActivity actv) {
        activity = actv;
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, 
        View view, int index, long id) {
        DialogFragmentBuilder dlg;
        
        File file = (File) (activity.listView).getItemAtPosition(index);

        if (file.isDirectory()) {
            // listFiles counts every entry, folders included, and returns null when the folder
            // can't be read; the count below turns that null into 0.
            File[] list = file.listFiles();
            dlg = new DialogFragmentBuilder(activity, file.getName());
            dlg.setTitleTextSize(22);

            TextView infoView = dlg.createTextView();

            int p = activity.density;
            infoView.setPadding(7 * p, 5 * p, 5 * p, 5 * p);

            String format = "Folder  (%d Files)";
            infoView.setText(String.format(format, list == null ? 0 : list.length));
            infoView.setTextSize(19.0f);
            infoView.setTextColor(0xff777777);

            dlg.addContentView(infoView);
            dlg.addDivider();
            
            // The same value goes to the adapter and to the listener, so the menu rows and the
            // actions taken on them agree.
            byte b = 1;

            dlg.setListAdapter(
                new FileMenuAdapter(activity, b), 
                new FileActionListener(activity, file, dlg, b)
            );
            
            dlg.displayDialog(false);
            
        } else {
            dlg = new DialogFragmentBuilder(activity, file.getName());
            dlg.setTitleTextSize(22);

            String type = FileExplorerActivity.getMimeType(file);
            long length = file.length();

            // The grouping flag follows the default locale; in English, 1234567 becomes
            // "1,234,567" followed by two non-breaking spaces and "bytes".
            String format = "%,d\u00a0\u00a0bytes";
            String size = String.format(format, length);

            TextView info = dlg.createTextView();

            int p = activity.density;
            info.setPadding(7 * p, 5 * p, 5 * p, 5 * p);
            info.setText("type:  " + type + "\nsize:  " + size);
            info.setTextSize(19.0f);
            info.setTextColor(0xff777777);

            dlg.addContentView(info);
            dlg.addDivider();
            
            byte b = 0;

            dlg.setListAdapter(
                new FileMenuAdapter(activity, b), 
                new FileActionListener((FileExplorerActivity) activity, 
                    file, 
                    dlg, 
                    b
                )
            );
            
            dlg.displayDialog(false);
        }

        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }

}
