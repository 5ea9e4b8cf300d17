/*
 * Top or bottom placement for recommended goods, with string values.
 */
package ru.torletor.lentochka

enum class RecommendedGoodsLocation(val value: String) {
    TOP("top"), BOTTOM("bottom")
}
