/*
 * Loads the list of promo actions once, when the ViewModel is created, and publishes the result or
 * an error message as read-only LiveData. The loader request calls back into this class as its
 * listener. Each callback simply replaces the current value.
 */
package ru.torletor.lentochka.presentation.action

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.requests.PromoactionsLoaderRequest

class PromoActionsViewModel : ViewModel(), PromoactionsLoaderRequest.PromoactionsLoaderListener {

    private val promoActionList= MutableLiveData<ArrayList<PromoactionList.Promoaction>>()
    private val errorMessage= MutableLiveData<String?>()

    init {
        loadPromoActions()
    }

    fun getPromoActions() = promoActionList as LiveData<ArrayList<PromoactionList.Promoaction>>

    fun getErrorMessage() = errorMessage as LiveData<String?>

    private fun loadPromoActions() {
        val request = PromoactionsLoaderRequest(this)
        request.get()
    }

    override fun onPromoactionsLoaded(promoactionList: PromoactionList) {
        promoactionList?.let { this.promoActionList.value = it.PromoactionList }
    }

    /**
     * The value is set directly, which LiveData allows only on the main thread. A null error is
     * passed on to observers as it is.
     */
    override fun onPromoactionsLoaderError(error: String?) {
        this.errorMessage.value  = error
    }
}
