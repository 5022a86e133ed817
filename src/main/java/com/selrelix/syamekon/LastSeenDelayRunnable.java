/*
 * Sleeps 15 seconds on its own thread, then sends empty message 0 to the activity's handler; an
 * interrupt skips that message.
 */
package com.selrelix.syamekon;

class LastSeenDelayRunnable implements Runnable {
    final LastSeenUpdateRunnable parent;

    LastSeenDelayRunnable(LastSeenUpdateRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(15000);
            parent.parent.activity.handler.sendEmptyMessage(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
