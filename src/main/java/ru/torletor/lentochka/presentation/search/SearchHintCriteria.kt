/*
 * Pairs a search-hint query text with the uuid that tags its request.
 */
package ru.torletor.lentochka.presentation.search

data class SearchHintCriteria(val query: String, val uuid: String)
