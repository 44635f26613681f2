package cn.raldetra.ebp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's tab pager. It is a plain ViewPager; NoCacheViewPager.OnPageChangeListener is
 * the inherited ViewPager.OnPageChangeListener.
 */
public class NoCacheViewPager extends ViewPager {

    public NoCacheViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
