/*
 * Runnable that shows a toast through the given ToastMaker, choosing the short or long form by
 * mode.
 */
package com.cyratia.activity;

import app.dialog.ToastMaker;

    final class DelegatingRunnable implements Runnable {

        public final int mode;
        final ToastMaker target;

        public DelegatingRunnable(ToastMaker target, int mode) {
            this.mode = mode;
            this.target = target;
        }

        @Override
        public void run() {
            switch (mode) {
                // Mode 0 selects showShort; every other mode value falls to showLong.
                case 0:
                    target.showShort();
                    break;
                default:
                    target.showLong();
                    break;
            }
        }

    }
