/*
 * Implements GoodsListView as a Moxy view state that sits between the presenter and any attached
 * views. Each interface method wraps its call and arguments in a matching inner ViewCommand and
 * registers it with mViewCommands. It then forwards the call to every attached view and
 * deregisters the command. Every command uses OneExecutionStateStrategy, so a call made while no
 * view is attached is kept and replayed once on the next attach, while a call delivered live is
 * not kept. The inner command classes hold the captured arguments for that replay.
 */
package ru.torletor.lentochka.presentation.goodslist

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy

/**
 * The presenter calls these methods rather than a view directly. mViews and mViewCommands come
 * from MvpViewState, which also replays queued commands to a view when it attaches.
 */
class `GoodsListView$$State` : MvpViewState<GoodsListView>(), GoodsListView {

    override fun refreshDataSets() {
        // Each call builds a new command object. Two calls made while detached are therefore
        // queued as two separate commands and replayed in call order.
        val command = RefreshDataSetsCommand()
        // Registration has to come before the empty-view check. Under OneExecutionStateStrategy,
        // beforeApply adds the command to the queue, and the early return below is what leaves it
        // there for later replay.
        mViewCommands.beforeApply(command)

        // With no view attached, the command stays queued. For example, refreshDataSets called
        // while the fragment is detached runs once as soon as a view attaches.
        if (mViews == null || mViews.isEmpty()) {
            return
        }

        // Every attached view receives the call directly. The command object is used only for
        // replay.
        for (view in mViews) {
            view.refreshDataSets()
        }

        // Under OneExecutionStateStrategy, afterApply removes the command again. A delivered call
        // is therefore not replayed when a view re-attaches, for instance after a configuration
        // change.
        mViewCommands.afterApply(command)
    }

    override fun showAlert(error: String) {
        // The error text is stored in the command so a replayed alert shows the same message. For
        // example, showAlert("timeout") while detached later calls view.showAlert("timeout")
        // exactly once.
        val command = ShowAlertCommand(error)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showAlert(error)
        }

        mViewCommands.afterApply(command)
    }

    /**
     * showProgress and hideProgress are separate one-shot commands. If both are issued while
     * detached, both are queued and replayed in that order, so the view ends with the progress
     * hidden.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.afterApply(command)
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

    /**
     * The load-next pair follows the same pattern as showProgress and hideProgress but is tracked
     * independently of them.
     */
    override fun showProgressLoadNext() {
        val command = ShowProgressLoadNextCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showProgressLoadNext()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideProgressLoadNext() {
        val command = HideProgressLoadNextCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideProgressLoadNext()
        }

        mViewCommands.afterApply(command)
    }

    override fun showButtonFilter() {
        val command = ShowButtonFilterCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showButtonFilter()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideButtonFilter() {
        val command = HideButtonFilterCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideButtonFilter()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The isEmpty flag is stored in the command, so a replay passes the value from this call, not
     * from any later one.
     */
    override fun refreshSubcategories(isEmpty: Boolean) {
        val command = RefreshSubcategoriesCommand(isEmpty)
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.refreshSubcategories(isEmpty)
        }

        mViewCommands.afterApply(command)
    }

    override fun refreshTopCategories() {
        val command = RefreshTopCategoriesCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.refreshTopCategories()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Collapse and expand are separate commands. When both are queued while detached, replay runs
     * them in call order, so the latest call decides the final panel state.
     */
    override fun collapseSubcategories() {
        val command = CollapseSubcategoriesCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.collapseSubcategories()
        }

        mViewCommands.afterApply(command)
    }

    override fun expandSubcategories() {
        val command = ExpandSubcategoriesCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.expandSubcategories()
        }

        mViewCommands.afterApply(command)
    }

    override fun showGoodsNoFound() {
        val command = ShowGoodsNoFoundCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.showGoodsNoFound()
        }

        mViewCommands.afterApply(command)
    }

    override fun hideGoodsNoFound() {
        val command = HideGoodsNoFoundCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.hideGoodsNoFound()
        }

        mViewCommands.afterApply(command)
    }

    override fun refreshCart() {
        val command = RefreshCartCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.refreshCart()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * Follows the same pattern as the other methods: queued while detached, delivered and dropped
     * while attached.
     */
    override fun checkAndUpdateListIfSortingChanged() {
        val command = CheckAndUpdateListIfSortingChangedCommand()
        mViewCommands.beforeApply(command)

        if (mViews == null || mViews.isEmpty()) {
            return
        }

        for (view in mViews) {
            view.checkAndUpdateListIfSortingChanged()
        }

        mViewCommands.afterApply(command)
    }

    /**
     * The first constructor argument is the command tag, equal to the method name. The strategy
     * class passed here is what mViewCommands consults when queuing and removing the command.
     */
    inner class RefreshDataSetsCommand : ViewCommand<GoodsListView>("refreshDataSets", OneExecutionStateStrategy::class.java) {

        /**
         * apply runs only when queued commands are replayed to an attaching view. Live calls
         * bypass it and call the view directly.
         */
        override fun apply(view: GoodsListView) {
            view.refreshDataSets()
        }
    }

    inner class ShowAlertCommand(val error: String) : ViewCommand<GoodsListView>("showAlert", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.showAlert(error)
        }
    }

    inner class ShowProgressCommand : ViewCommand<GoodsListView>("showProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.showProgress()
        }
    }

    inner class HideProgressCommand : ViewCommand<GoodsListView>("hideProgress", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.hideProgress()
        }
    }

    inner class ShowProgressLoadNextCommand : ViewCommand<GoodsListView>("showProgressLoadNext", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.showProgressLoadNext()
        }
    }

    inner class HideProgressLoadNextCommand : ViewCommand<GoodsListView>("hideProgressLoadNext", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.hideProgressLoadNext()
        }
    }

    inner class ShowButtonFilterCommand : ViewCommand<GoodsListView>("showButtonFilter", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.showButtonFilter()
        }
    }

    inner class HideButtonFilterCommand : ViewCommand<GoodsListView>("hideButtonFilter", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.hideButtonFilter()
        }
    }

    inner class RefreshSubcategoriesCommand(val isEmpty: Boolean) : ViewCommand<GoodsListView>("refreshSubcategories", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.refreshSubcategories(isEmpty)
        }
    }

    inner class RefreshTopCategoriesCommand : ViewCommand<GoodsListView>("refreshTopCategories", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.refreshTopCategories()
        }
    }

    inner class CollapseSubcategoriesCommand : ViewCommand<GoodsListView>("collapseSubcategories", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.collapseSubcategories()
        }
    }

    inner class ExpandSubcategoriesCommand : ViewCommand<GoodsListView>("expandSubcategories", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.expandSubcategories()
        }
    }

    inner class ShowGoodsNoFoundCommand : ViewCommand<GoodsListView>("showGoodsNoFound", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.showGoodsNoFound()
        }
    }

    inner class HideGoodsNoFoundCommand : ViewCommand<GoodsListView>("hideGoodsNoFound", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.hideGoodsNoFound()
        }
    }

    inner class RefreshCartCommand : ViewCommand<GoodsListView>("refreshCart", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.refreshCart()
        }
    }

    /**
     * Like the other argument-free commands, it carries only the tag and strategy, so a replay
     * simply repeats the call.
     */
    inner class CheckAndUpdateListIfSortingChangedCommand : ViewCommand<GoodsListView>("checkAndUpdateListIfSortingChanged", OneExecutionStateStrategy::class.java) {

        override fun apply(view: GoodsListView) {
            view.checkAndUpdateListIfSortingChanged()
        }
    }
}
