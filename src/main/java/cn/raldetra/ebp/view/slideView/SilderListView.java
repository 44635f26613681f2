/*
 * Tracks one row per gesture. startTouch finds the SliderView under the finger and closes any
 * other open row. shouldSwipe decides when the move is a horizontal swipe, and from then on
 * onTouchEvent scrolls that row itself instead of letting the list scroll. On release the row's
 * settle() picks open or closed, and the static mFocusedItemView records the open row; it is
 * shared by every instance and cleared by SliderView.reset.
 */
package cn.raldetra.ebp.view.slideView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView of SliderView rows, as tall as all its rows (it sits inside another list's row). A
 * horizontal swipe on a row drags that row's slider; on release the row opens or closes. Touching
 * another row closes the one that is open.
 */
public class SilderListView extends ListView {

    /** The row that is open, or null. */
    public static SliderView mFocusedItemView;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The row's scrollX at the down, so a drag on a row that is already open continues from its
     * open place.
     */
    private int mStartScroll;
    /**
     * Null when the touch is not on a SliderView, which rules out a swipe.
     */
    private SliderView mTouchedView;
    private boolean mSwiping;

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST height lets ListView measure every row; shifting by two keeps the size
        // within the 30 bits a MeasureSpec holds.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startTouch(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mSwiping && shouldSwipe(ev)) {
                beginSwipe();
                // Taking the gesture here sends a cancel to the row's children and routes later
                // events to onTouchEvent.
                return true;
            }
            break;
        default:
            break;
        }
        return mSwiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (action == MotionEvent.ACTION_MOVE && !mSwiping && shouldSwipe(ev)) {
            beginSwipe();
            // The list stops tracking this gesture as a tap or a scroll.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Dragging left raises scrollX, e.g. start 0, down at 400 and now at 340 give 60,
            // clamped to 0 through the delete area's width.
            int x = mStartScroll + (int) (mDownX - ev.getX());
            mTouchedView.scrollTo(Math.max(0, Math.min(x, mTouchedView.getHolderWidth())), 0);
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mSwiping = false;
            // settle() reports the row's end state, so the shared open-row record follows it.
            if (mTouchedView.settle()) {
                mFocusedItemView = mTouchedView;
            } else if (mFocusedItemView == mTouchedView) {
                mFocusedItemView = null;
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** Notes the touched row and closes any other open row. */
    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        mTouchedView = null;
        int position = pointToPosition((int) mDownX, (int) mDownY);
        if (position != INVALID_POSITION) {
            // pointToPosition gives an adapter position; subtracting the first visible position
            // gives the child index.
            View child = getChildAt(position - getFirstVisiblePosition());
            if (child instanceof SliderView) {
                mTouchedView = (SliderView) child;
                mStartScroll = child.getScrollX();
            }
        }
        if (mFocusedItemView != null && mFocusedItemView != mTouchedView) {
            // reset also clears mFocusedItemView.
            mFocusedItemView.reset();
        }
    }

    private boolean shouldSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // A swipe needs movement beyond the slop that is mostly horizontal.
        return mTouchedView != null && dx > mTouchSlop && dx > dy;
    }

    private void beginSwipe() {
        mSwiping = true;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }
}
