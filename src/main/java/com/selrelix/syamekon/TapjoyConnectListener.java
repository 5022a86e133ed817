/*
 * Receives Tapjoy connection callbacks for the splash screen, and both success and failure are
 * ignored.
 */
package com.selrelix.syamekon;

import com.tapjoy.TapjoyConnectNotifier;

class TapjoyConnectListener implements TapjoyConnectNotifier {
    final SplashActivity activity;

    TapjoyConnectListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void connectFail() {
    }

    @Override
    public void connectSuccess() {
    }

}
