/*
 * Binds each ProductSet to a card showing its title, plural goods count, formatted total and an
 * add-to-cart button, with a horizontal nested list of its products. Button clicks pass the set id
 * to AddSetToCartListener, and product card events go to goodsMiniCardListener through a new
 * RVGoodsAdapter on each bind. Rows are read by position from the mutable productSets list, whose
 * size is the item count.
 */
package ru.torletor.lentochka.presentation.product_sets_action

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.adapter.decorator.DividerItemDecorator
import ru.torletor.lentochka.api.body.ProductSet

class ProductSetsAdapter(
    val context: Context?,
    var productSets: ArrayList<ProductSet>,
    private val goodsMiniCardListener: RVGoodsAdapter.GoodsMiniCardListener,
    private val addSetToCartListener: AddSetToCartListener
                         ) :
    RecyclerView.Adapter<ProductSetsAdapter.ProductsSetHolder>() {

    /**
     * Null when there is no context; it is compared with true below, so null is treated as a
     * phone.
     */
    val isTablet = context?.resources?.getBoolean(R.bool.isTablet)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductsSetHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_product_set, parent, false)
        return ProductsSetHolder(v)
    }

    override fun onBindViewHolder(holder: ProductsSetHolder, position: Int) {
        holder.apply {
            productSetTitle.text = productSets[position].title
            // A null goodsCount picks the plural form for 0, but null is passed as the format
            // argument.
            productsCountTop.text = context?.resources?.getQuantityString(
                R.plurals.good_plural,
                productSets[position].goodsCount ?: 0,
                productSets[position].goodsCount)

            // A missing total is shown as 0.0.
            totalCost.text = AppUtils.getPrice(productSets[position].totalCost?.toDouble() ?: 0.0, "")

            buttonAddToCart.setOnClickListener {
                // Sets without an id ignore the click.
                productSets[position].id?.let { addSetToCartListener.onAddSetToCart(it) }
            }

            productsList.apply {
                // A recycled holder already has its divider
                if (itemDecorationCount == 0) {
                    getDividerItemDecorator()?.let { addItemDecoration(it) }
                }
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                // The last argument is 0 on tablets and 2 otherwise.
                adapter = RVGoodsAdapter(
                    context,
                    productSets[position].products,
                    goodsMiniCardListener,
                    if (isTablet == true) 0 else 2).apply {
                    showAlternativeButton(true)
                    showSaleUnitPrice(false)
                    setSource("promoaction")
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return productSets.size
    }

    class ProductsSetHolder(v: View) : RecyclerView.ViewHolder(v) {
        val productSetTitle: TextView = itemView.findViewById(R.id.productSetTitle)

        val productsCountTop: TextView = itemView.findViewById(R.id.productsCountTop)

        val totalCost: TextView = itemView.findViewById(R.id.totalCost)

        val buttonAddToCart: TextView = itemView.findViewById(R.id.buttonAddToCart)

        val productsList: RecyclerView = itemView.findViewById(R.id.productsList)
    }

    /**
     * Adds a last-element offset taken from the tablet margin dimension. Returns null without a
     * context, so no divider is added.
     */
    private fun getDividerItemDecorator(): DividerItemDecorator? {
        return if (context != null) {
            val dividerItemDecorator = DividerItemDecorator(
                context,
                0,
                R.drawable.tablet_good_list_divider,
                false
            )

            dividerItemDecorator.setLastElementOffset(
                context.resources.getDimensionPixelSize(R.dimen.main_page_good_list_tablet_margin)
            )
            dividerItemDecorator
        } else null
    }

    /**
     * Implemented by the host, which receives the non-null id of the tapped set.
     */
    interface AddSetToCartListener {
        fun onAddSetToCart(setId: String)
    }
}
