// Stand-in for antistatic.spinnerwheel's AbstractWheel (library not served; see stubs/ in the README).
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: holds one child view per adapter item, stacked, with the current item in the
 * middle. Dragging moves the items by the drag distance (one item per item height), a fling keeps
 * them moving, and on release the wheel settles on the nearest item. Changing listeners hear every
 * change of the current item; scrolling listeners hear the start of a drag and the settling.
 */
public abstract class AbstractWheel extends ViewGroup {
    /**
     * Fixed at five rows, so onMeasure asks for five item heights plus padding; the library's
     * wheel lets callers change the number of visible rows with setVisibleItems.
     */
    private static final int VISIBLE_ITEMS = 5;
    private static final int FRAME_MS = 16;
    private static final int SETTLE_MS = 200;

    private AbstractWheelTextAdapter mAdapter;
    private int mCurrentItem;
    /** Scroll position in items: item i sits in the middle when mPosition == i. */
    private float mPosition;
    private int mItemHeight;

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    private boolean mScrolling;

    private final Runnable mAnimation = new Runnable() {
        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            setPosition(mScroller.getCurrY() / (float) mItemHeight);
            if (more && !mScroller.isFinished()) {
                postDelayed(this, FRAME_MS);
            } else {
                settle();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /** Builds the item views from the adapter. The current index is kept as it is. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        stopAnimation();
        // The item views are built once, from the adapter's count at this call, and nothing
        // listens for later changes to the adapter's data; the library's wheel registers a
        // data-set observer on its adapter and rebuilds its items when told, so here
        // setViewAdapter must be called again before new items show.
        mAdapter = adapter;
        removeAllViews();
        if (adapter != null) {
            int count = adapter.getItemsCount();
            for (int i = 0; i < count; i++) {
                // Each item becomes a real child of the wheel, placed by onLayout, whereas the
                // library's wheel is a plain View that draws its items itself.
                addView(adapter.getItem(i, null, this));
            }
        }
        mPosition = mCurrentItem;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /** Moves straight to index (ignored outside the adapter's items) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return;
        }
        boolean animating = stopAnimation();
        setPosition(index);
        if (animating && !mDragging) {
            finishScrolling();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.remove(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void changeCurrentItem(int index) {
        int old = mCurrentItem;
        if (old == index) {
            return;
        }
        mCurrentItem = index;
        // listeners may add or remove listeners (or swap adapters) while being told
        for (OnWheelChangedListener listener : new ArrayList<>(mChangingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    private void startScrolling() {
        if (!mScrolling) {
            mScrolling = true;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : new ArrayList<>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
    }

    /** Moves to position (in items, kept within the items) and updates the current item. */
    private void setPosition(float position) {
        int last = getItemsCount() - 1;
        if (last < 0) {
            return;
        }
        // Clamped to the first and last item with no wrap-around: this stub has no cyclic mode,
        // while the library's wheel can be made cyclic with setCyclic.
        mPosition = Math.max(0, Math.min(last, position));
        requestLayout();
        invalidate();
        changeCurrentItem(Math.round(mPosition));
    }

    /** Returns whether an animation was running. */
    private boolean stopAnimation() {
        boolean running = !mScroller.isFinished();
        mScroller.forceFinished(true);
        removeCallbacks(mAnimation);
        return running;
    }

    /** Glides to the nearest item, then reports the end of scrolling. */
    private void settle() {
        int target = Math.round(mPosition);
        int from = Math.round(mPosition * mItemHeight);
        int to = target * mItemHeight;
        if (from == to || mItemHeight == 0) {
            setPosition(target);
            finishScrolling();
        } else {
            mScroller.startScroll(0, from, 0, to - from, SETTLE_MS);
            postDelayed(mAnimation, FRAME_MS);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // take over a vertical drag that starts on an item view
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mLastY = mDownY;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.abs(ev.getY() - mDownY) > mTouchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0 || mItemHeight == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                mDownY = y;
                mLastY = y;
                mDragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    startScrolling();
                }
                if (mDragging) {
                    setPosition(mPosition - (y - mLastY) / mItemHeight);
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean fling = false;
                if (mDragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        mScroller.fling(0, Math.round(mPosition * mItemHeight), 0, Math.round(-velocity),
                                0, 0, 0, (getItemsCount() - 1) * mItemHeight);
                        postDelayed(mAnimation, FRAME_MS);
                        fling = true;
                    }
                }
                mDragging = false;
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (!fling && mScrolling) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            int maxChildWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(getChildMeasureSpec(widthMeasureSpec, paddingH, child.getLayoutParams().width), unspecified);
                maxChildWidth = Math.max(maxChildWidth, child.getMeasuredWidth());
            }
            width = resolveSize(maxChildWidth + paddingH, widthMeasureSpec);
        }
        int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - paddingH), MeasureSpec.EXACTLY);
        int itemHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, unspecified);
            itemHeight = Math.max(itemHeight, child.getMeasuredHeight());
        }
        mItemHeight = itemHeight;
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + paddingV, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerHeight = b - t - getPaddingTop() - getPaddingBottom();
        float middleTop = getPaddingTop() + (innerHeight - mItemHeight) / 2f;
        int left = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = Math.round(middleTop + (i - mPosition) * mItemHeight)
                    + (mItemHeight - child.getMeasuredHeight()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
