// Stand-in for BaseRecyclerViewAdapterHelper 2.x's LoadMoreView (the library is not served here): the last row of a
// paged list; a subclass names its layout and the views shown while loading, after a failure and at the end.
package com.chad.library.adapter.base.loadmore;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int loadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.loadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return loadMoreStatus;
    }

    public View createView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
    }

    /**
     * Hides the three state views, then shows the one for the current status (none for the
     * default status). Subclasses may point several states at one view.
     */
    public void convert(BaseViewHolder holder) {
        holder.setGone(getLoadingViewId(), false);
        holder.setGone(getLoadFailViewId(), false);
        holder.setGone(getLoadEndViewId(), false);
        if (loadMoreStatus == STATUS_LOADING) holder.setGone(getLoadingViewId(), true);
        if (loadMoreStatus == STATUS_FAIL) holder.setGone(getLoadFailViewId(), true);
        if (loadMoreStatus == STATUS_END) holder.setGone(getLoadEndViewId(), true);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
