/*
 * Draws an ImageView clipped to a rounded rectangle whose corner radius is 10 pixels times a scale
 * factor, capped at 1.
 */
package com.garvivik;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

final class RoundedImageView extends ImageView {

    private float scale = 1.0f;

    public RoundedImageView(Context context) {
        super(context);
    }

    /**
     * Values above 1 are capped at 1, with no lower bound. A scale of 0.5 gives a 5-pixel radius,
     * and 0 gives square corners.
     */
    public final void setScale(float scale) {
        this.scale = scale;
        if (this.scale > 1.0f)
            this.scale = 1.0f;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected final void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it matches the current size. The clip has to be set
        // before super.onDraw so the image is drawn inside it.
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        clipPath.addRoundRect(new RectF(0, 0, w, h), 10 * scale, 10 * scale, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
