/*
 * Stands between the presenter and any attached RecipeBuyView by turning each call into a
 * ViewCommand and forwarding it. Each override builds its command, passes it to
 * mViewCommands.beforeApply so the command's strategy can queue it, calls the same method on each
 * view in mViews, and then calls afterApply. Only PrepareListViewCommand uses AddToEndStrategy and
 * is kept for replay. All other commands use SkipStrategy and are not stored, so those calls are
 * lost while no view is attached.
 */
package ru.torletor.lentochka.presentation.recipes

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.GoodsItem

/**
 * The class name follows Moxy's View$$State naming for the state class of RecipeBuyView.
 */
class `RecipeBuyView$$State` : MvpViewState<RecipeBuyView>(), RecipeBuyView {

    override fun prepareListView() {
        val command = PrepareListViewCommand()
        // beforeApply runs before the view check. Because of that, this AddToEnd command is queued
        // even when no view is attached, and Moxy applies it once a view attaches.
        mViewCommands.beforeApply(command)

        // With no attached view, both the loop and afterApply are skipped, so afterApply runs only
        // after at least one view has received the call.
        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.prepareListView()
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun showProgress(show: Boolean) {
        val command = ShowProgressCommand(show)
        mViewCommands.beforeApply(command)

        // A SkipStrategy command is neither queued nor delivered while mViews is empty. A progress
        // show or hide sent during that time never reaches a view that attaches afterwards.
        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.showProgress(show)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun showAlert(error: String) {
        val command = ShowAlertCommand(error)
        // The error text is held in the command and also passed directly to each view, so both
        // paths deliver the same value.
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.showAlert(error)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun notifyAdapter() {
        val command = NotifyAdapterCommand()
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.notifyAdapter()
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun refreshCart() {
        val command = RefreshCartCommand()
        mViewCommands.beforeApply(command)

        // Like every Skip method here, refreshCart reaches each view that is attached at this
        // moment exactly once.
        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.refreshCart()
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun refreshTotalPricePanel(cartList: CartList) {
        // The command keeps a reference to the given CartList rather than a copy, and views
        // receive that same object.
        val command = RefreshTotalPricePanelCommand(cartList)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.refreshTotalPricePanel(cartList)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun navigateToGoodItemsDetails(id: String, source: String) {
        val command = NavigateToGoodItemsDetailsCommand(id, source)
        mViewCommands.beforeApply(command)

        // The id and source are forwarded in the same order to every attached view.
        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.navigateToGoodItemsDetails(id, source)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun navigateToPreorder(item: GoodsItem) {
        val command = NavigateToPreorderCommand(item)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.navigateToPreorder(item)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun navigateToAlternativeGoods(item: GoodsItem) {
        val command = NavigateToAlternativeGoodsCommand(item)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.navigateToAlternativeGoods(item)
            }

            mViewCommands.afterApply(command)
        }
    }

    /**
     * The position is passed through unchanged with the item. Nothing here checks it against any
     * list range.
     */
    override fun navigateToCreateNotification(item: GoodsItem, position: Int) {
        val command = NavigateToCreateNotificationCommand(item, position)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.navigateToCreateNotification(item, position)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun showAreYou18Dialog(goodsItem: GoodsItem) {
        val command = ShowAreYou18DialogCommand(goodsItem)
        mViewCommands.beforeApply(command)

        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.showAreYou18Dialog(goodsItem)
            }

            mViewCommands.afterApply(command)
        }
    }

    override fun showAlcoholConditionsDialog(goodsItem: GoodsItem) {
        val command = ShowAlcoholConditionsDialogCommand(goodsItem)
        mViewCommands.beforeApply(command)

        // Views are attached only at this moment, so the dialog is not shown if the call arrives
        // while the screen is detached.
        if (mViews != null && !mViews.isEmpty()) {
            for (view in mViews) {
                view.showAlcoholConditionsDialog(goodsItem)
            }
            mViewCommands.afterApply(command)
        }
    }

    /**
     * The first constructor argument is the command's tag. The second is the strategy class that
     * mViewCommands consults in beforeApply and afterApply.
     */
    inner class ShowProgressCommand(val show: Boolean) :
        ViewCommand<RecipeBuyView>("showProgress", SkipStrategy::class.java) {
        /**
         * apply repeats the direct call, so a command applied later has the same effect as the
         * original call.
         */
        override fun apply(view: RecipeBuyView) = view.showProgress(show)
    }

    inner class ShowAlertCommand(val error: String) :
        ViewCommand<RecipeBuyView>("showAlert", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.showAlert(error)
    }

    /**
     * This is the only command built with AddToEndStrategy, matching the unannotated
     * prepareListView. mViewCommands keeps it and runs apply on views that attach later.
     */
    inner class PrepareListViewCommand :
        ViewCommand<RecipeBuyView>("prepareListView", AddToEndStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.prepareListView()
    }


    /**
     * The two strings are stored as given and passed on in the same order, id first and source
     * second.
     */
    inner class NavigateToGoodItemsDetailsCommand(val id: String, val source: String) :
        ViewCommand<RecipeBuyView>("navigateToGoodItemsDetails", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.navigateToGoodItemsDetails(id, source)
    }

    inner class NavigateToPreorderCommand(val item: GoodsItem) :
        ViewCommand<RecipeBuyView>("navigateToPreorder", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.navigateToPreorder(item)
    }

    inner class NavigateToAlternativeGoodsCommand(val item: GoodsItem) :
        ViewCommand<RecipeBuyView>("navigateToAlternativeGoods", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.navigateToAlternativeGoods(item)
    }

    /**
     * Both the item and its position are captured, so an applied command reproduces the exact
     * original arguments.
     */
    inner class NavigateToCreateNotificationCommand(val item: GoodsItem, val position: Int) :
        ViewCommand<RecipeBuyView>("navigateToCreateNotification", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.navigateToCreateNotification(item, position)
    }

    inner class RefreshCartCommand :
        ViewCommand<RecipeBuyView>("refreshCart", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.refreshCart()
    }

    /**
     * The CartList is captured by reference, so any change to that object after the call is
     * visible when apply runs.
     */
    inner class RefreshTotalPricePanelCommand(val cartList: CartList) :
        ViewCommand<RecipeBuyView>("refreshTotalPricePanel", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.refreshTotalPricePanel(cartList)

    }

    /**
     * This command has no payload, and its apply only repeats the notifyAdapter call on the given
     * view.
     */
    inner class NotifyAdapterCommand :
        ViewCommand<RecipeBuyView>("notifyAdapter", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.notifyAdapter()
    }


    /**
     * The command carries the GoodsItem that the presenter passed in. Under SkipStrategy it is
     * never stored, so the age prompt is not re-shown after the view reattaches.
     */
    inner class ShowAreYou18DialogCommand(val goodsItem: GoodsItem) :
        ViewCommand<RecipeBuyView>("showAreYou18Dialog", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.showAreYou18Dialog(goodsItem)
    }

    /**
     * Like ShowAreYou18DialogCommand, this command holds the GoodsItem for the dialog and is not
     * stored for replay.
     */
    inner class ShowAlcoholConditionsDialogCommand(val goodsItem: GoodsItem) :
        ViewCommand<RecipeBuyView>("showAlcoholConditionsDialog", SkipStrategy::class.java) {
        override fun apply(view: RecipeBuyView) = view.showAlcoholConditionsDialog(goodsItem)
    }
}
