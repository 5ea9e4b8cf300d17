/*
 * Carries one comment record from JSON through Gson, together with the GoodsItem it belongs to,
 * and can be Java-serialized as a whole.
 */
package ru.torletor.lentochka.api.body

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Ratings and stars arrive as strings while selfCommentRate is an Int, so arithmetic on rateUp or
 * rateDown needs parsing first. A missing key leaves selfCommentRate at 0 because Gson skips the
 * constructor.
 */
data class LastComment(
        @SerializedName("Author")
        val author: String,
        @SerializedName("OwnerId")
        val ownerId: String,
        @SerializedName("Created")
        val created: String,
        @SerializedName("Id")
        val id: String,
        @SerializedName("ParentId")
        val parentId: String,
        @SerializedName("RateUp")
        val rateUp: String,
        @SerializedName("RateDown")
        val rateDown: String,
        @SerializedName("Text")
        val text: String,
        @SerializedName("UserPic")
        val userPic: String,
        @SerializedName("SelfCommentRate")
        val selfCommentRate: Int,
        @SerializedName("Stars")
        val stars: String,
        @SerializedName("GoodsItem")
        val goodsItem: GoodsItem
) : Serializable
