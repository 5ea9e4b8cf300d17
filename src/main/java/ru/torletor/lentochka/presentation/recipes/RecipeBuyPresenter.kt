/*
 * Drives a screen that lists the goods needed for a recipe and lets the user buy them.
 * onViewCreated either loads the recipe by id first and turns its ingredients into a
 * comma-separated goods id list, or searches goods directly with the ids it was given. Goods
 * arrive in pages of up to 30 and are appended to goodsItems, after which the price totals are
 * recomputed over every loaded item and the adapter is notified. Card actions add to cart, toggle
 * favorites, page further or route to other screens. After a cart change, the full cart refresh
 * waits 3 seconds on a Timer and main-looper Handler while any card's cart button is expanded, and
 * onDestroy cancels both.
 */
package ru.torletor.lentochka.presentation.recipes

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.arellomobile.mvp.InjectViewState
import com.arellomobile.mvp.MvpPresenter
import java.util.Timer
import java.util.TimerTask
import ru.torletor.lentochka.adapter.RVGoodsAdapter.GoodsMiniCardListener
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.body.RecipeIngredientMarkingList
import ru.torletor.lentochka.api.body.RecipeList
import ru.torletor.lentochka.api.body.RecipeList.Recipe
import ru.torletor.lentochka.api.body.request.GoodsItemSearch
import ru.torletor.lentochka.api.requests.CartItemModifyRequest
import ru.torletor.lentochka.api.requests.CartItemModifyRequest.CartItemModifyListener
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest
import ru.torletor.lentochka.api.requests.GoodsItemSearchRequest.GoodsItemSearchListener
import ru.torletor.lentochka.api.requests.RecipeRequest
import ru.torletor.lentochka.api.requests.RecipeRequest.RecipeListener
import timber.log.Timber

