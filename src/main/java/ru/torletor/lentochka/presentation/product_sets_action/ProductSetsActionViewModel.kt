/*
 * Loads one promotion's header and its product sets for the given action id, exposes them as
 * LiveData, and adds a whole set to the cart. getPromoAction starts the header request, and
 * onPromoActionHeaderDetailComplete publishes the header and builds the set list by joining
 * SetList with the set-to-product map and the goods items. addSetToCart starts the cart request,
 * and its callback copies cart quantities into that set's products and re-posts the list so
 * observers redraw. showProgress is raised when a request starts and cleared in the callbacks,
 * except on the early error return.
 */
package ru.torletor.lentochka.presentation.product_sets_action

import android.text.Html
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.ProductSet
import ru.torletor.lentochka.api.body.ProductToSetMap
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.body.PromoactionList.Promoaction
import ru.torletor.lentochka.api.requests.AddSetToCartRequest
import ru.torletor.lentochka.api.requests.PromoActionHeaderDetailRequest
import ru.torletor.lentochka.presentation.SingleLiveEvent
import timber.log.Timber

class ProductSetsActionViewModel(private val actionId: String) : ViewModel(), PromoActionHeaderDetailRequest.PromoActionHeaderDetailListener, AddSetToCartRequest.AddSetToCartListener {

    private val promoAction: MutableLiveData<Promoaction> =
        MutableLiveData<Promoaction>()

    private val productSetsList: MutableLiveData<ArrayList<ProductSet>> =
        MutableLiveData<ArrayList<ProductSet>>()

    /**
     * Replaced on each header completion and read by getProductsListBySetId together with
     * actionProductsList, so lookups before the first completion return empty lists.
     */
    var productToSetMapList = arrayListOf<ProductToSetMap>()

    var actionProductsList = arrayListOf<GoodsItem>()

    private val showProgress: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    private val errorOccurred: MutableLiveData<Boolean> =
        MutableLiveData<Boolean>()

    private val addingSetToCartSuccess = SingleLiveEvent<Boolean>()

    /**
     * Every call starts a new request even when a header is already held; the spinner is shown
     * only when nothing has been loaded yet.
     */
    fun getPromoAction(): LiveData<Promoaction> = promoAction.also {
        if (promoAction.value == null) showProgress.value = true
        loadPromoAction()
    }

    fun getSetsList() = productSetsList

    fun getProgress(): LiveData<Boolean> = showProgress

    fun getErrorOccurrence(): LiveData<Boolean> = errorOccurred

    fun getAddingSetToCartSuccess(): LiveData<Boolean> = addingSetToCartSuccess

    private fun loadPromoAction(){
        PromoActionHeaderDetailRequest(this).get(actionId)
    }

    /**
     * Only logs and hides progress; errorOccurred is not changed here.
     */
    override fun onPromoActionHeaderDetailError(error: String?) {
        Timber.e(error)
        showProgress.value = false
    }

    override fun onPromoActionHeaderDetailComplete(promoactionList: PromoactionList?) {
        // This placeholder keeps its constructor state unless the first entry of a non-empty list
        // is copied in, which sets isEmpty to false, so a null or empty response is treated as an
        // error below.
        var promoAction = Promoaction(true, actionId)

       promoactionList?.let { list ->
           list.PromoactionList?.let { it ->
               if (it.isNotEmpty()) {
                   promoAction.apply {
                       BannerImage = promoactionList.PromoactionList!![0].BannerImage
                       // The description arrives as HTML and is stored as plain text.
                       Description = Html.fromHtml(promoactionList.PromoactionList!![0].Description).toString()
                       Finish = promoactionList.PromoactionList!![0].Finish
                       Start = promoactionList.PromoactionList!![0].Start
                       Id = promoactionList.PromoactionList!![0].Id
                       Image = promoactionList.PromoactionList!![0].Image
                       Name = promoactionList.PromoactionList!![0].Name
                       Position = promoactionList.PromoactionList!![0].Position
                       GoodsCount = promoactionList.PromoactionList!![0].GoodsCount
                       Rules = promoactionList.PromoactionList!![0].Rules
                       isEmpty = false
                   }
               }
           }
       }

        // Returns before the set list or the progress flag is touched.
        if (promoAction.isEmpty) {
            errorOccurred.value = true
            return
        } else {
            errorOccurred.value = false
            // Only the first successful header is published; later completions still rebuild the
            // sets.
            if (this.promoAction.value == null) {
                this.promoAction.value = promoAction
            }
        }

        val list = arrayListOf<ProductSet>()

        promoactionList?.let {
            list.addAll(it.SetList)
            productToSetMapList = it.SetGoodsList
            actionProductsList = it.SetGoodsItemList

            // Each set gets its own ArrayList of matching products, so in-cart counts written
            // later stay within that set.
            list.forEach { set ->
                set.products = ArrayList(getProductsListBySetId(set.id))
            }
            productSetsList.value = list
        }

        showProgress.value = false
    }

    /**
     * Example: with map entries (s1,p1), (s1,p2), (s2,p1) and goods p1, p2, p3, set s1 yields [p1,
     * p2] in actionProductsList order. A null set id yields an empty list.
     */
    fun getProductsListBySetId(setId: String?) = setId?.let { id ->
        val productIds = productToSetMapList.asSequence().
            filter { it.setId == id }.
            map { it.productId }.
            toSet()

        actionProductsList.asSequence().
            filter { item -> item.Id in productIds }.
            toList() }
      ?: emptyList()

    fun addSetToCart(setId: String) {
        showProgress.value = true
        AddSetToCartRequest(this).get(setId)
    }

    override fun onAddSetToCartComplete(cartList: CartList, setId: String) {
        addingSetToCartSuccess.value = true
        // Cart items are indexed by goods id, and a repeated id keeps the last item. Only products
        // found in the cart get a new InCartCount; the others keep theirs.
        val mapIdItem = cartList.CartItemList?.associateBy { it.GoodsItemId }
        if (mapIdItem != null) {
            productSetsList.value?.firstOrNull { it.id == setId }?.let {
                it.products?.onEach { item ->
                    mapIdItem[item.id]?.let { cartItem ->
                        item.InCartCount = cartItem.Quantity
                    }
                }
            }
        }

        // The products were changed in place, so assigning the same list again is what makes
        // observers fire.
        productSetsList.value = productSetsList.value
        showProgress.value = false

        // Refreshes the app-wide cart after the set was added.
        UtkonosApplication.getApp().cartUtils.refreshCart()
    }

    /**
     * A failure is delivered as a false one-off event.
     */
    override fun onAddSetToCartError(error: String) {
        addingSetToCartSuccess.value = false
        showProgress.value = false
    }


}
