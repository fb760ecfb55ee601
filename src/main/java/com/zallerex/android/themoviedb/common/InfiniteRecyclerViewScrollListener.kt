/*
 * Paging scroll listener: on each scroll, once the last visible row is within THRESHOLD of the
 * end, it sets loading, calls onDataHunger and then requestData with the item count as the offset.
 * No further request fires until notifyDataLoaded clears loading, nor while setHaveMoreData(false)
 * holds.
 */
package com.zallerex.android.themoviedb.common

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Asks for the next page when the list is scrolled near its end. */
abstract class InfiniteRecyclerViewScrollListener(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {
    private var loading = false
    private var haveMoreData = true

    abstract fun onDataHunger()

    abstract fun requestData(offset: Int)

    fun setHaveMoreData(haveMoreData: Boolean) {
        this.haveMoreData = haveMoreData
    }

    fun notifyDataLoaded() {
        loading = false
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val itemCount = layoutManager.itemCount
        // With 20 items a request fires once position 15 or later is visible, and an empty list
        // never fires.
        if (!loading && haveMoreData && itemCount > 0 && layoutManager.findLastVisibleItemPosition() >= itemCount - THRESHOLD) {
            loading = true
            onDataHunger()
            requestData(itemCount)
        }
    }

    private companion object {
        const val THRESHOLD = 5
    }
}
