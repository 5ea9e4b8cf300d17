/*
 * Pairs a received hint list with the uuid of the request it answers.
 */
package ru.torletor.lentochka.presentation.search

import ru.torletor.lentochka.api.body.SearchHintList

data class SearchHintResult(val uuid: String, val searchHintList: SearchHintList)
