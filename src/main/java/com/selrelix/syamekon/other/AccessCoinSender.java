/*
 * Holds the state that AccessCoinTask shares. The caller's context goes in, and the task writes
 * the registration id and user store back onto this object.
 */
package com.selrelix.syamekon.other;

import android.content.Context;

import com.selrelix.syamekon.models.UserDetail;
import com.selrelix.syamekon.util.UserDetailStore;

public class AccessCoinSender {

    Context context;
    public String gcmId;
    UserDetail userDetail;
    public UserDetailStore userStore;

    public AccessCoinSender() { }

    public void sendAccessCoin(Context context, String ref) {
        this.context = context;
        try {
            // The context must be assigned before this line because the task reads it on its
            // worker thread. Any failure to start the task is silently ignored.
            new AccessCoinTask(this).execute();
        } catch (Exception ex) {
        }
    }
}
