/*
 * Runs once a page has finished loading and hands a TaskRunnable with action 3 to the activity's
 * UI thread.
 */
package com.cyratia.share.activity;

import task.BackgroundTask;

final class PageReadyCallback extends BackgroundTask {
    
    final WebViewClientImpl owner;

    PageReadyCallback(WebViewClientImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void execute() {
        owner.activity.runOnUiThread(new TaskRunnable(3, (Object) this));
    }

}
