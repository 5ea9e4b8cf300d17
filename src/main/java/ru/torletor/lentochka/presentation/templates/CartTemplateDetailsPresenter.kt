/*
 * Loads the goods of one cart template and fills a shared list. getTemplateGoods shows progress
 * and starts a search request with the template id. The listener then replaces the list contents,
 * hides progress and asks the view to refresh. On error it only hides progress, so the old list
 * stays as it was.
 */
package ru.torletor.lentochka.presentation.templates

import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import ru.torletor.lentochka.api.body.CartTemplate
import ru.torletor.lentochka.api.body.CartTemplateList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.requests.CartTemplateSearchRequest

@InjectViewState
class CartTemplateDetailsPresenter(
    var cartTemplate: CartTemplate? = null
) : MvpPresenter<CartTemplateDetailsView>() {

    /**
     * Filled in place rather than replaced, so any holder of this reference sees new contents
     * after a refresh.
     */
    val goodsItems: ArrayList<GoodsItem> = ArrayList()

    private val cartTemplatesGetListener: CartTemplateSearchRequest.CartTemplateSearchListener =
        object : CartTemplateSearchRequest.CartTemplateSearchListener {
            override fun onCartTemplateSearchComplete(cartTemplateList: CartTemplateList?) {
                goodsItems.clear()
                // If the result or its list is null, the list is cleared and left empty.
                goodsItems.addAll(cartTemplateList?.GoodsItemList ?: arrayListOf())
                viewState.hideProgress()
                viewState.refreshDataSets()
            }

            override fun onCartTemplateSearchError(error: String?) {
                viewState.hideProgress()
            }
        }

    fun getTemplateGoods() {
        viewState.showProgress()
        val cartRequest = CartTemplateSearchRequest(cartTemplatesGetListener)
        // If cartTemplate is null, the request receives a null id.
        cartRequest.get(cartTemplate?.Id)
    }
}
