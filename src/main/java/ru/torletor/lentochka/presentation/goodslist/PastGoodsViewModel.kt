/*
 * Builds a paged past-purchases goods search for one category and sends it through
 * GoodsItemSearchRequest, which reports results to the caller's listener.
 */
package ru.torletor.lentochka.presentation.goodslist

import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.api.body.request.GoodsItemSearch
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest

class PastGoodsViewModel : ViewModel() {

    fun getPastGoods(
        nummColumns: Int,
        goodsListSize: Int,
        categoryId: Int,
        orderPreset: String,
        isShowEmpty: Boolean,
        goodsItemSearchListener: GoodsItemSearchRequest.GoodsItemSearchListener
    ) {
        val goodsItemSearch = GoodsItemSearch.newBuilder()
            .getPastPurchases("true")
            .withCount(100 - 100 % nummColumns + nummColumns)
            .withOffset(goodsListSize)
            .withGoodsCategoryId(categoryId)
            .withSortingState(orderPreset)
            .withIgnoreStock(isShowEmpty)
            .includePreorder()
            .withReturn(GoodsItemSearch.Return.newBuilder().withGoodsCategoryList(true).build())
            .build()

        val goodsItemSearchRequest = GoodsItemSearchRequest(goodsItemSearchListener, categoryId)
        goodsItemSearchRequest.get(goodsItemSearch)
    }
}
