/*
 * Watches layout changes to estimate the soft keyboard's height and copies it into the activity's
 * keyboardHeight, footerHidden and emoticon popup state.
 */
package com.selrelix.syamekon;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ChatActivity activity;
    private final View rootView;

    KeyboardVisibilityListener(ChatActivity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        // Height covered by the soft keyboard
        int heightDiff = screenHeight - r.bottom;
        // A drop of more than 50 px since the last layout, for example from 720 to 0, is treated
        // as the keyboard closing, so the emoticon popup is dismissed.
        if (activity.keyboardHeight
                - heightDiff > 50) {
            activity.emoticonsPopup.dismiss();
        }
        activity.keyboardHeight = heightDiff;
        // A height above 100 px counts as an open keyboard.
        if (heightDiff > 100) {
            activity.footerHidden = true;
            activity.setKeyboardHeight(heightDiff);
        } else {
            activity.footerHidden = false;
        }
    }
}
