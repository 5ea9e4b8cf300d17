/*
 * Supplies Moxy with the view state object that records commands sent to the cart template details
 * view and replays them to it.
 */
package ru.torletor.lentochka.presentation.templates

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Returns a new CartTemplateDetailsView$$State on every call.
 */
class `CartTemplateDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `CartTemplateDetailsView$$State`()
    }
}
