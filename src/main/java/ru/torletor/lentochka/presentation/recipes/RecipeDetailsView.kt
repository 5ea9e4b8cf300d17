/*
 * Declares the calls the presenter can make on the recipe details screen; RecipeDetailsView$$State
 * implements each one by forwarding it to attached views.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ru.torletor.lentochka.api.body.RecipeList

/**
 * Applies SkipStrategy to every method, so no call is kept for a view that attaches later.
 */
@StateStrategyType(SkipStrategy::class)
interface RecipeDetailsView : MvpView {

    fun showProgress(show: Boolean)

    fun updateUI(recipe: RecipeList.Recipe)

    fun showAlert()

    fun navigateToGoods(goodsIds: String?)

    fun shareRecipe(subject: String, articleUrl: String, description: String)

}
