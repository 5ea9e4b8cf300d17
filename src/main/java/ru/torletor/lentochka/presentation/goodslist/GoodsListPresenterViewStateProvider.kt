/*
 * Supplies GoodsListPresenter's view state: each getViewState call returns a new
 * GoodsListView$$State instance.
 */
package ru.torletor.lentochka.presentation.goodslist

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `GoodsListPresenter$$ViewStateProvider`  : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `GoodsListView$$State`()
    }
}
