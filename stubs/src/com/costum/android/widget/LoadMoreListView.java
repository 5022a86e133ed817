// Stand-in for LoadMoreListView (com.costum.android.widget, served by no registry): a small working replacement, a ListView that asks its listener for more rows when the user scrolls to the end.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadingMore;
    private int scrollState = SCROLL_STATE_IDLE;

    public LoadMoreListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (onLoadMoreListener != null && !loadingMore && scrollState != SCROLL_STATE_IDLE
                && visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loadingMore = true;
            onLoadMoreListener.onLoadMore();
        }
    }

    public void onLoadMoreComplete() {
        loadingMore = false;
    }

    /** Same as onLoadMoreComplete: this list has no pull-to-refresh header of its own. */
    public void onRefreshComplete() {
        onLoadMoreComplete();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
