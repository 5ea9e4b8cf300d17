package ru.brivitor.flow_architecture.mvvm_impl

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// Makes ViewModelProvider.get fail when the requested view model has not been created yet
class ViewModelExistenceCheckingFactory : ViewModelProvider.Factory {
    /**
     * Never returns, so callers treat UnsupportedOperationException as "no such view model".
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): Nothing {
        throw UnsupportedOperationException("ViewModel doesn't exist.")
    }
}
