/*
 * Gives the MVP framework a new OrderDetailsView$$State each time it requests this presenter's
 * view state.
 */
package ru.torletor.lentochka.presentation.order

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.ViewStateProvider
import com.arellomobile.mvp.viewstate.MvpViewState

class `OrderDetailsPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<out MvpView> =
            `OrderDetailsView$$State`()
}
