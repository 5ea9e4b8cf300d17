/*
 * Fixes the fragment's extra state type to Unit, so screens with a single state need not declare
 * their own state type.
 */
package ru.torletor.for_customers.online_store.base.presentation.fragment

import ru.torletor.for_customers.online_store.base.BaseFlow
import ru.torletor.for_customers.online_store.base.BaseViewModel

/**
 * [BaseFragment], имеющий только одно состояние.
 *
 * @property additionalState единственное состояние
 */
abstract class SingleStateBaseFragment<F : BaseFlow>(
    flowClass: Class<F>,
    viewModelClass: Class<out BaseViewModel<F>>? = null,
    isGraphical: Boolean = true
) : BaseFragment<F, Unit>(flowClass, viewModelClass, isGraphical) {

    /**
     * Unit has exactly one value, so this state never carries any data.
     */
    override var additionalState = Unit
}
