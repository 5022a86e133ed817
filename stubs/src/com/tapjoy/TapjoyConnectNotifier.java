// Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: the connect result callbacks.
package com.tapjoy;

public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
