// Stand-in for BaseRecyclerViewAdapterHelper 2.x's default load-more row (the library is not served here): three
// centred texts built in code, for adapters that never set a LoadMoreView of their own.
package com.chad.library.adapter.base.loadmore;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SimpleLoadMoreView extends LoadMoreView {

    @Override
    public View createView(ViewGroup parent) {
        FrameLayout layout = new FrameLayout(parent.getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addText(layout, getLoadingViewId(), "正在加载...");
        addText(layout, getLoadFailViewId(), "加载失败，请点我重试");
        addText(layout, getLoadEndViewId(), "没有更多数据");
        return layout;
    }

    private void addText(FrameLayout layout, int id, String text) {
        TextView textView = new TextView(layout.getContext());
        textView.setId(id);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * layout.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        layout.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    protected int getLoadingViewId() {
        return android.R.id.text1;
    }

    @Override
    protected int getLoadFailViewId() {
        return android.R.id.text2;
    }

    @Override
    protected int getLoadEndViewId() {
        return android.R.id.message;
    }
}
