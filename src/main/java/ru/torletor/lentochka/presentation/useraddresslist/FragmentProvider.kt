/*
 * Wraps a fragment as a function that returns that same instance.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.fragment.app.Fragment

class FragmentProvider<out T : Fragment>(private val fragment: T) : Function0<T> {
    override fun invoke() = fragment
}
