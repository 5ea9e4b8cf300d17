/*
 * Pairs a tokenization type with its token string.
 */
package ru.torletor.lentochka

data class TokenizationData(val type : String, val token: String)
