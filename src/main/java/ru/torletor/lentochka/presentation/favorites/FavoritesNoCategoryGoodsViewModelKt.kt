/*
 * Holds a file-private log tag string for the favorites view model.
 */
package ru.torletor.lentochka.presentation.favorites

private const val TAG = "FavoritesViewModel"
