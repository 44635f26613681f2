/*
 * Turns an upward pull on the content into a vertical scroll of this whole view, which brings the
 * footer laid out below the content into sight. Touches go to onInterceptTouchEvent first, and it
 * only starts taking the gesture once startPullIfNeeded sets mPulling. From then on onTouchEvent
 * maps finger travel to scrollY and decides on release whether to load or close. mRefreshing
 * blocks new pulls from the time a load starts until onFooterRefreshComplete clears it.
 */
package cn.raldetra.ebp.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds one content view (the shop's scroll view) with a footer below it, built here. Pulling
 * up while the content is at its bottom shows the footer; released far enough, it calls
 * onFooterRefresh and stays open until onFooterRefreshComplete.
 */
public class ShopListPullToRefreshView extends ViewGroup {

    public interface OnFooterRefreshListener {
        void onFooterRefresh(ShopListPullToRefreshView view);
    }

    /**
     * Finger travel is halved before scrolling, so a 240px pull moves the view 120px.
     */
    private static final float DRAG_RATIO = 0.5f;

    private OnFooterRefreshListener mListener;
    private final TextView mFooter;
    private View mContent;
    /** Height of the footer, and the pull needed to trigger it. */
    private final int mDist;
    private final int mTouchSlop;
    /**
     * Reset to the point where the pull starts, so scrollY counts only the travel after the slop.
     */
    private float mDownY;
    private boolean mPulling;
    /**
     * While true, startPullIfNeeded refuses new pulls, and the footer stays open at mDist.
     */
    private boolean mRefreshing;
    private ValueAnimator mAnimator;

    public ShopListPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // At density 3 this gives 180px, so the finger must travel 360px past the slop to trigger.
        mDist = (int) (60 * getResources().getDisplayMetrics().density);
        mFooter = new TextView(context);
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setTextColor(Color.parseColor("#666666"));
        mFooter.setTextSize(14);
        mFooter.setText("上拉加载更多");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        // Added after inflation, so the footer is the second child and mContent is the first child
        // from XML.
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mDist));
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
        mListener = l;
    }

    /** Closes the footer after a load. */
    public void onFooterRefreshComplete() {
        mRefreshing = false;
        mFooter.setText("上拉加载更多");
        animateTo(0);
    }

    private void animateTo(int y) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current scroll, so a cancelled animation is picked up where it stopped.
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int contentHeight = 0;
        if (mContent != null) {
            contentHeight = mContent.getMeasuredHeight();
            mContent.layout(0, 0, width, contentHeight);
        }
        // The footer sits just below the content, so it is only seen when scrollY is above 0.
        mFooter.layout(0, contentHeight, width, contentHeight + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startPullIfNeeded(ev.getY());
            break;
        default:
            break;
        }
        // Returning true takes the rest of the gesture from the content and sends it to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mPulling = false;
            // Claims the down so later moves come here when no child took the gesture.
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mPulling) {
                startPullIfNeeded(y);
            }
            if (mPulling) {
                // Math.max keeps a pull back downward from scrolling below 0, e.g. mDownY 800 and
                // y 500 give 150.
                int pull = (int) (Math.max(0, mDownY - y) * DRAG_RATIO);
                scrollTo(0, pull);
                mFooter.setText(pull >= mDist ? "松开加载更多" : "上拉加载更多");
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                // scrollY still holds the last pull, so a pull of at least mDist starts a load.
                if (getScrollY() >= mDist) {
                    mRefreshing = true;
                    mFooter.setText("正在加载...");
                    // The footer settles at exactly mDist even if it was pulled further.
                    animateTo(mDist);
                    if (mListener != null) {
                        // The listener must later call onFooterRefreshComplete, or the footer
                        // stays open and pulls stay blocked.
                        mListener.onFooterRefresh(this);
                    }
                } else {
                    animateTo(0);
                }
            }
            return true;
        default:
            return true;
        }
    }

    private void startPullIfNeeded(float y) {
        if (mRefreshing || mContent == null) {
            return;
        }
        // mDownY - y is positive only when the finger moved up.
        if (mDownY - y > mTouchSlop && PullToRefreshLayout.canPullUp(mContent)) {
            mPulling = true;
            mDownY = y;
            if (getParent() != null) {
                // Keeps ancestors from intercepting the pull once it has begun.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }
}
