/*
 * Holds one store product's data in read-only properties: identifiers, prices, stock, image links,
 * category ids, rating figures and id lists of related products.
 */
package ru.torletor.for_customers.online_store.entities

/**
 * As a data class it gets equals, hashCode, copy and toString over all these properties; the
 * ArrayList ones can still change in place, and such changes alter equality.
 */
data class Product(
	val barcode: String,
	val brand: String,
	val stockBalance: Int,
	val description: String,
	val favoriteCategoryId: Int,
	val goodsCategoryId: String,
	val defaultCategoryName: String,
	val goodsDescriptionList: ArrayList<ProductDescription>,
	val id: String,
	val imageSmallUrl: String,
	val imageBigUrl: String,
	val imagePreviewUrl: String,
	val imageHighUrl: String,
	val imageUrl: String,
	val inCartCount: Int,
	val name: String,
	val countryOfOrigin: String,
	val price: Float,
	val oldPrice: Float,
	val originalId: String,
	val iconBig: String,
	val iconSmall: String,
	val iconText: String,
	val images: ArrayList<ProductImage>,
	val grossWeight: Float,
	val netWeight: Float,
	val saleUnit: String,
	val rating: Int,
	val votes: Int,
	val myRate: Int,
	val videos: ArrayList<String>,
	val crossLinksProductsIds: ArrayList<Int>,
	val suggestsProductsIds: ArrayList<Int>,
	val rootCategoryId: Int,
	val rootCategoryName: String,
	val alternativesProductsIds: ArrayList<Int>,
)
