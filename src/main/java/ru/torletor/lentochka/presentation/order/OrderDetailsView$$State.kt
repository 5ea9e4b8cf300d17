/*
 * Implements OrderDetailsView as a Moxy view state that stands between the presenter and the
 * attached views. Each interface method wraps its arguments in a matching inner command and hands
 * it to the inherited queue mViewCommands through beforeApply. It then calls the same method on
 * every view in mViews, and calls afterApply only when at least one view was present. All commands
 * use SkipStrategy, so none is kept in the queue: a call made while no view is attached is dropped
 * and is not replayed when a view attaches later.
 */
package ru.torletor.lentochka.presentation.order

import com.arellomobile.mvp.viewstate.MvpViewState
import com.arellomobile.mvp.viewstate.ViewCommand
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.Order

// Moxy finds the view state by the name "OrderDetailsView$$State"
open class `OrderDetailsView$$State` : MvpViewState<OrderDetailsView>(), OrderDetailsView {
    /**
     * The progress calls are dropped when no view is attached, so a view that attaches between
     * showProgress and hideProgress gets neither call.
     */
    override fun showProgress() {
        val command = ShowProgressCommand()
        // Under SkipStrategy beforeApply leaves the queue unchanged; it runs before the views so
        // the strategy sees every command, including ones that no view receives.
        mViewCommands!!.beforeApply(command)
        // isNullOrEmpty covers both a missing and an empty set of views, and in either case the
        // call ends here.
        if (!mViews.isNullOrEmpty()) {
            // Each view is called directly with the same arguments rather than through
            // command.apply.
            for (view in mViews) {
                view.showProgress()
            }
            // afterApply runs only once the command has reached at least one view.
            mViewCommands!!.afterApply(command)
        }
    }

