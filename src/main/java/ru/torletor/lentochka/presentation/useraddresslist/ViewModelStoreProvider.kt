/*
 * Supplies a ViewModelStore lazily: each invoke calls the owner producer again and returns that
 * owner's store.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val ownerProducer: () -> ViewModelStoreOwner) : Function0<ViewModelStore> {
    override fun invoke() = ownerProducer().viewModelStore
}
