/*
 * Load-more footer that inflates footer_blank_item and points the loading, load-failed and
 * load-ended views all at the same R.id.empty view.
 */
package com.telsabex.callshow.view.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.telsabex.callshow.R;

public class FooterBlankLoadMoreView extends LoadMoreView {
    @Override
    public int getLayoutId() {
        return R.layout.footer_blank_item;
    }

    /**
     * Because all three states return one id, each state shows that same view.
     */
    @Override
    protected int getLoadingViewId() {
        return R.id.empty;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.empty;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.empty;
    }
}
