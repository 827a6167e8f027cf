/*
 * Asks for the next page of a RecyclerView list while the user scrolls toward its end. Each scroll
 * event reads the item count and first visible position from the layout manager passed to the
 * constructor, then compares them with the threshold. The loading flag blocks further requests
 * until the adapter's item count grows. Subclasses supply onLoadMore and call reset when the list
 * is refilled from scratch.
 */
package com.garvovan.creator.custom;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = EndlessScrollListener.class.getSimpleName();
    int firstVisibleItem;
    int visibleItemCount;
    int totalItemCount;
    /**
     * Item count at the moment the last page arrived; a larger count means that page has been
     * added.
     */
    private int previousTotalItemCount = 0;
    /**
     * Starts true so that the first growth of the list only records the count and does not count
     * as reaching the end.
     */
    private boolean loading = true;
    private int visibleThreshold = 5;
    /**
     * Page already shown; the first onLoadMore call receives 2.
     */
    private int currentPage = 1;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    public EndlessScrollListener(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    // Scroll callback: requests the next page once the list nears its end
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);
        // Counts only the attached child views, which roughly matches the items on screen.
        visibleItemCount = recyclerView.getChildCount();

        if (this.linearLayoutManager != null) {
            totalItemCount = this.linearLayoutManager.getItemCount();
            firstVisibleItem = this.linearLayoutManager.findFirstVisibleItemPosition();
        } else if (this.gridLayoutManager != null) {
            totalItemCount = this.gridLayoutManager.getItemCount();
            firstVisibleItem = this.gridLayoutManager.findFirstVisibleItemPosition();
        } else {

            int[] firstVisibleItems = new int[2];
            totalItemCount = staggeredGridLayoutManager.getItemCount();
            firstVisibleItem = staggeredGridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems)[0];
        }
        // Clears the flag once the adapter holds more items than before, which marks the previous
        // request as delivered.
        if (loading) {
            if (totalItemCount > previousTotalItemCount) {
                loading = false;
                previousTotalItemCount = totalItemCount;
            }
        }
        // Example: 20 items, 8 on screen and threshold 5 trigger a load once the first visible
        // position reaches 7, because 20 - 8 = 12 <= 7 + 5.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            currentPage++;

            onLoadMore(currentPage);

            // Set after the callback so further scroll events cannot request another page until
            // the item count rises.
            loading = true;
        }
    }

    /**
     * Without this, a new list shorter than the old count would never clear the loading flag, and
     * page numbers would carry on from the old list.
     */
    public void reset() {
        previousTotalItemCount = 0;
        loading = true;
        currentPage = 1;
    }

    public abstract void onLoadMore(int currentPage);
}
