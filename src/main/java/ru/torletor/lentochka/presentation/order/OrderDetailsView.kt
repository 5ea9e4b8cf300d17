/*
 * Declares the Moxy view contract for the order details screen, covering progress, payment steps,
 * messages, cart results and dialogs.
 */
package ru.torletor.lentochka.presentation.order

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.SkipStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.Order

/**
 * SkipStrategy on the interface applies to every method, so a call made while no view is attached
 * is lost rather than replayed.
 */
@StateStrategyType(SkipStrategy::class)
interface OrderDetailsView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun refreshDataSets()
    fun showOnlinePayDialog(order: Order)
    fun startACSFormPayment(order: Order, acsUrl: String)
    fun showAlert(error: String)
    fun showInfo(message: String)
    fun orderCanceled(orderId: String)
    fun orderUpdated()
    /**
     * CartList is nullable in both cart results, so implementations must handle a missing cart.
     */
    fun cartFromOrderRepeatComplete(cartList: CartList?)
    fun cartFromOrderEditComplete(cartList: CartList?)
    fun orderNoteSaved()
    fun setPaymentStatus(paymentType: String, paymentStatus: String)
    fun shareOrder(subject: String, articleUrl: String, description: String)
    fun showAlcoholConditionsDialog()
    fun showAreYou18Dialog()
    fun showPayAgainButton(isVisible: Boolean)
    fun showNotEmptyCartMessage()
}
