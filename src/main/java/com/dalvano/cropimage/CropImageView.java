/*
 * Draws the picked picture scaled to fit the view and marks the centered square a crop would keep.
 * On each draw it maps the picture's own bounds through the image matrix into view coordinates,
 * takes the largest centered square inside them, dims the four bands around that square and
 * outlines it. It holds no crop state of its own: the square depends only on the drawable, the
 * matrix and the padding.
 */
package com.dalvano.cropimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the whole picture fitted in the view and marks the centered square that the crop keeps:
 * the rest is dimmed and the square is outlined.
 */
public class CropImageView extends ImageView {

    private final Paint mDimPaint = new Paint();
    private final Paint mOutlinePaint = new Paint();
    /**
     * Reused by every getCropRect call to hold the picture's bounds in view coordinates.
     */
    private final RectF mImageRect = new RectF();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mDimPaint.setColor(0x99000000);
        mDimPaint.setStyle(Paint.Style.FILL);
        mOutlinePaint.setColor(Color.WHITE);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        // The stroke is 2 density-independent pixels, so on a screen with density 3 it is 6 px
        // wide.
        mOutlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        mOutlinePaint.setAntiAlias(true);
    }

    /**
     * Where the kept square lies in view coordinates, or null while there is no picture.
     */
    private RectF getCropRect() {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size has no area to map, so nothing is dimmed for it.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        mImageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The image matrix maps drawable pixels to the content area, which does not include
        // padding; the offset on the next line moves the result into full-view coordinates.
        getImageMatrix().mapRect(mImageRect);
        mImageRect.offset(getPaddingLeft(), getPaddingTop());
        // Example: a picture fitted to 1000x750 gives a side of 750, so the square's left edge is
        // centerX minus 375 and its top edge is the fitted picture's top.
        float side = Math.min(mImageRect.width(), mImageRect.height());
        float left = mImageRect.centerX() - side / 2;
        float top = mImageRect.centerY() - side / 2;
        return new RectF(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF crop = getCropRect();
        if (crop == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        // Four bands surround the square: the full-width strip above it, the full-width strip
        // below it, and the two strips to its left and right between its top and bottom.
        canvas.drawRect(0, 0, w, crop.top, mDimPaint);
        canvas.drawRect(0, crop.bottom, w, h, mDimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, mDimPaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, mDimPaint);
        canvas.drawRect(crop, mOutlinePaint);
    }
}
