/*
 * Draws the items around currentItem, shifted by scrollOffset, and turns drags into changes of
 * currentItem. Each move adds the finger's travel to scrollOffset, and updateCurrentFromOffset
 * then trades each half item of offset or more for a step of currentItem, notifying the changing
 * listeners. On release the offset drops to 0, so the current item snaps into the middle band, and
 * the scrolling listeners hear the end of the drag. setCurrentItem moves directly and notifies the
 * same changing listeners, but setAdapter resets to item 0 without telling anyone.
 */
package cn.raldetra.ebp.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows VISIBLE_ITEMS items of its WheelAdapter with the current one
 * in the middle band, and changes the current item as it is dragged up or down.
 */
public class WheelView extends View {

    /**
     * Sets the measured height to five item heights.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    /** How far the items are dragged from their rest place, in pixels. */
    private int scrollOffset;
    private float lastY;
    /**
     * True from the first move of a drag until up or cancel, so each drag gives one start and one
     * finish to the scrolling listeners.
     */
    private boolean scrolling;
    private final int itemHeight;
    private final Paint itemPaint;
    private final Paint selectedPaint;
    private final Paint linePaint;
    /**
     * Listeners are called in the order added; the same one added twice is called twice.
     */
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        // Each row is twice the text size, e.g. 18sp at density 2 gives 36px text and 72px rows.
        itemHeight = (int) (textSize * 2);
        itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        itemPaint.setTextSize(textSize);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.parseColor("#999999"));
        // Copies size, alignment and anti-aliasing, so only the colour differs for the middle
        // item.
        selectedPaint = new Paint(itemPaint);
        selectedPaint.setColor(Color.parseColor("#333333"));
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#DDDDDD"));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Moves to index (ignored when out of range) and tells the changing listeners. */
    public void setCurrentItem(int index) {
        // Choosing the index that is already current does nothing and notifies no one.
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()
                || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        scrollOffset = 0;
        for (OnWheelChangedListener l : changingListeners) {
            l.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        if (adapter != null) {
            int maxLength = adapter.getMaximumLength();
            if (maxLength > 0) {
                // With a maximum length, the width is that many widths of the digit zero instead
                // of measuring each item.
                textWidth = maxLength * itemPaint.measureText("0");
            } else {
                for (int i = 0; i < adapter.getItemsCount(); i++) {
                    String item = adapter.getItem(i);
                    if (item != null) {
                        textWidth = Math.max(textWidth, itemPaint.measureText(item));
                    }
                }
            }
        }
        // One item height is added as margin around the widest text.
        int width = (int) textWidth + itemHeight + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        Paint.FontMetrics fm = itemPaint.getFontMetrics();
        // ascent is negative, so this centres the text on y, e.g. ascent -30 and descent 8 give
        // 11.
        float baseline = -(fm.ascent + fm.descent) / 2f;
        // half is 3, so seven rows are drawn, one beyond each visible edge, to cover rows sliding
        // in during a drag.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            String text = adapter.getItem(index);
            if (text == null) {
                continue;
            }
            float y = centerY + i * itemHeight + scrollOffset;
            // The middle slot uses the darker paint even while dragged off-centre.
            canvas.drawText(text, x, y + baseline, i == 0 ? selectedPaint : itemPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || adapter == null) {
            // Returns false so a disabled wheel, or one with no adapter, leaves the touch to other
            // views.
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            if (getParent() != null) {
                // Keeps scrolling parents from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!scrolling) {
                scrolling = true;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
            }
            // Each move is cut to whole pixels before it is added to the offset.
            scrollOffset += (int) (event.getY() - lastY);
            lastY = event.getY();
            updateCurrentFromOffset();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // The wheel rests with the current item in the middle band.
            scrollOffset = 0;
            invalidate();
            if (scrolling) {
                scrolling = false;
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    /** Turns whole item heights of drag into item changes; dragging down shows earlier items. */
    private void updateCurrentFromOffset() {
        int count = adapter.getItemsCount();
        int old = currentItem;
        // With itemHeight 72, an offset of 40 passes 36, so currentItem drops by one and the
        // offset becomes -32.
        while (scrollOffset > itemHeight / 2 && currentItem > 0) {
            currentItem--;
            scrollOffset -= itemHeight;
        }
        while (scrollOffset < -itemHeight / 2 && currentItem < count - 1) {
            currentItem++;
            scrollOffset += itemHeight;
        }
        // No dragging past the first or last item.
        if ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0)) {
            scrollOffset = 0;
        }
        // Listeners get one call with the first and last index, even when a fast drag passed
        // several items.
        if (old != currentItem) {
            for (OnWheelChangedListener l : changingListeners) {
                l.onChanged(this, old, currentItem);
            }
        }
    }
}
