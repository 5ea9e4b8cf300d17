/*
 * Forwards each RecipeDetailsView call from the presenter to every attached view, first wrapping
 * it in a command object. Each method builds its command, hands it to mViewCommands.beforeApply,
 * returns early when no view is attached, then calls each view directly and ends with afterApply.
 * The command queue uses each command's strategy to decide what to keep for views that attach
 * later; every command here uses SkipStrategy, so nothing is kept and a call made while no view is
 * attached is not delivered later.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import ru.torletor.lentochka.api.body.RecipeList

class `RecipeDetailsView$$State` : MvpViewState<RecipeDetailsView>(), RecipeDetailsView {
    override fun showProgress(show: Boolean) {
        val command: ViewCommand<RecipeDetailsView> =
            ShowProgressCommand(show)
        // beforeApply runs before the attached-view check, so the queue sees the command even when
        // no view receives it.
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showProgress(show)
        }
        // Reached only after every attached view has received the call.
        mViewCommands.afterApply(command)
    }

    override fun updateUI(recipe: RecipeList.Recipe) {
        val command: ViewCommand<RecipeDetailsView> =
            UpdateUICommand(recipe)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.updateUI(recipe)
        }
        mViewCommands.afterApply(command)
    }

    override fun showAlert() {
        val command: ViewCommand<RecipeDetailsView> =
            ShowAlertCommand()
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.showAlert()
        }
        mViewCommands.afterApply(command)
    }

    /**
     * goodsIds may be null and is passed to the views unchanged.
     */
    override fun navigateToGoods(goodsIds: String?) {
        val command: ViewCommand<RecipeDetailsView> =
            NavigateToGoodsCommand(goodsIds)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.navigateToGoods(goodsIds)
        }
        mViewCommands.afterApply(command)
    }

    override fun shareRecipe(
        subject: String,
        articleUrl: String,
        description: String
    ) {
        val command: ViewCommand<RecipeDetailsView> =
            ShareRecipeCommand(subject, articleUrl, description)
        mViewCommands.beforeApply(command)
        if (mViews == null || mViews.isEmpty()) {
            return
        }
        for (view in mViews) {
            view.shareRecipe(subject, articleUrl, description)
        }
        mViewCommands.afterApply(command)
    }

    /**
     * Each command captures the call's arguments; apply replays them on one view, and the name
     * string identifies the method to the command queue.
     */
    inner class ShowProgressCommand internal constructor(val show: Boolean) :
        ViewCommand<RecipeDetailsView>("showProgress", SkipStrategy::class.java) {
        override fun apply(view: RecipeDetailsView) {
            view.showProgress(show)
        }

    }

    inner class UpdateUICommand internal constructor(val recipe: RecipeList.Recipe) :
        ViewCommand<RecipeDetailsView>("updateUI", SkipStrategy::class.java) {
        override fun apply(view: RecipeDetailsView) {
            view.updateUI(recipe)
        }
    }

    inner class ShowAlertCommand internal constructor() :
        ViewCommand<RecipeDetailsView>("showAlert", SkipStrategy::class.java) {
        override fun apply(view: RecipeDetailsView) {
            view.showAlert()
        }
    }

    inner class NavigateToGoodsCommand internal constructor(val goodsIds: String?) :
        ViewCommand<RecipeDetailsView>("navigateToGoods", SkipStrategy::class.java) {
        override fun apply(view: RecipeDetailsView) {
            view.navigateToGoods(goodsIds)
        }
    }

    inner class ShareRecipeCommand internal constructor(
        val subject: String,
        val articleUrl: String,
        val description: String
    ) :
        ViewCommand<RecipeDetailsView>("shareRecipe", SkipStrategy::class.java) {
        override fun apply(view: RecipeDetailsView) {
            view.shareRecipe(subject, articleUrl, description)
        }

    }

}
