package com.TelnoFen.node.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout around one AdapterView declared in XML as its direct child. Pulling down while
 * the list shows its top calls the header listener, pulling up while it shows its end calls the
 * footer listener; a pull without a listener does nothing. A text line above or below the list
 * shows the state until the matching *RefreshComplete call.
 */
public class PullToRefreshView extends LinearLayout {

    /**
     * 松手即刷新的拉动距离（dp）
     */
    private static final int PULL_DISTANCE = 60;

    private AdapterView<?> mAdapterView;
    private TextView mHeaderView, mFooterView;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private int mTouchSlop;
    private float mDownY;
    /**
     * 1 下拉中，-1 上拉中，0 未拉动
     */
    private int mPullState;
    private boolean mHeaderRefreshing, mFooterRefreshing;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = createIndicator();
        mFooterView = createIndicator();
    }

    private TextView createIndicator() {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setVisibility(GONE);
        return textView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AdapterView) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
                // The list takes the room the indicators leave, so the footer stays on screen.
                LayoutParams params = (LayoutParams) mAdapterView.getLayoutParams();
                params.height = 0;
                params.weight = 1;
            }
        }
        addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        mOnHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
        mOnFooterRefreshListener = onFooterRefreshListener;
    }

    /**
     * 头部刷新结束，未在刷新时无作用
     */
    public void onHeaderRefreshComplete() {
        mHeaderRefreshing = false;
        mHeaderView.setVisibility(GONE);
    }

    /**
     * 底部加载结束，未在加载时无作用
     */
    public void onFooterRefreshComplete() {
        mFooterRefreshing = false;
        mFooterView.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Taking over the touch sends the list a cancel.
                return startPull(ev.getY() - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float deltaY = event.getY() - mDownY;
        int distance = (int) (PULL_DISTANCE * getResources().getDisplayMetrics().density);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Comes here when no child takes the touch, e.g. over an empty list.
                mDownY = event.getY();
                mPullState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullState == 0) {
                    startPull(deltaY);
                }
                if (mPullState == 1) {
                    showIndicator(mHeaderView, deltaY >= distance ? "松开刷新" : "下拉刷新");
                } else if (mPullState == -1) {
                    showIndicator(mFooterView, -deltaY >= distance ? "松开加载更多" : "上拉加载更多");
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mPullState == 1 && deltaY >= distance) {
                    mHeaderRefreshing = true;
                    showIndicator(mHeaderView, "正在刷新...");
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                } else if (mPullState == -1 && -deltaY >= distance) {
                    mFooterRefreshing = true;
                    showIndicator(mFooterView, "正在加载...");
                    mOnFooterRefreshListener.onFooterRefresh(this);
                } else {
                    hidePullIndicator();
                }
                mPullState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                hidePullIndicator();
                mPullState = 0;
                break;
        }
        return true;
    }

    /**
     * Starts a pull when the finger has moved past the touch slop towards an end the list shows
     * and that end has a listener. Nothing starts while a refresh runs.
     */
    private boolean startPull(float deltaY) {
        if (mHeaderRefreshing || mFooterRefreshing || mAdapterView == null)
            return false;
        if (deltaY > mTouchSlop && mOnHeaderRefreshListener != null && isListAtTop()) {
            mPullState = 1;
        } else if (deltaY < -mTouchSlop && mOnFooterRefreshListener != null && isListAtBottom()) {
            mPullState = -1;
        }
        return mPullState != 0;
    }

    private boolean isListAtTop() {
        if (mAdapterView.getChildCount() == 0)
            return true;
        return mAdapterView.getFirstVisiblePosition() == 0
                && mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
    }

    private boolean isListAtBottom() {
        int childCount = mAdapterView.getChildCount();
        if (childCount == 0)
            return true;
        return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && mAdapterView.getChildAt(childCount - 1).getBottom()
                <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
    }

    private void showIndicator(TextView indicator, String text) {
        indicator.setText(text);
        indicator.setVisibility(VISIBLE);
    }

    /**
     * Hides the indicator of a pull that ends without a refresh.
     */
    private void hidePullIndicator() {
        if (mPullState == 1)
            mHeaderView.setVisibility(GONE);
        else if (mPullState == -1)
            mFooterView.setVisibility(GONE);
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }
}
