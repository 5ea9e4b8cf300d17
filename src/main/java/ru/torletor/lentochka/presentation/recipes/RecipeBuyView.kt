/*
 * Defines the screen contract that a Moxy presenter uses to drive the recipe purchase list through
 * its view state. Every method except prepareListView is marked SkipStrategy. Those calls reach
 * only the views attached at that moment and are not replayed when a view reattaches, which fits
 * one-off refreshes, dialogs and navigation.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.GoodsItem

interface RecipeBuyView : MvpView {

    /**
     * This method has no strategy annotation. The state class registers it with AddToEndStrategy,
     * so list setup is replayed to every view that attaches later.
     */
    fun prepareListView()

    @StateStrategyType(SkipStrategy::class)
    fun showProgress(show: Boolean)

    @StateStrategyType(SkipStrategy::class)
    fun showAlert(error: String)

    @StateStrategyType(SkipStrategy::class)
    fun notifyAdapter()

    @StateStrategyType(SkipStrategy::class)
    fun refreshCart()

    @StateStrategyType(SkipStrategy::class)
    fun refreshTotalPricePanel(cartList: CartList)

    @StateStrategyType(SkipStrategy::class)
    fun navigateToGoodItemsDetails(id: String, source: String)

    @StateStrategyType(SkipStrategy::class)
    fun navigateToPreorder(item: GoodsItem)

    @StateStrategyType(SkipStrategy::class)
    fun navigateToAlternativeGoods(item: GoodsItem)

    @StateStrategyType(SkipStrategy::class)
    fun navigateToCreateNotification(item: GoodsItem, position: Int)

    @StateStrategyType(SkipStrategy::class)
    fun showAreYou18Dialog(goodsItem: GoodsItem)

    @StateStrategyType(SkipStrategy::class)
    fun showAlcoholConditionsDialog(goodsItem: GoodsItem)
}
