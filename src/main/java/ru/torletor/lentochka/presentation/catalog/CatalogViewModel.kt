/*
 * Loads goods categories under a chosen parent and publishes them to the screen as one-shot
 * LiveData events. loadCategoryData clears cached state if the backend session has changed, turns
 * progress on and starts a search request. The listener turns the flat result into a tree up to
 * three levels deep by matching ParentId, then replaces goodsCategories and emits it. Progress is
 * turned off on both success and error.
 */
package ru.torletor.lentochka.presentation.catalog

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import ru.torletor.lentochka.FeatureRepository
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.GoodsCategoryList
import ru.torletor.lentochka.api.requests.GoodsCategorySearchRequest
import ru.torletor.lentochka.presentation.SingleLiveEvent
import ru.torletor.tools.ToolsModule

import timber.log.Timber

class CatalogViewModel(application: Application) : AndroidViewModel(application) {
    private val refreshedGoodsCategories = SingleLiveEvent<ArrayList<GoodsCategoryList.GoodsCategory>>()
    private val progress = SingleLiveEvent<Boolean>()

    var goodsCategories = ArrayList<GoodsCategoryList.GoodsCategory>()
    var expandPosition = -1
    var categoryId = 0
    /**
     * These session values are snapshots taken at construction; loadCategoryData compares them
     * with the live values to tell when the session has changed.
     */
    private var isAuthorized: Boolean = ToolsModule.provideBackendApi().isUserAuthorized
    private var backendApiAccessToken: String? = ToolsModule.provideBackendApi().accessToken

    private val categorySearchListener = object : GoodsCategorySearchRequest.GoodsCategorySearchListener {
        override fun onGoodsCategoryLoaded(goodsCategoryList: GoodsCategoryList) {
            // The top level holds the direct children of the requested categoryId, so an id of 0
            // selects items whose ParentId is "0".
            val catList = getSubcategories(categoryId, goodsCategoryList.GoodsCategoryList)
            for (category in catList) {
                var subCatList = getSubcategories(category.Id, goodsCategoryList.GoodsCategoryList)
                if (subCatList.isEmpty()) {
                    category.SubCategories = subCatList
                } else {
                    // When the flag is on and a category has children, a synthetic entry is put
                    // first, so children [A, B] become [All, A, B].
                    if (FeatureRepository.isAllGoodsEnabled) {
                        category.SubCategories = ArrayList(subCatList.size + 1)
                        category.SubCategories.add(createAllGoodsCategory(category))
                        category.SubCategories.addAll(subCatList)
                    } else {
                        category.SubCategories = subCatList
                    }
                }
                // Each second-level entry gets its own children from the same flat list. The
                // synthetic entry shares its parent's Id, so it receives the parent's second-level
                // children as its own.
                for (subCat in category.SubCategories) {
                    subCat.SubCategories = getSubcategories(subCat.Id, goodsCategoryList.GoodsCategoryList)
                    subCat.SubcategoriesCount = subCat.SubCategories.size
                }
            }

            // The list is refilled in place, so the value emitted below is the same object as
            // goodsCategories.
            goodsCategories.clear()
            goodsCategories.addAll(catList)
            progress.value = false
            refreshedGoodsCategories.value = goodsCategories
        }

        // On error no refresh is emitted, and goodsCategories keeps its previous contents.
        override fun onGoodsCategorySearchError(error: String?) {
            Timber.e(error)
            progress.value = false
        }
    }

    fun loadCategoryData(catId: Int) {
        this.categoryId = catId
        // Drop cached state when the user session has changed
        if (backendApiAccessToken != ToolsModule.provideBackendApi().accessToken || isAuthorized != ToolsModule.provideBackendApi().isUserAuthorized) {
            expandPosition = -1
            isAuthorized = ToolsModule.provideBackendApi().isUserAuthorized
            backendApiAccessToken = ToolsModule.provideBackendApi().accessToken
            goodsCategories.clear()
        }

        progress.value = true
        val categorySearchRequest =
                GoodsCategorySearchRequest(categorySearchListener, UtkonosApplication.getApp().applicationContext)
        // An id of 0 uses the parameterless search, and any other id is passed to the request.
        if (catId == 0) {
            categorySearchRequest.search()
        } else {
            categorySearchRequest.search(categoryId)
        }
    }

    fun showProgress(): LiveData<Boolean> = progress
    fun onDataRefresh(): LiveData<ArrayList<GoodsCategoryList.GoodsCategory>> = refreshedGoodsCategories


    private fun createAllGoodsCategory(parentCategory: GoodsCategoryList.GoodsCategory): GoodsCategoryList.GoodsCategory {
        val allGoodsCategory = GoodsCategoryList.GoodsCategory()
        allGoodsCategory.Name = getApplication<Application>().resources.getString(R.string.category_all_goods)
        // Because the Id is copied from the parent, opening this entry refers to the parent
        // category.
        allGoodsCategory.Id = parentCategory.Id
        allGoodsCategory.HasChildren = 1
        allGoodsCategory.HasGoods = 1
        allGoodsCategory.Level = 2
        return allGoodsCategory
    }

    private fun getSubcategories(
            categoryId: Int, sourceList: ArrayList<GoodsCategoryList.GoodsCategory>): ArrayList<GoodsCategoryList.GoodsCategory> {
        val catList = ArrayList<GoodsCategoryList.GoodsCategory>()
        for (category in sourceList) {
            // ParentId is a string, so the id is converted before comparing. For example, 5
            // matches only "5".
            if (category.ParentId == categoryId.toString()) {
                catList.add(category)
            }
        }
        return catList
    }
}