@InjectViewState
class RecipeBuyPresenter(var goodsIds: String?, var recipeId: String?, var recipeName: String?
) : MvpPresenter<RecipeBuyView>() {
    private val TAG = "RecipeBuyPresenter"
    /**
     * Total reported by the latest goods response, and paging stops once goodsItems reaches it.
     */
    var totalItemCount = 0
    /**
     * Holds every loaded page, and its size is the offset of the next request.
     */
    var goodsItems = ArrayList<GoodsItem>()
    var recipeIngredientMarkingList = ArrayList<RecipeIngredientMarkingList>()
    var recipe: Recipe? = null
    /**
     * Sum of the current prices of all loaded goods.
     */
    var recipePrice = 0.0
    // Falls back to the current price when there is no higher old price
    var recipeOldPrice = 0.0
        get() = if (field > 0 && field > recipePrice) field else recipePrice
    /**
     * Sum of the per-item discount values of all loaded goods.
     */
    var recipeDiscount = 0.0
    /**
     * One-shot timer for the deferred cart refresh, replaced on each cart change.
     */
    private var refreshCartTimer: Timer? = null
    /**
     * Tied to the main looper so that refreshCart runs on the UI thread, because a TimerTask runs
     * on the timer's own thread.
     */
    private val refreshCartHandlerShortPeriod = Handler(Looper.getMainLooper())

    fun onViewCreated() {
        getViewState().prepareListView()
        // With a recipe id the goods ids come from the loaded recipe; otherwise the goodsIds
        // passed in are used as they are.
        if (recipeId != null) {
            loadRecipe()
        } else {
            loadRecipeGoods()
        }
    }

    private fun loadRecipe() {
        viewState.showProgress(true)
        // The result arrives in recipeListener.
        RecipeRequest(recipeListener).search(recipeId, 0, true, true, true, 10, 0)
    }

    val recipeListener: RecipeListener = object : RecipeListener {
        override fun onRecipeLoaded(recipeList: RecipeList) {
            viewState.showProgress(false)
            val list = recipeList.RecipeList
            // A null or empty recipe list shows the same alert as a load error.
            if (list == null || list.size == 0) {
                viewState.showProgress(false)
                viewState.showAlert("Рецепт не найден")
            } else {
                // Only the first recipe returned is used.
                recipe = list[0]
                recipeName = recipe?.Name
                recipeIngredientMarkingList.clear()
                recipeIngredientMarkingList.addAll(recipeList.RecipeIngredientMarkingList)
                // For example, ingredients with GoodsItemId 5 and 7 give "5, 7".
                goodsIds = getGoodsIds(recipeIngredientMarkingList)
                loadRecipeGoods()
            }
        }

        override fun onRecipeLoadError(error: String?) {
            viewState.showProgress(false)
            viewState.showAlert("Рецепт не найден")
        }
    }

    /**
     * Joins the ids with ", ", putting the separator only before the second and later ids, and an
     * empty list gives an empty string.
     */
    fun getGoodsIds(recipeIngredientMarkingList: ArrayList<RecipeIngredientMarkingList>): String {
        var ids = ""
        for (tempItem in recipeIngredientMarkingList) {
            if (!TextUtils.isEmpty(ids)) {
                ids = "$ids, "
            }
            ids = ids + tempItem.GoodsItemId
        }
        return ids
    }

    private fun loadRecipeGoods() {
        viewState.showProgress(true)
        // Asks for up to 30 items starting at goodsItems.size, so the first call uses offset 0 and
        // the call after 30 loaded items uses offset 30; stock is ignored and preorder items are
        // included.
        val request = GoodsItemSearch.newBuilder().forIds(goodsIds).withCount(30).withOffset(goodsItems.size).withReturn(GoodsItemSearch.Return.newBuilder().build()).withGoodsCategoryId(0).withIgnoreStock(true).includePreorder().build()
        GoodsItemSearchRequest(goodsItemSearchListener).get(request)
    }

    private var goodsItemSearchListener: GoodsItemSearchListener = object : GoodsItemSearchListener {
        override fun onGoodsItemLoaded(goodsItemList: GoodsItemList?, request_id: Int) {
            viewState.showProgress(false)
            // A null response counts as a total of 0, which stops further paging.
            totalItemCount = goodsItemList?.TotalCount ?:0
            val list = goodsItemList?.GoodsItemList ?: ArrayList()
            goodsItems.addAll(list)
            // Totals are recomputed over all pages loaded so far, not only the new one.
            recipePrice = calculateRecipePrice(goodsItems)
            // For example, items (price 100, no old price) and (price 50, old price 80) store 180.
            recipeOldPrice = calculateRecipeOldPrice(goodsItems)
            recipeDiscount = calculateRecipeDiscount(goodsItems)
            viewState.notifyAdapter()
        }

        override fun onGoodsItemSearchError(error: String?) {
            // An IllegalStateException raised while showing the error is only logged.
            try {
                viewState.showProgress(false)
                viewState.showAlert(error ?: "Unknown error")
            } catch (e: IllegalStateException) {
                Timber.e(e)
            }
        }
    }

    private fun calculateRecipePrice(goodsItems: ArrayList<GoodsItem>): Double {
        var price = 0.0
        for (tempItem in goodsItems) {
            price += tempItem.price
        }
        return price
    }

    private fun calculateRecipeDiscount(goodsItems: ArrayList<GoodsItem>): Double {
        var discount = 0.0
        for (tempItem in goodsItems) {
            discount += tempItem.discount
        }
        return discount
    }

    private fun calculateRecipeOldPrice(goodsItems: ArrayList<GoodsItem>): Double {
        var oldPrice = 0.0
        for (tempItem in goodsItems) {
            // Taking the larger value per item lets goods without an old price add their current
            // price, so this sum is never below the price sum.
            oldPrice += Math.max(tempItem.oldPrice, tempItem.price)
        }
        return oldPrice
    }

    var goodsMiniCardListener: GoodsMiniCardListener = object : GoodsMiniCardListener {
        override fun onGoodClick(item: Any?, source: String) {
            // The non-null assertion throws if the card passes null.
            val item = item as GoodsItem?
            viewState.navigateToGoodItemsDetails(item!!.Id, source)
        }

        override fun onDeleteFromList(item: Any?) {}
        override fun onAddToCart(item: GoodsItem) {
            // The server's answer is handled by goodsItemModifyListener.
            CartItemModifyRequest(goodsItemModifyListener).modify(item)
        }

        override fun onFavoriteClick(item: GoodsItem?) {
            // No listener is given, so the presenter gets no result.
            FavoriteItemModifyRequest(null).modify(item)
        }

        override fun onLoadNextGoods() {
            // For example, with 30 of 45 loaded the next page is requested, and with 45 of 45
            // nothing happens.
            if (goodsItems.size < totalItemCount!!) {
                loadRecipeGoods()
            }
        }

        override fun onGoodLongClick(item: GoodsItem?) {}
        override fun onAdulthoodUnconfirmed(goodsItem: GoodsItem, source: String) {
            viewState!!.showAreYou18Dialog(goodsItem)
        }

        override fun onAlcoholConditions(goodsItem: GoodsItem, source: String) {
            viewState!!.showAlcoholConditionsDialog(goodsItem)
        }

        override fun onPreorderButtonClick(item: GoodsItem, position: Int) {
            // Preorder comes first, then alternatives when any ids exist, and otherwise the
            // availability notification screen.
            if (item.isPreorder) {
                viewState.navigateToPreorder(item)
            } else if (item.AlternativesGoodsIds.isNotEmpty()) {
                viewState.navigateToAlternativeGoods(item)
            } else {
                viewState.navigateToCreateNotification(item, position)
            }
        }

        override fun onPersonalDiscountClick(item: GoodsItem?, source: String?) {}
    }

    private val goodsItemModifyListener: CartItemModifyListener = object : CartItemModifyListener {
        override fun onCartItemModified(cartList: CartList) {
            // The total price panel updates at once, and only the full cart refresh may be
            // delayed.
            viewState.refreshTotalPricePanel(cartList)
            if (existExpandedButtons()) {
                startRefreshCartTimer()
            } else {
                viewState.refreshCart()
            }
        }

        // Modify errors are ignored.
        override fun onCartItemModifyError(error: String?) {}
    }

    fun existExpandedButtons(): Boolean {
        return goodsItems.any { goodsItem -> goodsItem.isCartButtonExpanded }
    }

    private fun startRefreshCartTimer() {
        // Cancelling the pending timer restarts the 3 second wait, so several quick changes lead
        // to a single refresh.
        if (refreshCartTimer != null) {
            refreshCartTimer!!.cancel()
            refreshCartTimer!!.purge()
            refreshCartTimer = null
        }
        refreshCartTimer = Timer()

        class UpdateTimeTask : TimerTask() {
            override fun run() {
                // Moves the refresh onto the main thread with no extra delay.
                refreshCartHandlerShortPeriod.postDelayed(refreshCartTask, 0)
            }
        }
        // Fires once after 3000 ms.
        refreshCartTimer!!.schedule(UpdateTimeTask(), 3000)
    }

    private val refreshCartTask: Runnable = object : Runnable {
        override fun run() {
            viewState.refreshCart()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer and removing any posted task keeps refreshCart from reaching the view
        // after destroy.
        refreshCartTimer?.cancel()
        refreshCartTimer = null
        refreshCartHandlerShortPeriod.removeCallbacks(refreshCartTask)
    }
}
