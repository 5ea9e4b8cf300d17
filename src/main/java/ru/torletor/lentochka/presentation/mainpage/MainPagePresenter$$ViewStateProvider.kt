/*
 * Supplies Moxy with the view state object that records and replays commands for the main page
 * view.
 */
package ru.torletor.lentochka.presentation.mainpage

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

/**
 * Returns a new MainPageView$$State on every call.
 */
class `MainPagePresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `MainPageView$$State`()
    }
}
