package com.bytedance.volc.vod.scenekit.ui.widgets.load;

/**
 * Contract for a scrolling view that fetches more items at its end, showing, finishing or
 * dismissing a loading indicator and notifying a listener.
 */
public interface LoadMoreAble {

    boolean isLoadMoreEnabled();

    void setLoadMoreEnabled(boolean enabled);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    boolean isLoadingMore();

    void showLoadingMore();

    void finishLoadingMore();

    void dismissLoadingMore();

    interface OnLoadMoreListener {
        void onLoadMore();

        void onPageChange(int poi, String streamId);
    }

}
