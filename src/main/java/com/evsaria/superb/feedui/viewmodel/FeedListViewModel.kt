/*
 * Keeps a feed list for one list type and, after the base class handles each API response, puts a
 * model built from the registered listener at the head of feedCellList. setListener must be called
 * before a response arrives, and the nested factory builds the view model for a given listType.
 */
package com.evsaria.superb.feedui.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.evsaria.android.mi.feed.repo.bean.FeedResponse
import com.evsaria.android.mi.feed.repo.bean.cell.AbsFeedCell
import com.evsaria.android.utils.ApiResult
import com.evsaria.superb.dockerbase.CellRegistry
import com.evsaria.superb.dockerbase.cell.CellModel
import com.evsaria.superb.dockerbase.context.CellData
import com.evsaria.superb.feedui.cell.CountCellMapper

class FeedListViewModel(listType: String) : FeedViewModel(listType) {

    /**
     * Stays null until setListener is called, and while it is null no head cell is added.
     */
    private var listener: CountCellMapper.CountCellData? = null

    fun setListener(listener: CountCellMapper.CountCellData) {
        this.listener = listener;
    }

    override fun onResponse(resp: ApiResult<FeedResponse>) {
        super.onResponse(resp)
        // Runs after the base handling, so the head check sees feedCellList as super.onResponse
        // left it.
        updateAutoPlay(resp)
    }

    // Puts the listener's cell at the top of a non-empty response, unless it is already there.
    private fun updateAutoPlay(resp: ApiResult<FeedResponse>) {
        // The local copy lets the smart cast to non-null hold for the whole check.
        val listener = listener
        val feedResponse = resp.data
        val cells: List<AbsFeedCell>? = feedResponse?.cells
        if (listener != null
            && feedResponse != null
            && cells != null
            && cells.isNotEmpty()
        ) {

            // Only index 0 is checked, so the same listener sitting further down the list still
            // gets a new head cell.
            if (feedCellList.isEmpty() || (feedCellList[0] as CellModel).data != listener) {
                val cellRegistry = CellRegistry.getNamed("feedui")
                feedCellList.add(0, cellRegistry.toModel(listener as CellData))
            }
        }
    }


    class ListViewModelFactory(private val listType: String) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // modelClass is not checked, so every request returns a FeedListViewModel.
            return FeedListViewModel(listType) as T
        }
    }
}
