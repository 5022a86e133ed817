// Stand-in for PagingGridView (com.paging.gridview, served by no registry): a small working replacement, a GridView that asks its listener for the next page when its last item comes into view.
package com.paging.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import java.util.Collection;

public class PagingGridView extends GridView implements AbsListView.OnScrollListener {

    private Pagingable pagingableListener;
    private boolean hasMoreItems;
    private boolean loading;

    public PagingGridView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public PagingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setHasMoreItems(boolean hasMoreItems) {
        this.hasMoreItems = hasMoreItems;
    }

    public void setPagingableListener(Pagingable listener) {
        pagingableListener = listener;
    }

    /** Ends a page load. The callers' adapters already hold the new items in their own lists, so none are added here. */
    public void onFinishLoading(boolean hasMoreItems, Collection<?> newItems) {
        loading = false;
        setHasMoreItems(hasMoreItems);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (pagingableListener != null && hasMoreItems && !loading && totalItemCount > 0
                && firstVisibleItem + visibleItemCount == totalItemCount) {
            loading = true;
            pagingableListener.onLoadMoreItems();
        }
    }

    public interface Pagingable {
        void onLoadMoreItems();
    }
}
