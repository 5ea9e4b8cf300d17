/*
 * Holds the fragment's delivery intervals and derives its two lists: distinct date titles in order
 * of first appearance, and the intervals for one date.
 */
package ru.torletor.lentochka.presentation.deliveryTime

import androidx.lifecycle.MutableLiveData
import ru.torletor.for_customers.online_store.base.BaseViewModel
import ru.torletor.lentochka.api.body.DeliveryInterval

class DeliveryTimeViewModel : BaseViewModel<DeliveryTimeFlow>() {

    val intervals : MutableLiveData<List<DeliveryInterval>> by lazy { MutableLiveData() }

    fun createDates() = intervals.value!!.map { it.dateTitle }.distinct()

    fun createTimes(selectedDate: String) = intervals.value!!.filter { it.dateTitle == selectedDate }

}
