/*
 * Groups callback interfaces that a list adapter can use to report an item click or long click
 * with its view and position, the current item position, and requests to load more or refresh;
 * OnRecyclerAdapterListener bundles the click, load-more and refresh callbacks into one interface.
 */
package com.dradeno.groovo.ui.interfaceCallback;

import android.view.View;

public class BMAdapterInterface {
    public interface OnAdapterItemClickListener {
        void onAdapterItemClick(View v, int position);
    }

    public interface OnAdapterLoadMoreListener {
        void onLoadMore();
    }

    public interface OnAdapteRefreshListener {
        void onRefresh();
    }

    public interface OnRecyclerAdapterListener {
        void onAdapterItemClick(View v, int position);
        void onLoadMore();
        void onRefresh();
    }

    /**
     * 롱 클릭시
     */
    public interface OnRecyclerAdapterListener2 {
        void onAdapterItemLongClick(View v, int position);
    }

    /**
     * 현재 상태 표시
     */
    public interface OnRecyclerAdapterCurrentItemListener {
        void onAdapterCurrentItemListener(int position);
    }
}
