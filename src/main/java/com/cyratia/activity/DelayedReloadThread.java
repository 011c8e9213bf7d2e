/*
 * Background thread that waits about one second and then asks the activity to load its start URL.
 */
package com.cyratia.activity;

    final class DelayedReloadThread extends Thread {

        final WebViewActivity activity;

        DelayedReloadThread(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                sleep(1000);
            } catch (Exception ex) {
            }
            activity.loadUrl(activity.startUrl);
        }

    }
