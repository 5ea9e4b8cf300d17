/*
 * Presents a paged list of goods chosen by category, by text query or by an id list, and keeps the
 * filter properties and subcategories shown beside it. start() picks the source: a catalogId other
 * than -1 leads to category paging plus a top-category request, while a non-empty ids string leads
 * to id paging; later pages come from loadNextGoods. Each request clears canSendRequest before it
 * is sent and its listener sets it back on success or error, so loadNextGoods sends nothing while
 * a page is outstanding. goodsProperties holds the properties as the server returned them, while
 * tempGoodsProperties holds the pending selection that getPropertyFilter turns into a JSON filter
 * string. Results reach the screen through viewState progress, refresh and empty-state calls.
 */
package ru.torletor.lentochka.presentation.goodslist

import android.text.TextUtils
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import org.json.JSONArray
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.GoodsCategoryList
import ru.torletor.lentochka.api.body.GoodsCategoryList.GoodsCategory
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.body.GoodsProperty
import ru.torletor.lentochka.api.body.request.GoodsItemSearch
import ru.torletor.lentochka.api.requests.GoodsCategoryInfoRequest
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest
import ru.torletor.lentochka.view.SortingState

@InjectViewState
class GoodsListPresenter(var title: String?,
                         var ids: String,
                         private var textQuery: Boolean,
                         private val fromSearch: Boolean, private val fromMain: Boolean,
                         private var textSearch: String,
                         var catalogId: Int = -1, var countOfAppliedFilters: Int,
                         var forProperty: GoodsProperty?, val goodsSubcategories: ArrayList<GoodsCategory>,
                         emptyIncomingSubcategories: Boolean) : MvpPresenter<GoodsListView>() {
    /**
     * Set only in start(), so any load or analytics call that reads it before start() throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sortingState: SortingState
    /**
     * Total reported by the server for the current query. loadNextGoods pages only while
     * goodsItems.size is below it, and a response without TotalCount keeps the old value.
     */
    var totalItemCount: Int = 0
    /**
     * Items loaded so far. Its size is the offset of the next page, so it must be cleared before
     * any reload from offset 0.
     */
    val goodsItems = ArrayList<GoodsItem>()
    /**
     * Parent id used to prune subcategories. A value of 0 disables the pruning.
     */
    var rootCategory: Int = catalogId
    /**
     * Properties from the first response that carried them. They are the baseline that
     * onClearFilter restores.
     */
    val goodsProperties = ArrayList<GoodsProperty>()
    /**
     * Pending filter selection. It is read by every filtered load and seeded from goodsProperties
     * whenever it is empty.
     */
    val tempGoodsProperties = ArrayList<GoodsProperty>()
    val parentCategories = ArrayList<GoodsCategory>()
    var canSendRequest: Boolean = true

    /**
     * Replaces parentCategories with the returned list. Errors are ignored, so the previous list
     * stays.
     */
    private val onTopCategoryListener = object : GoodsCategoryInfoRequest.GoodsCategoryInfoListener {
        override fun onGoodsCategoryInfoLoaded(goodsCategoryList: GoodsCategoryList) {
            parentCategories.clear()
            parentCategories.addAll(goodsCategoryList.GoodsCategoryList)
            viewState.refreshTopCategories()
        }

        override fun onGoodsCategoryInfoError(error: String) {

        }

    }

    /**
     * Handles catalog pages from loadCatalogGoodsWithFilter by appending, not replacing, so the
     * offset keeps growing page by page.
     */
    private val goodsItemSearchCatalogListener = object : GoodsItemSearchRequest.GoodsItemSearchListener {
        override fun onGoodsItemLoaded(goodsItemList: GoodsItemList?, request_id: Int) {
            goodsItems.addAll(goodsItemList?.GoodsItemList ?: ArrayList())
            totalItemCount = goodsItemList?.TotalCount ?: totalItemCount
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            // Subcategories are taken only from a response that carries categories while none are
            // held yet, so later pages leave them alone.
            if (goodsSubcategories.isEmpty() && goodsItemList != null && goodsItemList.GoodsCategoryList != null && !goodsItemList.GoodsCategoryList.isEmpty()) {
                goodsItemList.addAllCategoriesToBeginning()
                goodsSubcategories.addAll(goodsItemList.GoodsCategoryList ?: ArrayList())
                // Keeps the first entry and drops every later entry whose ParentId string differs
                // from rootCategory. Example: with rootCategory 5, the list [first, A(ParentId
                // "5"), B(ParentId "7")] becomes [first, A].
                if (emptyIncomingSubcategories) {
                    val it = goodsSubcategories.listIterator()
                    it.next() // the first entry is always kept
                    while (it.hasNext()) {
                        val category = it.next()
                        if (rootCategory != 0 && rootCategory.toString() != category.ParentId) {
                            it.remove()
                        }
                    }
                    // A list holding only the first entry is cleared, so the view is told there
                    // are no subcategories.
                    if (goodsSubcategories.size == 1) { // only the first entry is left
                        goodsSubcategories.clear()
                    }
                }
            }
            // Only the first response that carries properties fills goodsProperties, so later
            // pages do not replace the baseline.
            if (goodsProperties.isEmpty()) {
                goodsProperties.addAll(goodsItemList?.GoodsPropertyList ?: ArrayList())
            }
            refreshGoodsProperties()
            viewState.refreshSubcategories(goodsSubcategories.isEmpty())
            if (goodsItems.isEmpty()) {
                viewState.showGoodsNoFound()
            } else {
                viewState.hideGoodsNoFound()
            }
            viewState.refreshDataSets()
            canSendRequest = true
        }

        override fun onGoodsItemSearchError(error: String?) {
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            canSendRequest = true
        }

    }

    /**
     * Handles the offset-0 results of getCatalogGoodsWithFilter. Success replaces the whole item
     * list and leaves subcategories and properties untouched, so the old items stay visible until
     * the response arrives.
     */
    private val catalogGoodsListener = object : GoodsItemSearchRequest.GoodsItemSearchListener {
        override fun onGoodsItemLoaded(goodsItemList: GoodsItemList?, request_id: Int) {
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            goodsItems.clear()
            goodsItems.addAll(goodsItemList?.GoodsItemList ?: ArrayList())
            totalItemCount = goodsItemList?.TotalCount ?: totalItemCount
            viewState.refreshSubcategories(goodsSubcategories.isEmpty())
            if (goodsItems.isEmpty()) {
                viewState.showGoodsNoFound()
            } else {
                viewState.hideGoodsNoFound()
            }
            viewState.refreshDataSets()
            canSendRequest = true
        }

        override fun onGoodsItemSearchError(error: String?) {
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            canSendRequest = true
        }

    }

    /**
     * Handles both id loaders. Items are appended, which works for the offset-0 reloads only
     * because their callers clear goodsItems first.
     */
    private val goodsItemSearchByIdsListener = object : GoodsItemSearchRequest.GoodsItemSearchListener {
        override fun onGoodsItemLoaded(goodsItemList: GoodsItemList?, request_id: Int) {
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            // Properties and the pending set are both replaced unless the response carries an
            // empty property list. A null response or a null list empties both.
            if (goodsItemList == null || goodsItemList.GoodsPropertyList == null || goodsItemList.GoodsPropertyList.size != 0) {
                goodsProperties.clear()
                tempGoodsProperties.clear()
                goodsProperties.addAll(goodsItemList?.GoodsPropertyList ?: ArrayList())
                tempGoodsProperties.addAll(goodsProperties)
            }
            if (goodsSubcategories.isEmpty() && goodsItemList != null && goodsItemList.GoodsCategoryList != null && !goodsItemList.GoodsCategoryList.isEmpty()) {
                goodsItemList.addAllCategoriesToBeginning()
                goodsSubcategories.addAll(goodsItemList.GoodsCategoryList ?: ArrayList())
            }
            totalItemCount = goodsItemList?.TotalCount ?: totalItemCount
            goodsItems.addAll(goodsItemList?.GoodsItemList ?: ArrayList())
            refreshGoodsProperties()
            viewState.refreshSubcategories(goodsSubcategories.isEmpty())
            if (goodsItems.isEmpty()) {
                viewState.showGoodsNoFound()
            } else {
                viewState.hideGoodsNoFound()
            }
            viewState.refreshDataSets()
            canSendRequest = true
        }

        override fun onGoodsItemSearchError(error: String?) {
            viewState.hideProgress()
            viewState.hideProgressLoadNext()
            canSendRequest = true
        }

    }

    /**
     * Must run before any other load, because it creates sortingState.
     */
    fun start() {
        sortingState = SortingState(fromSearch, fromMain)
        refreshGoodsProperties()
        viewState.refreshTopCategories()
        viewState.refreshSubcategories(goodsSubcategories.isEmpty())

        // If items are already held, no request is sent: their counts are synced with the cart and
        // the list is redrawn.
        if (goodsItems.isEmpty()) {
            if (catalogId != -1) {
                // On a first start tempGoodsProperties is still empty, so the filter comes from
                // forProperty if one was given.
                loadCatalogGoodsWithFilter(getPropertyFilter(tempGoodsProperties))
                getTopCategories()
            } else if (!TextUtils.isEmpty(ids)) {
                loadGoodsByIds()
            }
        } else {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsItems)
            viewState.refreshDataSets()
            viewState.checkAndUpdateListIfSortingChanged()
        }
    }

    private fun getTopCategories() {
        val request = GoodsCategoryInfoRequest(onTopCategoryListener)
        request.get(catalogId)
    }

    fun cartItemModify(goodsItem: GoodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem)
    }

    fun existExpandedButtons(): Boolean {
        return goodsItems.any { it.isCartButtonExpanded }
    }

    /**
     * Also resets countOfAppliedFilters to the number of properties with at least one selected
     * value. Example: selected values 10 and 11 of property 4 give ["4:10","4:11"] with a count of
     * 1. forProperty is used only when the list is empty. A non-empty list with nothing selected
     * yields "[]" and a count of 0.
     */
    private fun getPropertyFilter(goodsProperties: ArrayList<GoodsProperty>): String {
        val filterArray = JSONArray()
        countOfAppliedFilters = 0
        if (goodsProperties.size > 0) {
            for (property in goodsProperties) {
                var isApplied = false
                for (value in property.GoodsPropertyValueList) {
                    if (value.isSelected) {
                        if (!isApplied) {
                            countOfAppliedFilters++
                            isApplied = true
                        }
                        filterArray.put("${value.GoodsPropertyId}:${value.Id}")
                    }
                }
            }
        } else if (forProperty != null) {
            countOfAppliedFilters = 1
            filterArray.put("${forProperty?.Id}:${forProperty?.ValueId}")
        }
        return filterArray.toString()
    }

    /**
     * Example: with 30 items held and a total of 75, the next request uses offset 30. Paging stops
     * at 75, or while a request is pending.
     */
    fun loadNextGoods() {
        if (goodsItems.size < totalItemCount && canSendRequest) {
            if (catalogId != -1) {
                loadCatalogGoodsWithFilter(getPropertyFilter(tempGoodsProperties))
            } else if (!TextUtils.isEmpty(ids)) {
                loadGoodsByIds()
            }
        }
    }

    /**
     * Reloads from offset 0 using the current sortingState and the pending filter.
     */
    fun onSortChange() {
        goodsItems.clear()
        viewState.refreshDataSets()
        if (catalogId != -1) {
            getCatalogGoodsWithFilter(getPropertyFilter(tempGoodsProperties))
        } else {
            loadGoodsByIdsAndFilter(getPropertyFilter(tempGoodsProperties))
        }
    }

    /**
     * The parameter shadows the field. It is copied into the field first, so the filter built from
     * it matches what later pages will send.
     */
    fun onApplyFilters(tempGoodsProperties: ArrayList<GoodsProperty>) {
        this.tempGoodsProperties.clear()
        this.tempGoodsProperties.addAll(tempGoodsProperties)
        // In catalog mode the items are not cleared here, because catalogGoodsListener replaces
        // them on success.
        if (catalogId != -1) {
            getCatalogGoodsWithFilter(getPropertyFilter(tempGoodsProperties))
        } else {
            goodsItems.clear()
            loadGoodsByIdsAndFilter(getPropertyFilter(tempGoodsProperties))
            viewState.refreshDataSets()
        }
    }

    /**
     * Restores the pending set to the list held in goodsProperties and reloads from offset 0.
     */
    fun onClearFilter() {
        tempGoodsProperties.clear()
        tempGoodsProperties.addAll(goodsProperties)
        if (catalogId != -1) {
            getCatalogGoodsWithFilter(getPropertyFilter(tempGoodsProperties))
        } else {
            goodsItems.clear()
            loadGoodsByIdsAndFilter(getPropertyFilter(tempGoodsProperties))
            viewState.refreshDataSets()
        }
    }

    /**
     * Leaves text-search mode and resets category, filters and subcategories without sending a
     * request. The view is only redrawn empty.
     */
    fun onCategorySelect(catId: Int) {
        rootCategory = catId
        catalogId = catId
        goodsItems.clear()
        textQuery = false
        textSearch = ""
        countOfAppliedFilters = 0
        goodsSubcategories.clear()
        goodsProperties.clear()
        tempGoodsProperties.clear()
        viewState.refreshSubcategories(goodsSubcategories.isEmpty())
        viewState.refreshTopCategories()
        viewState.refreshDataSets()
    }

    /**
     * Loads the chosen subcategory from offset 0 with no filter. Example: a catId of -1 with
     * non-empty ids loads by ids. A catId of 0 or more loads by catalog, and so does a negative
     * catId when ids is empty.
     */
    fun onSubcategorySelect(catId: Int) {
        goodsItems.clear()
        goodsProperties.clear()
        tempGoodsProperties.clear()
        countOfAppliedFilters = 0
        catalogId = catId
        viewState.collapseSubcategories()
        if (catalogId > -1) {
            loadCatalogGoodsWithoutFilter()
        } else if (!TextUtils.isEmpty(ids)) {
            loadGoodsByIds()
        } else {
            loadCatalogGoodsWithoutFilter()
        }
        viewState.refreshDataSets()
    }

    /**
     * The empty filter bypasses getPropertyFilter, so countOfAppliedFilters keeps its current
     * value.
     */
    private fun loadCatalogGoodsWithoutFilter() {
        loadCatalogGoodsWithFilter("")
    }

    /**
     * Requests a page of 30 at offset goodsItems.size. The response is appended by
     * goodsItemSearchCatalogListener.
     */
    private fun loadCatalogGoodsWithFilter(filter: String) {
        AnalyticsImpl.logEvent(3, "LoadGoods", "categoryId = $catalogId count = 30 offset = ${goodsItems.size}, sorting = ${sortingState.sortingStateName}, ignoreStock = 1, preorder = 1, filter=$filter, textSearch = $textSearch, ids = $ids")
        val build = GoodsItemSearch.newBuilder()
                .withGoodsCategoryId(catalogId)
                .withCount(30)
                .withOffset(goodsItems.size)
                .withSortingState(sortingState)
                .withFilter(filter)
                .includePreorder()
                .withReturn(GoodsItemSearch.Return.newBuilder()
                        .withGoodsCategoryList(true)
                        .build())
        // In text mode textSearch is sent as text, otherwise ids is sent as ids.
        if (textQuery) {
            build.withText(textSearch)
        } else {
            build.forIds(ids)
        }
        // The small load-next indicator is used when items are already shown, and the full
        // progress indicator is used otherwise.
        if (goodsItems.size > 0) {
            viewState.showProgressLoadNext()
        } else {
            viewState.showProgress()
        }
        canSendRequest = false
        GoodsItemSearchRequest(goodsItemSearchCatalogListener).get(build.build())
    }

    /**
     * Always requests offset 0, and the response replaces the list. Unlike
     * loadCatalogGoodsWithFilter, the text sent is ids when ids is non-empty and textSearch
     * otherwise, whatever textQuery is.
     */
    private fun getCatalogGoodsWithFilter(filter: String) {
        val build = GoodsItemSearch.newBuilder()
                .withGoodsCategoryId(catalogId)
                .withCount(30)
                .withOffset(0)
                .withSortingState(sortingState)
                .withFilter(filter)
                .withText(if (ids.isEmpty()) textSearch else ids)
                .includePreorder()
                .withReturn(GoodsItemSearch.Return.newBuilder()
                        .withGoodsCategoryList(true)
                        .build())
                .build()
        viewState.showProgress()
        canSendRequest = false
        GoodsItemSearchRequest(catalogGoodsListener).get(build)
    }

    /**
     * Offset-0 reload by ids with category 0 and ignoreStock set. When textQuery is true, ids is
     * sent as search text instead.
     */
    private fun loadGoodsByIdsAndFilter(filter: String) {
        val builder: GoodsItemSearch
        if (textQuery) {
            AnalyticsImpl.logEvent(3, "LoadGoods", "text = $ids" + ", count = 30, offset = 0" + ", categoryId = 0, " + ", sorting = ${sortingState.sortingStateName}, ignoreStock = 1, preorder = 1")
            builder = GoodsItemSearch.newBuilder()
                    .withText(ids)
                    .withCount(30)
                    .withOffset(0)
                    .withReturn(GoodsItemSearch.Return.newBuilder()
                            .withGoodsCategoryList(true)
                            .build())
                    .withGoodsCategoryId(0)
                    .withSortingState(sortingState)
                    .withIgnoreStock(true)
                    .includePreorder()
                    .withFilter(filter)
                    .build()
            viewState.showProgress()
            canSendRequest = false
            GoodsItemSearchRequest(goodsItemSearchByIdsListener).get(builder)
        } else {
            AnalyticsImpl.logEvent(3, "LoadGoods", "ids = $ids" + ", count = 30, offset = 0" + ", categoryId = 0, " + ", sorting = ${sortingState.sortingStateName} , ignoreStock = 1, preorder = 1")
            builder = GoodsItemSearch.newBuilder().forIds(ids)
                    .withCount(30)
                    .withOffset(0)
                    .withSortingState(sortingState)
                    .withFilter(filter)
                    .withIgnoreStock(true)
                    .includePreorder()
                    .withReturn(GoodsItemSearch.Return.newBuilder()
                            .withGoodsCategoryList(true)
                            .build())
                    .build()
            viewState.showProgress()
            canSendRequest = false
            GoodsItemSearchRequest(goodsItemSearchByIdsListener)
                    .get(builder)
        }
    }

    /**
     * Pages by ids, or by ids as text, with the pending filter. The offset is the number of items held.
     */
    private fun loadGoodsByIds() {
        // The results are appended by goodsItemSearchByIdsListener, so each call moves the offset
        // on by the size of the page returned.
        val builder: GoodsItemSearch
        if (textQuery) {
            AnalyticsImpl.logEvent(3, "LoadGoods", "text = $ids" + ", count = 30, offset = ${goodsItems.size}, categoryId = 0, " + ", sorting = ${sortingState.sortingStateName}, ignoreStock = 1, preorder = 1")
            builder = GoodsItemSearch.newBuilder()
                    .withText(ids)
                    .withCount(30)
                    .withOffset(goodsItems.size)
                    .withReturn(GoodsItemSearch.Return.newBuilder()
                            .withGoodsCategoryList(true)
                            .build())
                    .withGoodsCategoryId(0)
                    .withSortingState(sortingState)
                    .withIgnoreStock(true)
                    .includePreorder()
                    .withFilter(getPropertyFilter(tempGoodsProperties))
                    .build()
            if (goodsItems.size > 0) {
                viewState.showProgressLoadNext()
            } else {
                viewState.showProgress()
            }
            canSendRequest = false
            GoodsItemSearchRequest(goodsItemSearchByIdsListener).get(builder)
        } else {
            AnalyticsImpl.logEvent(3, "LoadGoods", "ids = $ids" + ", count = 30, offset = ${goodsItems.size}, categoryId = 0, " + ", sorting = ${sortingState.sortingStateName}, ignoreStock = 1, preorder = 1")
            builder = GoodsItemSearch.newBuilder().forIds(ids)
                    .withCount(30)
                    .withOffset(goodsItems.size)
                    .withSortingState(sortingState)
                    .withFilter(getPropertyFilter(tempGoodsProperties))
                    .withIgnoreStock(true)
                    .includePreorder()
                    .withReturn(GoodsItemSearch.Return.newBuilder()
                            .withGoodsCategoryList(true)
                            .build())
                    .build()
            if (goodsItems.size > 0) {
                viewState.showProgressLoadNext()
            } else {
                viewState.showProgress()
            }
            canSendRequest = false

            GoodsItemSearchRequest(goodsItemSearchByIdsListener).get(builder)
        }
    }

    /**
     * Seeds the pending set only when it is empty, so an existing selection is not overwritten.
     * The filter button is shown only when goodsProperties has entries.
     */
    private fun refreshGoodsProperties() {
        if (tempGoodsProperties.isEmpty()) {
            tempGoodsProperties.addAll(goodsProperties)
        }
        if (goodsProperties.isEmpty()) {
            viewState.hideButtonFilter()
        } else {
            viewState.showButtonFilter()
        }
    }
}
