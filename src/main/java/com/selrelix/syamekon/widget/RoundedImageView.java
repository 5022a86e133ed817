/*
 * Draws the image clipped to the largest circle centred in the view and, when a border width has
 * been set, strokes a white ring along that circle's edge. setBorderWidth configures the shared
 * paint, and onDraw reads it on every pass.
 */
package com.selrelix.syamekon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle, with an optional white border.
 */
public class RoundedImageView extends ImageView {

    private final Path clip = new Path();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) { super(context); }
    public RoundedImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    /** Border width in dp; 0 draws none. */
    public void setBorderWidth(int width) {
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        // Converts dp to pixels with the display density, e.g. 2 dp at density 3 gives a 6 px
        // stroke.
        border.setStrokeWidth(width * getResources().getDisplayMetrics().density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        float x = getWidth() / 2f, y = getHeight() / 2f, r = Math.min(x, y);
        clip.reset();
        clip.addCircle(x, y, r, Path.Direction.CW);
        // Save and restore limit the clip to the image, so the ring below is drawn on an unclipped
        // canvas.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
        // The ring is inset by half its stroke so that all of it stays within the circle; with
        // width 0, which is also the paint's default before setBorderWidth, no ring is drawn.
        if (border.getStrokeWidth() > 0) canvas.drawCircle(x, y, r - border.getStrokeWidth() / 2, border);
    }
}
