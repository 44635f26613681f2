package cn.raldetra.ebp.view.goodinfoviewpager;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller that gives every scroll the same duration. Callers put it into ViewPager's private
 * mScroller field so that page changes slide at a fixed speed.
 */
public class FixedSpeedScroller extends Scroller {

    /** Duration of each page change, in milliseconds. */
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
