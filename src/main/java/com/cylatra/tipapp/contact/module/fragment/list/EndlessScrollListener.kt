/*
 * onScroll keeps three values between calls: the page last asked for, the item count seen last and
 * whether a load is pending. A pending load ends when the count rises, a shrink resets the page
 * number, and a new request goes out once the last visible row comes within five rows of the end.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import android.widget.AbsListView

/**
 * Asks for the next page when the list is scrolled near its end. Pages count from 0 (the first
 * page is loaded by the list itself); a page is asked for once, until the list grows.
 */
abstract class EndlessScrollListener : AbsListView.OnScrollListener {

    private val visibleThreshold = 5
    private var currentPage = 0
    // The list starts with its loading row alone: nothing more is asked for until the first page is in.
    private var previousTotalItemCount = 1
    private var loading = true

    /**
     * Returns true if more data is being loaded.
     */
    abstract fun onLoadMore(page: Int, totalItemsCount: Int): Boolean

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0
            previousTotalItemCount = totalItemCount
            // A shrink to zero waits for the next growth; a shrink to a nonzero count keeps the
            // pending state as it was.
            if (totalItemCount == 0) loading = true
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            // E.g. with 21 items, first visible 10 and 6 visible, 10 + 6 + 5 = 21 >= 21, so page 1
            // is asked for; if onLoadMore returns false, the next scroll asks for page 1 again.
            loading = onLoadMore(currentPage + 1, totalItemCount)
            if (loading) currentPage++
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {}
}
