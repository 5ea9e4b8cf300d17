/*
 * Gives Moxy the view state for RecipeBuyPresenter, creating a new RecipeBuyView$$State on every
 * call.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `RecipeBuyPresenter$$ViewStateProvider` : ViewStateProvider() {

    override fun getViewState(): MvpViewState<out MvpView> {
        return `RecipeBuyView$$State`()
    }
}
