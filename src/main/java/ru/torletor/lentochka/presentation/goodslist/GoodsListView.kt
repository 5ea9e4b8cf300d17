/*
 * Declares the commands a goods-list screen accepts from its presenter: list refresh, alerts, two
 * progress indicators, the filter button, the subcategory panel, the empty-result message and the
 * cart. The class-level OneExecutionStateStrategy applies to every method.
 */
package ru.torletor.lentochka.presentation.goodslist

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(OneExecutionStateStrategy::class)
interface GoodsListView : MvpView {

    fun refreshDataSets()

    fun showAlert(error: String)

    fun showProgress()

    fun hideProgress()

    fun showProgressLoadNext()

    fun hideProgressLoadNext()

    fun showButtonFilter()

    fun hideButtonFilter()

    fun refreshSubcategories(isEmpty: Boolean)

    fun refreshTopCategories()

    fun collapseSubcategories()

    fun expandSubcategories()

    fun showGoodsNoFound()

    fun hideGoodsNoFound()

    fun refreshCart()

    fun checkAndUpdateListIfSortingChanged()
}
