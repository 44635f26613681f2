package cn.raldetra.ebp.view.xiangqing;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.GoodInfoActivity;

/**
 * Two full-size pages stacked vertically: the product page (first child) and the picture-and-text
 * details (second child). toggleMenu() slides from one to the other. Opening the details loads
 * GoodInfoActivity.h5_data into the WebView R.id.ysnowswebview if the second page has one.
 */
public class SlidingMenu extends ViewGroup {

    private boolean mDetailShown;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the details page if the product page is shown, and the other way round. */
    public void toggleMenu() {
        mDetailShown = !mDetailShown;
        if (mDetailShown) {
            loadDetail();
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), mDetailShown ? getHeight() : 0);
        mAnimator.setDuration(300);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void loadDetail() {
        View web = findViewById(R.id.ysnowswebview);
        String html = GoodInfoActivity.h5_data;
        if (web instanceof WebView && html != null) {
            ((WebView) web).loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (mAnimator == null || !mAnimator.isRunning()) {
            scrollTo(0, mDetailShown ? height : 0);
        }
    }
}
