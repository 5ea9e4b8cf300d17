/*
 * Moxy view state for CartTemplateDetailsView that forwards each call to every attached view. Each
 * method wraps its call in a command and passes it to the command queue's beforeApply. It returns
 * early if no view is attached; otherwise it calls every view directly and then calls afterApply.
 * All three commands use SkipStrategy, so none is kept for replay to views that attach later.
 */
package ru.torletor.lentochka.presentation.templates

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy

open class `CartTemplateDetailsView$$State` : MvpViewState<CartTemplateDetailsView>(),
    CartTemplateDetailsView {

    override fun showProgress() {
        val command = ShowProgressCommand()
        mViewCommands.beforeApply(command)

        // With no attached view, the call is dropped and afterApply is not reached.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        // Runs only after every attached view has received the call.
        mViewCommands.afterApply(command)
    }

    /**
     * Used only for bookkeeping in the queue; apply is what would run if the queue replayed the
     * command.
     */
    inner class ShowProgressCommand :
        ViewCommand<CartTemplateDetailsView>("showProgress", SkipStrategy::class.java) {

        override fun apply(view: CartTemplateDetailsView) {
            view.showProgress()
        }
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgress()
        }

        mViewCommands.afterApply(command)
    }

    inner class HideProgressCommand :
        ViewCommand<CartTemplateDetailsView>("hideProgress", SkipStrategy::class.java) {

        override fun apply(view: CartTemplateDetailsView) {
            view.hideProgress()
        }
    }

    override fun refreshDataSets() {
        val command = RefreshDataSetsCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.refreshDataSets()
        }

        mViewCommands.afterApply(command)
    }

    inner class RefreshDataSetsCommand :
        ViewCommand<CartTemplateDetailsView>("refreshDataSets", SkipStrategy::class.java) {

        override fun apply(view: CartTemplateDetailsView) {
            view.refreshDataSets()
        }
    }
}
