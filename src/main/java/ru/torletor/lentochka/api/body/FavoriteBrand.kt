/*
 * Carries one brand record that Gson fills from the capitalised JSON keys, and is Serializable so
 * it can be stored or passed whole.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * HasChildren and HasGoods are kept as Int, not Boolean.
 */
data class FavoriteBrand(
	@field:SerializedName("Id")
	val id: String,

	@field:SerializedName("Name")
	val name: String,

	@field:SerializedName("ParentId")
	val parentId: String,

	@field:SerializedName("Level")
	val level: Int,

	@field:SerializedName("ImageUrl")
	val imageUrl: String,

	@field:SerializedName("HasChildren")
	val hasChildren: Int,

	@field:SerializedName("HasGoods")
	val hasGoods: Int
) : Serializable
