/*
 * A price panel for the goods-details screen that pairs a one-tap add-to-cart button with a
 * GoodCounterButton. setButtonAddToCart binds the item and wires the two together, and
 * setBackgroundColor tints the inner views.
 */
package ru.torletor.lentochka.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import ru.torletor.lentochka.CompletionBlock
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.helpers.AnimationHelper

class GoodDetailsPriceView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    lateinit var good: GoodsItem

    init {
        inflate(context, R.layout.view_price_goods_details, this)
    }

    fun setButtonAddToCart(goodItem: GoodsItem) {
        good = goodItem
        val buttonAddToCart = findViewById<ConstraintLayout>(R.id.buttonAddToCartNew)
        buttonAddToCart.visibility = View.VISIBLE
        val buttonPlusMinusAddToCard: GoodCounterButton = findViewById(R.id.buttonAddToCard)
        buttonPlusMinusAddToCard.setGoodCompleteListener(CompletionBlock {
            AnimationHelper.startAnimationX(buttonAddToCart, buttonAddToCart.translationX, 0f, null)
        })
        // When nothing is in the cart and stock is nonzero, a tap slides the button off-screen
        // over 150 ms and clicks the counter's plus; otherwise the button moves off-screen at
        // once. The counter's completion block slides it back when the cart count returns to 0.
        buttonAddToCart.setOnClickListener { v: View ->
            if (good.inCartCount == 0 && good.Count != 0) {
                AnimationHelper.startAnimationX(v, v.translationX, AnimationHelper.displayWidth, null, 150)
                buttonPlusMinusAddToCard.findViewById<FrameLayout>(R.id.buttonPlus).callOnClick()
            } else {
                v.translationX = AnimationHelper.displayWidth
            }
        }

        // Items already in the cart, or with no stock, start with the counter showing.
        if (!(good.inCartCount == 0 && good.Count != 0)) {
            buttonAddToCart.callOnClick()
        }
    }

    override fun setBackgroundColor(color: Int) {
        findViewById<LinearLayout>(R.id.pricePanel).setBackgroundColor(color)
        findViewById<GoodCounterButton>(R.id.buttonAddToCard).setBackgroundColor(color)
    }
}
