/*
 * A feed view model that, after the base class handles each response, puts a header cell built
 * from the response's hashtag info at the front of feedCellList. It adds a text cell after that
 * header when the response has no cells, and removes that text cell once a response brings cells.
 */
package com.evsaria.superb.feedui.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import com.evsaria.android.mi.feed.repo.bean.FeedResponse
import com.evsaria.android.utils.ApiResult
import com.evsaria.superb.dockerbase.CellRegistry
import com.evsaria.superb.feedui.cell.TextCellMapper
import com.evsaria.superb.feedui.cell.UserCellMapper

class TagDetailViewModel(listType: String) : FeedViewModel(listType) {
    /**
     * Ignores modelClass and always builds a TagDetailViewModel for the given listType.
     */
    class TagDetailViewModelFactory(private val listType: String) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return TagDetailViewModel(listType) as T
        }
    }

    override fun onResponse(resp: ApiResult<FeedResponse>) {
        super.onResponse(resp)
        updateAutoPlay(resp)
    }

    private fun updateAutoPlay(result: ApiResult<FeedResponse>) {
        // A missing response body counts as empty, the same as an empty cell list.
        val isEmpty = result.data?.cells?.isEmpty() ?: true
        // The header is added at most once per list, because a later response skips this block
        // when index 0 already holds a UserCellModel.
        if (feedCellList.isEmpty() || feedCellList[0] !is UserCellMapper.UserCellModel) {
            result.data?.hashtagInfo?.let {
                val cellRegistry = CellRegistry.getNamed("feedui")
                val cellData = UserCellMapper.UserCellData()
                cellData.user = it

                val model = cellRegistry.toModel(cellData)
                feedCellList.add(0, model)

                // Size 1 means the header is the only item, e.g. the first load of a tag with no
                // cells: [] becomes [header], then [header, text].
                if (isEmpty && feedCellList.size == 1) {
                    val cellData = TextCellMapper.TextCellData()
                    feedCellList.add(1, cellRegistry.toModel(cellData))
                }
            }
        }

        // This runs on every response, so a later page that has cells drops the text cell at index
        // 1 even when no header was added this time.
        if (!isEmpty && feedCellList.size > 1 && feedCellList[1] is TextCellMapper.TextCellModel) {
            feedCellList.removeAt(1)
        }
    }
}
