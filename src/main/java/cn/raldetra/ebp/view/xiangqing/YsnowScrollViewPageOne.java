package cn.raldetra.ebp.view.xiangqing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The product page, the first page of SlidingMenu. A plain ScrollView.
 */
public class YsnowScrollViewPageOne extends ScrollView {

    public YsnowScrollViewPageOne(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
