package cn.raldetra.ebp.view.slideView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.raldetra.ebp.R;

/**
 * A list row with a delete area hidden past its right edge. R.layout.slide_view_merge gives it
 * two direct children: the content frame (R.id.view_content) that fills the row, and the delete
 * area (R.id.holder) beside it. Scrolling the row left by the delete area's width reveals it;
 * SilderListView does that on a horizontal swipe.
 */
public class SliderView extends LinearLayout {

    private final FrameLayout mViewContent;
    private final View mHolder;
    private ValueAnimator mAnimator;

    public SliderView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    /** Puts the row's own view into the content frame. */
    public void setContentView(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mViewContent.addView(view, lp);
    }

    /** Closes the row at once. */
    public void reset() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        scrollTo(0, 0);
        if (SilderListView.mFocusedItemView == this) {
            SilderListView.mFocusedItemView = null;
        }
    }

    /** Width of the delete area, the furthest the row opens. */
    int getHolderWidth() {
        return mHolder.getWidth();
    }

    /**
     * Opens the row fully if it is dragged more than half way, else closes it.
     *
     * @return whether the row ends open
     */
    boolean settle() {
        int width = getHolderWidth();
        int target = getScrollX() > width / 2 ? width : 0;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), target);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        mAnimator.start();
        return target > 0;
    }
}
