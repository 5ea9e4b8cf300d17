/*
 * Lets ViewModelProvider build a ProductSetsActionViewModel that carries a fixed action id, which
 * a no-argument factory could not pass.
 */
package ru.torletor.lentochka.presentation.product_sets_action

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds ProductSetsActionViewModel for the given promoaction id.
 */
class ProductSetsActionViewModelFactory(private val actionId: String) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for a supertype such as ViewModel itself; any
        // unrelated class falls through to the exception.
        if (modelClass.isAssignableFrom(ProductSetsActionViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProductSetsActionViewModel(actionId) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
