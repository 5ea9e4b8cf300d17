/*
 * Gives the presenter its view state, returning a new RecipeDetailsView$$State on each call to
 * getViewState.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `RecipeDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> {
        return `RecipeDetailsView$$State`()
    }
}
