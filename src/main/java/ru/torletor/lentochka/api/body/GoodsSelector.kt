/*
 * Describes one selectable goods property whose seven annotated fields are filled from JSON.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * is_tree, price and count have no SerializedName, are var and have defaults, so they can be
 * changed after the object is built.
 */
data class GoodsSelector(
	@field:SerializedName("Id")
	val Id: String,

	@field:SerializedName("Title")
	val Title: String,

	@field:SerializedName("PropertyTypeId")
	val PropertyTypeId: String,

	@field:SerializedName("ItemId")
	val ItemId: String,

	@field:SerializedName("Value")
	val Value: String,

	@field:SerializedName("ValueId")
	val ValueId: String,

	@field:SerializedName("UnitShortName")
	val UnitShortName: String,

	var is_tree: Boolean = false,

	var price: String = "",

	var count: Int = 0
) : Serializable
