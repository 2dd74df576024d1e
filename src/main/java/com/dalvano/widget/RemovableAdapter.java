/*
 * Extends SimpleAdapter with a protected helper that wraps an item view in a FrameLayout, whose
 * touch listener slides the wrapper sideways. The listener records where a touch goes down, then
 * on each rightward move builds or reuses an ObjectAnimator on the wrapper and scrubs it by the
 * drag distance; lifting the finger ends it. One animator at a time is kept in mSlideAnimator. Two
 * listeners attached when it is built redraw the target on each frame and reverse the slide if it
 * is cancelled.
 */
package com.dalvano.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Simple list adapter whose item views can be wrapped to slide sideways on touch
 */
public class RemovableAdapter extends SimpleAdapter {
    private final static String TAG = "RemovableAdapter";
    private Context mContext;

    /**
     * Shared by all wrapped items and replaced whenever a different wrapper is dragged.
     */
    private ValueAnimator mSlideAnimator;

    public RemovableAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                            String[] from, int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
    }

    protected View makeItRemovable(View item) {
        Log.d(TAG, "makeItRemovable-----");
        FrameLayout layout = new FrameLayout(mContext);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(item, lp);
        // Returns true for every event, so the wrapper consumes the whole gesture, including taps
        // meant for the item inside.
        layout.setOnTouchListener(new View.OnTouchListener() {
            private float preX, preY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down point in the wrapper's own coordinates; each move is measured from
                        // here, not from the previous move.
                        preX = event.getX();
                        preY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - preX;
                        float dy = event.getY() - preY;
                        // Slides on a rightward drag that is more sideways than vertical: dx 40
                        // with dy 10 or -10 slides, while any leftward drag does not.
                        if (dx > Math.abs(dy)) {
                            createAnimation(v);
                            // Drag pixels are used as milliseconds of play time, so a 250 px drag
                            // shows the slide at 250 of its 1000 ms, as shaped by the bounce
                            // interpolator.
                            mSlideAnimator.setCurrentPlayTime((int) dx);
                            Log.d(TAG, "dx:" + dx);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // end() jumps to the final value, leaving the view at x equal to its
                        // width.
                        if (mSlideAnimator != null)
                            mSlideAnimator.end();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
                return true;
            }
        });
        return layout;
    }

    private void createAnimation(View view) {
        // One animator per dragged view: a drag of the same view reuses it, another view gets
        // its own.
        if (mSlideAnimator == null || ((ObjectAnimator) mSlideAnimator).getTarget() != view) {
            // Animates x from the view's left edge to a value equal to its width, which is one
            // width to the right when left is 0.
            mSlideAnimator = ObjectAnimator.ofFloat(view, "x", view.getLeft(), view.getWidth());
            mSlideAnimator.setDuration(1000);
            mSlideAnimator.setInterpolator(new BounceInterpolator());
            mSlideAnimator.addUpdateListener(new SlideAnimatorUpdater(view));
            mSlideAnimator.addListener(new SlideAnimatorListener(view));
        }
    }

    private class SlideAnimatorListener implements Animator.AnimatorListener{
        private View target;
        private float originX, originY;
        public SlideAnimatorListener(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            originX = target.getX();
            originY = target.getY();

            Log.d(TAG, "animation start ----");
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d(TAG, "animation end ----");
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ((ValueAnimator)animation).reverse();
            Log.d(TAG, "animation cancel ----");
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    private class SlideAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
        private View target;
        public SlideAnimatorUpdater(View target) {
            this.target = target;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Redraws the target on every animation frame.
            target.invalidate();
        }
    }
}
