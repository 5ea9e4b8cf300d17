/*
 * Keeps the category-selection listener in LiveData so TopCategoriesFragment, sharing this
 * activity-scoped model, can read it after recreation.
 */
package ru.torletor.lentochka.presentation.goodslist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class TopCategoriesViewModel : ViewModel() {

    val listener = MutableLiveData<TopCategoriesFragment.OnCategorySelectListener>()

    fun setListener(listener: TopCategoriesFragment.OnCategorySelectListener) {
        this.listener.setValue(listener)
    }
}
