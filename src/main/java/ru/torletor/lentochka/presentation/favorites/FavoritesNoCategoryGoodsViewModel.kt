/*
 * Runs the favorites search and the favorite-toggle requests for the no-category screen, and
 * exposes a progress flag and the goods list as LiveData. loadFavorites raises the progress flag,
 * and the search callbacks post the returned goods. The toggle callback edits the app-wide shared
 * list and posts it. Every update goes through postValue, so callbacks can post from any thread.
 */
package ru.torletor.lentochka.presentation.favorites

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.FavoriteItemList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.api.requests.FavoritesCategorySearchRequest
import ru.torletor.lentochka.view.SortingState

/**
 * Each request is created per call with this object as its listener, so results come back through
 * the overrides below.
 */
class FavoritesNoCategoryGoodsViewModel : ViewModel(), FavoritesCategorySearchRequest.FavoriteCategorySearchListener, FavoriteItemModifyRequest.FavoriteItemModifyListener {

    private val isShowProgress: MutableLiveData<Boolean> = MutableLiveData()
    private val goodsItemList: MutableLiveData<ArrayList<GoodsItem>> = MutableLiveData()

    val isShowProgressLiveData: MutableLiveData<Boolean>
        get() = isShowProgress

    val goodsItemListLiveData: MutableLiveData<ArrayList<GoodsItem>>
        get() = goodsItemList

    fun loadFavorites(sortingState: SortingState) {
        // Raised before the request; the first search-completed overload and the error callback
        // lower it again.
        isShowProgress.postValue(true)
        val request: FavoritesCategorySearchRequest = FavoritesCategorySearchRequest(this)
        val searchTerms: Bundle = Bundle()
        searchTerms.putString("Deep", "")
        searchTerms.putString("Id", "")
        searchTerms.putString("ParentId", "")
        searchTerms.putString("GoodsItem", "true")
        searchTerms.putString("FavoriteItem", "true")
        request.search(searchTerms, true, sortingState, 0)
    }

    fun favoriteItemModify(item: GoodsItem) {
        val request: FavoriteItemModifyRequest = FavoriteItemModifyRequest(this)
        request.modify(item)
    }

    /**
     * A null result leaves the last posted list in place, though the spinner is still cleared.
     */
    override fun onFavoriteCategorySearchCompleted(goodsItemList: GoodsItemList?, isNewList: Boolean) {
        isShowProgress.postValue(false)
        goodsItemList?.let {
            this.goodsItemList.postValue(it.GoodsItemList)
        }
    }

    override fun onFavoriteCategorySearchCompleted(favoriteItemList: FavoriteItemList?) {
        favoriteItemList?.let {
            this.goodsItemList.postValue(it.GoodsItemList)
        }
    }

    /**
     * Only the spinner is cleared; the list stays as it was.
     */
    override fun onFavoriteCategorySearchError(error: String?) {
        isShowProgress.postValue(false)
    }

    /**
     * Removes the first good with that Id; the break is needed because going on iterating after
     * remove would throw ConcurrentModificationException. The shared list object itself is then
     * posted.
     */
    override fun onFavoriteItemModifyComplete(goodItemId: String) {
        for (si: GoodsItem in UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList) {
            if (si.Id == goodItemId) {
                UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.remove(si)
                break
            }
        }
        goodsItemList.postValue(UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList)
    }

}
