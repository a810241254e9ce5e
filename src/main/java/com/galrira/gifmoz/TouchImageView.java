/*
 * Feeds every touch to a ScaleGestureDetector whose callback multiplies the running factor in
 * scale by each step's factor and applies it to the view's own scaleX and scaleY.
 */
package com.galrira.gifmoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The ImageView of a full-screen page. Pinching zooms the GIF between its own size and four times
 * that size.
 */
public class TouchImageView extends ImageView {

    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamped after multiplying: at 3.5 a step of 1.5 gives 5.25, kept at 4; at 1 a
                // step of 0.8 stays at 1.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return true;
    }
}
