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
import android.widget.AbsListView;
import android.widget.TextView;

import cn.raldetra.ebp.view.pullableview.Pullable;

/**
 * Holds one content view (a list) between a header above it and a footer below it, both built
 * here. Pulling the content down while it is at its top shows the header; released far enough,
 * it calls onRefresh and stays open until refreshFinish. Pulling up at the end of the content
 * does the same with the footer, onLoadMore and loadmoreFinish. The content is asked through
 * Pullable when it implements it; otherwise a list decides by its scroll position.
 */
public class PullToRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout p);

        void onLoadMore(PullToRefreshLayout p);
    }

    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /** The finger moves twice as far as the content. */
    private static final float DRAG_RATIO = 0.5f;
    /** How long the "succeeded/failed" text stays before the header or footer closes. */
    private static final long FINISH_DELAY = 800;

    private OnRefreshListener mListener;
    private int mState = INIT;
    private final TextView mHeader;
    private final TextView mFooter;
    private View mContent;
    /** Height of header and footer, and the pull needed to trigger them. */
    private final int mDist;
    private final int mTouchSlop;
    private float mDownY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int mPullDir;
    private ValueAnimator mAnimator;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDist = (int) (60 * getResources().getDisplayMetrics().density);
        mHeader = makeStateView(context);
        mFooter = makeStateView(context);
        updateText();
    }

    private TextView makeStateView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTextSize(14);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mDist));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, mDist));
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        mListener = l;
    }

    /** Ends a refresh; result 0 means it succeeded. */
    public void refreshFinish(int result) {
        if (mState != REFRESHING) {
            return;
        }
        mHeader.setText(result == 0 ? "刷新成功" : "刷新失败");
        finishLater();
    }

    /** Ends a load-more; result 0 means it succeeded. */
    public void loadmoreFinish(int result) {
        if (mState != LOADING) {
            return;
        }
        mFooter.setText(result == 0 ? "加载成功" : "加载失败");
        finishLater();
    }

    private void finishLater() {
        mState = DONE;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                animateTo(0, INIT);
            }
        }, FINISH_DELAY);
    }

    private void setState(int state) {
        mState = state;
        updateText();
    }

    private void updateText() {
        switch (mState) {
        case RELEASE_TO_REFRESH:
            mHeader.setText("释放立即刷新");
            break;
        case REFRESHING:
            mHeader.setText("正在刷新...");
            break;
        case RELEASE_TO_LOAD:
            mFooter.setText("释放立即加载");
            break;
        case LOADING:
            mFooter.setText("正在加载...");
            break;
        case INIT:
            mHeader.setText("下拉刷新");
            mFooter.setText("上拉加载更多");
            break;
        default:
            break;
        }
    }

    /** Scrolls this layout to y (negative shows the header, positive the footer). */
    private void animateTo(int y, final int endState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), y);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
        setState(endState);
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
        mHeader.layout(0, -mHeader.getMeasuredHeight(), width, 0);
        int contentHeight = 0;
        if (mContent != null) {
            contentHeight = mContent.getMeasuredHeight();
            mContent.layout(0, 0, width, contentHeight);
        }
        mFooter.layout(0, contentHeight, width, contentHeight + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mPullDir = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            startPullIfNeeded(ev.getY());
            break;
        default:
            break;
        }
        return mPullDir != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mPullDir = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (mPullDir == 0) {
                startPullIfNeeded(y);
            }
            if (mPullDir > 0) {
                int pull = (int) (Math.max(0, y - mDownY) * DRAG_RATIO);
                scrollTo(0, -pull);
                setState(pull >= mDist ? RELEASE_TO_REFRESH : INIT);
            } else if (mPullDir < 0) {
                int pull = (int) (Math.max(0, mDownY - y) * DRAG_RATIO);
                scrollTo(0, pull);
                setState(pull >= mDist ? RELEASE_TO_LOAD : INIT);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            release();
            return true;
        default:
            return true;
        }
    }

    /** Starts a pull once the finger has moved past the slop in a direction the content allows. */
    private void startPullIfNeeded(float y) {
        if (mState != INIT || mContent == null) {
            return;
        }
        float dy = y - mDownY;
        if (dy > mTouchSlop && canPullDown(mContent)) {
            mPullDir = 1;
        } else if (dy < -mTouchSlop && canPullUp(mContent)) {
            mPullDir = -1;
        } else {
            return;
        }
        mDownY = y;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void release() {
        int dir = mPullDir;
        mPullDir = 0;
        if (mState == RELEASE_TO_REFRESH) {
            animateTo(-mDist, REFRESHING);
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mState == RELEASE_TO_LOAD) {
            animateTo(mDist, LOADING);
            if (mListener != null) {
                mListener.onLoadMore(this);
            }
        } else if (dir != 0) {
            animateTo(0, INIT);
        }
    }

    /** Whether v shows its first row (or its top) so that pulling down may start. */
    static boolean canPullDown(View v) {
        if (v instanceof Pullable) {
            return ((Pullable) v).canPullDown();
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            if (list.getCount() == 0) {
                return true;
            }
            View first = list.getChildAt(0);
            return list.getFirstVisiblePosition() == 0 && first != null
                    && first.getTop() >= list.getPaddingTop();
        }
        return !v.canScrollVertically(-1);
    }

    /** Whether v shows its last row (or its bottom) so that pulling up may start. */
    static boolean canPullUp(View v) {
        if (v instanceof Pullable) {
            return ((Pullable) v).canPullUp();
        }
        if (v instanceof AbsListView) {
            AbsListView list = (AbsListView) v;
            int count = list.getCount();
            if (count == 0 || list.getLastVisiblePosition() != count - 1) {
                return false;
            }
            View last = list.getChildAt(list.getLastVisiblePosition() - list.getFirstVisiblePosition());
            return last != null && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return !v.canScrollVertically(1);
    }
}