    override fun hideProgress() {
        val command = HideProgressCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.hideProgress()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun refreshDataSets() {
        val command = RefreshDataSetsCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.refreshDataSets()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * The same order is also held in the command's order property, so apply would open the dialog
     * for that same order.
     */
    override fun showOnlinePayDialog(order: Order) {
        val command = ShowOnlinePayDialogCommand(order)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showOnlinePayDialog(order)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * acsUrl goes unchanged to every view together with its order.
     */
    override fun startACSFormPayment(order: Order, acsUrl: String) {
        val command = StartACSFormPaymentCommand(order, acsUrl)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.startACSFormPayment(order, acsUrl)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun showAlert(error: String) {
        val command = ShowAlertCommand(error)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showAlert(error)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun showInfo(message: String) {
        val command = ShowInfoCommand(message)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showInfo(message)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * orderId is forwarded as given; a view that is not attached at this moment does not learn of
     * the cancellation from this call.
     */
    override fun orderCanceled(orderId: String) {
        val command = OrderCanceledCommand(orderId)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.orderCanceled(orderId)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun orderUpdated() {
        val command = OrderUpdatedCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.orderUpdated()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * cartList may be null; it is forwarded unchanged, so each view decides what a missing cart
     * means.
     */
    override fun cartFromOrderRepeatComplete(cartList: CartList?) {
        val command = CartFromOrderRepeatCompleteCommand(cartList)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.cartFromOrderRepeatComplete(cartList)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * The same null rule applies here as for the repeat-order result.
     */
    override fun cartFromOrderEditComplete(cartList: CartList?) {
        val command = CartFromOrderEditCompleteCommand(cartList)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.cartFromOrderEditComplete(cartList)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun orderNoteSaved() {
        val command = OrderNoteSavedCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.orderNoteSaved()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * paymentType and paymentStatus keep their order in both the command and the view call;
     * swapping them would still compile because both are String.
     */
    override fun setPaymentStatus(paymentType: String, paymentStatus: String) {
        val command = SetPaymentStatusCommand(paymentType, paymentStatus)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.setPaymentStatus(paymentType, paymentStatus)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * All three parameters are Strings, so only their positions tell subject, URL and description
     * apart.
     */
    override fun shareOrder(subject: String, articleUrl: String, description: String) {
        val command = ShareOrderCommand(subject, articleUrl, description)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.shareOrder(subject, articleUrl, description)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun showAlcoholConditionsDialog() {
        val command = ShowAlcoholConditionsDialogCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showAlcoholConditionsDialog()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun showAreYou18Dialog() {
        val command = ShowAreYou18DialogCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showAreYou18Dialog()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * A single Boolean covers both showing and hiding the button.
     */
    override fun showPayAgainButton(isVisible: Boolean) {
        val command = ShowPayAgainButtonCommand(isVisible)
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showPayAgainButton(isVisible)
            }
            mViewCommands!!.afterApply(command)
        }
    }

    override fun showNotEmptyCartMessage() {
        val command = ShowNotEmptyCartMessageCommand()
        mViewCommands!!.beforeApply(command)
        if (!mViews.isNullOrEmpty()) {
            for (view in mViews) {
                view.showNotEmptyCartMessage()
            }
            mViewCommands!!.afterApply(command)
        }
    }

    /**
     * The tag passed to ViewCommand equals the view method's name; Moxy uses it to identify the
     * command inside the queue.
     */
    inner class ShowProgressCommand :
        ViewCommand<OrderDetailsView>("showProgress", SkipStrategy::class.java) {
        /**
         * apply repeats the forwarding method's view call; the queue runs it when it replays a
         * stored command to a view.
         */
        override fun apply(view: OrderDetailsView) {
            view.showProgress()
        }
    }

    /**
     * Declared inner, so each command holds a reference to the view state that created it.
     */
    inner class HideProgressCommand :
        ViewCommand<OrderDetailsView>("hideProgress", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.hideProgress()
        }
    }

    inner class RefreshDataSetsCommand :
        ViewCommand<OrderDetailsView>("refreshDataSets", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.refreshDataSets()
        }
    }

    /**
     * Arguments are kept as properties so apply can repeat the call with the same values.
     */
    inner class ShowOnlinePayDialogCommand(val order: Order) :
        ViewCommand<OrderDetailsView>("showOnlinePayDialog", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showOnlinePayDialog(order)
        }
    }

    inner class StartACSFormPaymentCommand(val order: Order, val acsUrl: String) :
        ViewCommand<OrderDetailsView>("startACSFormPayment", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.startACSFormPayment(order, acsUrl)
        }
    }

    inner class ShowAlertCommand(val error: String) :
        ViewCommand<OrderDetailsView>("showAlert", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showAlert(error)
        }
    }

    inner class ShowInfoCommand(val message: String) :
        ViewCommand<OrderDetailsView>("showInfo", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showInfo(message)
        }
    }

    inner class OrderCanceledCommand(val orderId: String) :
        ViewCommand<OrderDetailsView>("orderCanceled", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.orderCanceled(orderId)
        }
    }

    inner class OrderUpdatedCommand :
        ViewCommand<OrderDetailsView>("orderUpdated", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.orderUpdated()
        }
    }

    /**
     * Nullable to match the view method's parameter.
     */
    inner class CartFromOrderRepeatCompleteCommand(val cartList: CartList?) :
        ViewCommand<OrderDetailsView>("cartFromOrderRepeatComplete", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.cartFromOrderRepeatComplete(cartList)
        }
    }

    inner class CartFromOrderEditCompleteCommand(val cartList: CartList?) :
        ViewCommand<OrderDetailsView>("cartFromOrderEditComplete", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.cartFromOrderEditComplete(cartList)
        }
    }

    inner class OrderNoteSavedCommand :
        ViewCommand<OrderDetailsView>("orderNoteSaved", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.orderNoteSaved()
        }
    }

    inner class SetPaymentStatusCommand(val paymentType: String, val paymentStatus: String) :
        ViewCommand<OrderDetailsView>("setPaymentStatus", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.setPaymentStatus(paymentType, paymentStatus)
        }
    }

    /**
     * Property order mirrors the shareOrder parameters, and apply passes them back in that same
     * order.
     */
    inner class ShareOrderCommand(
        val subject: String,
        val articleUrl: String,
        val description: String
    ) :
        ViewCommand<OrderDetailsView>("shareOrder", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.shareOrder(subject, articleUrl, description)
        }
    }

    inner class ShowAlcoholConditionsDialogCommand :
        ViewCommand<OrderDetailsView>("showAlcoholConditionsDialog", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showAlcoholConditionsDialog()
        }
    }

    inner class ShowAreYou18DialogCommand :
        ViewCommand<OrderDetailsView>("showAreYou18Dialog", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showAreYou18Dialog()
        }
    }

    inner class ShowPayAgainButtonCommand(val isVisible: Boolean) :
        ViewCommand<OrderDetailsView>("showPayAgainButton", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showPayAgainButton(isVisible)
        }
    }

    /**
     * Like every command here it uses SkipStrategy, matching the strategy declared on
     * OrderDetailsView.
     */
    inner class ShowNotEmptyCartMessageCommand :
        ViewCommand<OrderDetailsView>("showNotEmptyCartMessage", SkipStrategy::class.java) {
        override fun apply(view: OrderDetailsView) {
            view.showNotEmptyCartMessage()
        }
    }
}
