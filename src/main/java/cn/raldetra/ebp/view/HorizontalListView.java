/*
 * Child i is always the view for adapter item i, because fillChildren rebinds every position in
 * order on each adapter set or data change. onMeasure gives each child its natural width and the
 * row's height, onLayout places children edge to edge and records mContentWidth, and clampScroll
 * uses that width to bound every scroll. Touch handling scrolls with scrollTo while dragging and
 * turns a gesture that never passed the slop into an item click. A pending setSelection is
 * consumed by the next onLayout.
 */
package cn.raldetra.ebp.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of adapter items laid out left to right. It holds one child per item (the category bars
 * it serves are short), scrolls horizontally by drag, and reports a tap on an item to the
 * OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Item to bring into view at the next layout, or -1. */
    private int mSelection = -1;
    /**
     * Children's total width plus padding, set in onLayout; until the next layout after
     * fillChildren it can be stale.
     */
    private int mContentWidth;
    /**
     * Pixels the finger must move sideways before a touch counts as a drag rather than a tap.
     */
    private final int mTouchSlop;
    /**
     * X where the current gesture began, compared with the slop to start a drag.
     */
    private float mDownX;
    /**
     * X of the last handled move; the difference to the next move is the scroll step.
     */
    private float mLastX;
    /**
     * True once the gesture passed the slop; it blocks the click and makes onInterceptTouchEvent
     * take the events.
     */
    private boolean mDragging;

    /**
     * Any change or invalidation rebinds all children so they keep matching the adapter's
     * positions.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillChildren();
        }

        @Override
        public void onInvalidated() {
            fillChildren();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Old children are dropped and the scroll reset, so a new adapter starts at the left edge
        // with no recycled views.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        fillChildren();
    }

    @Override
    public View getSelectedView() {
        // The selection is a child index, valid because children match positions one to one; it is
        // -1 once onLayout has used it.
        if (mSelection >= 0 && mSelection < getChildCount()) {
            return getChildAt(mSelection);
        }
        return null;
    }

    /** Scrolls so that the item at position starts at the left edge, as far as the row allows. */
    @Override
    public void setSelection(int position) {
        mSelection = position;
        requestLayout();
    }

    /** Binds one child per adapter item, handing each existing child back as convertView. */
    private void fillChildren() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Child i is offered back for item i; if the adapter returns it unchanged it stays in
            // place.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            // A different view replaces the old one at the same index, keeping child order equal
            // to item order.
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    // Default params: width from the content, full row height.
                    lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, i, lp, true);
            }
        }
        // Drops extra children from the end, e.g. 5 children and 3 items removes the last two.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padV = getPaddingTop() + getPaddingBottom();
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A fixed width is exact; WRAP_CONTENT or MATCH_PARENT is measured unconstrained, so
            // items take their natural width and the row may be wider than the view.
            int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, getChildMeasureSpec(heightMeasureSpec, padV, lp.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // The row's own width comes only from the parent's spec; any content beyond it is reached
        // by scrolling.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Tallest child plus vertical padding, limited by the spec; e.g. children of 40 and 48 px
        // with 4 px padding ask for 52.
        int height = resolveSize(Math.max(maxHeight + padV, getSuggestedMinimumHeight()),
                heightMeasureSpec);
        // Items that fill the height get it exactly once the row's own height is known.
        int inner = Math.max(0, height - padV);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT
                    && child.getMeasuredHeight() != inner) {
                child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(),
                        MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY));
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            // No gap is added between items.
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        int scroll = getScrollX();
        if (mSelection >= 0 && mSelection < getChildCount()) {
            // Scrolls so the selected child's left edge meets the left padding, then clears it so
            // later layouts keep the user's scroll.
            scroll = getChildAt(mSelection).getLeft() - getPaddingLeft();
            mSelection = -1;
        }
        // Clamping keeps the scroll inside the content when a layout makes the content narrower.
        scrollTo(clampScroll(scroll), 0);
    }

    private int clampScroll(int x) {
        // Range is 0 to content width minus view width, e.g. 900 and 360 allow 0..540; narrower
        // content gives a negative bound that max turns into 0.
        return Math.max(0, Math.min(x, mContentWidth - getWidth()));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Down passes through here before any child handles it, so the start point is known
            // even when a child takes the touch.
            mDownX = mLastX = ev.getX();
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                startDrag(ev.getX());
            }
            break;
        default:
            break;
        }
        // Returning true once dragging takes the rest of the gesture from the child, which then
        // receives a cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        float x = ev.getX();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = mLastX = x;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                startDrag(x);
            }
            if (mDragging) {
                // The scroll moves opposite to the finger: a 10 px move left raises scrollX by 10.
                scrollTo(clampScroll(getScrollX() + (int) (mLastX - x)), 0);
                mLastX = x;
            }
            break;
        case MotionEvent.ACTION_UP:
            // Only a gesture that never passed the slop counts as a tap.
            if (!mDragging) {
                clickAt(x);
            }
            mDragging = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            break;
        default:
            break;
        }
        // Every event is consumed, including down, so the rest of the gesture reaches this view.
        return true;
    }

    private void startDrag(float x) {
        mDragging = true;
        mLastX = x;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps ancestor views from intercepting the rest of the gesture once this row is
            // dragging.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /** Reports the item under x (in this view's coordinates) as clicked. */
    private void clickAt(float x) {
        // Converts view x to content x by adding the scroll, e.g. a tap at 100 with scrollX 300
        // hits content x 400.
        int contentX = (int) x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()) {
                // mAdapter is set whenever children exist, since only fillChildren adds them and
                // setAdapter(null) removes them all.
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }
}
