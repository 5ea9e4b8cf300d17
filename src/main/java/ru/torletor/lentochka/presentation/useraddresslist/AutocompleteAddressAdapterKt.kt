/*
 * Row layout given to the autocomplete adapter's constructor and to its inflation.
 */
package ru.torletor.lentochka.presentation.useraddresslist

import androidx.annotation.LayoutRes

import ru.torletor.lentochka.R

@LayoutRes internal const val layout: Int = R.layout.item_address_autocomplete
