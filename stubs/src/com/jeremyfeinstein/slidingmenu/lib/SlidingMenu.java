// Stand-in for SlidingMenu (jfeinstein, served by no registry): a small working replacement that wraps the activity's window content and shows or hides a left menu over it (no swipe, shadow, fade or animation).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private View menu;
    private int behindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Only the left menu exists here. */
    public void setMode(int mode) {
    }

    /** The menu opens only through toggle here; touch modes change nothing. */
    public void setTouchModeAbove(int touchMode) {
    }

    /** No shadow is drawn here. */
    public void setShadowWidth(int width) {
    }

    /** No fade is drawn here. */
    public void setFadeDegree(float degree) {
    }

    /** Width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** Moves the window's content into this view and this view into the window. */
    public void attachToActivity(Activity activity, int slideStyle) {
        // The slideStyle argument is ignored; the window's first child is always moved, whatever
        // style is asked.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        decor.removeView(content);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutResId) {
        menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        // The width is fixed once here, so setBehindOffsetRes must come before setMenu.
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        addView(menu, new LayoutParams(width, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        menu.setVisibility(View.GONE);
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == View.VISIBLE;
    }

    /**
     * The animate flag is ignored here; the real menu slides when it is true.
     */
    public void toggle(boolean animate) {
        if (isMenuShowing()) {
            menu.setVisibility(View.GONE);
        } else {
            menu.setVisibility(View.VISIBLE);
            menu.bringToFront();
        }
    }
}
