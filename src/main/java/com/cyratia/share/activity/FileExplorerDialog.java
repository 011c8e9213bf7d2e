/*
 * NavButton subclass that only keeps the explorer activity and a kind value alongside what
 * NavButton receives; it adds no behaviour.
 */
package com.cyratia.share.activity;

import android.content.Context;

final class FileExplorerDialog extends NavButton {
    public FileExplorerDialog(FileExplorerActivity activity, Context context, String text, int kind) {
        super(activity, context, text);
 	this.kind = kind;
 	this.activity2 = activity;
    }
    final FileExplorerActivity activity2;
    public final int kind;
    
}
