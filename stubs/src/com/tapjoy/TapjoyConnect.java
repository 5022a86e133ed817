// Stand-in for the Tapjoy SDK's TapjoyConnect (ad service, not rebuilt): connects to nothing and calls no notifier method.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
    }
}
