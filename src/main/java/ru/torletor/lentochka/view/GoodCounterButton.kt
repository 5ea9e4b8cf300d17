/*
 * A plus/minus counter for one goods item that shows its in-cart quantity (or weight) and a
 * min/max sale hint, and reports changes to a listener. The listener must be set before setGood,
 * because setGood already calls onTotalPriceChanged, and setGood must run before any click. Each
 * click refreshes the display at once, but the cart report is debounced: the click cancels any
 * pending Timer and schedules a new one, which after 1000 ms posts addToCart to the main thread,
 * so only the last change in a burst is sent.
 */
package ru.torletor.lentochka.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.CompletionBlock
import ru.torletor.lentochka.R
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.events.ButtonCartMaxCountEvent
import timber.log.Timber

class GoodCounterButton(context: Context?, attrs: AttributeSet?) : RelativeLayout(context, attrs) {
    private val textCount: TextView
    private val textCondition: TextView
    private val buttonMinus: View
    private val buttonPlus: View
    private lateinit var onAddGoodToCardListener: OnAddGoodToCardListener
    private lateinit var mGoodsItem: GoodsItem
    private var addToCartTimer: Timer? = null
    private val addToCartHandler = Handler(Looper.getMainLooper())
    /**
     * Set by every click and cleared only after a successful report, so addToCart does nothing
     * when no click happened since then.
     */
    private var needSendNewCount: Boolean = false

    private var goodCompleteListener: CompletionBlock? = null

    private var count: Int = 0
    /**
     * Count last reported to the listener; setGood resets it to the in-cart count. Example: with 2
     * in cart, a minus click gives count 1, then onAddGoodToCard gets (1, 2) and oldCount becomes
     * 1.
     */
    private var oldCount: Int = 0

    // Reports the pending count change to the listener once the delay has passed
    private val addToCart = Runnable {
        if (needSendNewCount) {
            try {
                onAddGoodToCardListener.onAddGoodToCard(count, oldCount, mGoodsItem)
                oldCount = count
                needSendNewCount = false
            } catch (npe: NullPointerException) {
                Timber.e(npe)
            }

        }
    }

    interface OnAddGoodToCardListener {
        fun onAddGoodToCard(count: Int, oldCount: Int, goodsItem: GoodsItem)
        fun onTotalPriceChanged(count: Int, oldCount: Int, goodsItem: GoodsItem)
        fun onAddAlcoholTobaccoToCart(count: Int, oldCount: Int, mGoodsItem: GoodsItem)
    }

    init {
        inflate(context, R.layout.good_counter_button, this)
        textCount = findViewById(R.id.textCount)
        textCondition = findViewById(R.id.textCondition)
        buttonMinus = findViewById(R.id.buttonMinus)
        buttonPlus = findViewById(R.id.buttonPlus)
        needSendNewCount = false
        buttonPlus.setOnClickListener {
            increaseCount()
        }

        buttonMinus.setOnClickListener {
            decreaseCount()
        }
    }

    private fun stopAddToCartTimer() {
        addToCartTimer?.let {
            it.cancel()
            addToCartTimer = null
        }
    }

    /**
     * The task runs on the Timer's own thread, so it hands addToCart to the main-thread handler,
     * then cancels its Timer to end that thread.
     */
    private fun startAddToCartTimer() {
        addToCartTimer = Timer().also {
            it.schedule(object : TimerTask() {
                override fun run() {
                    addToCartHandler.post(addToCart)
                    it.cancel()
                }
            }, 1000L)
        }
    }

    private fun increaseCount() {
        // Adult goods ignore the click until AppUtils confirms adulthood; no timer starts.
        if (isAdultConfirmationNeeded()) return
        val goodsItem = mGoodsItem
        stopAddToCartTimer()
        needSendNewCount = true
        // When stock Count is 0 or no more can be added, a ButtonCartMaxCountEvent with the max
        // count goes to the default EventBus; the display refreshes either way.
        if (goodsItem.Count == 0) {
            EventBus.getDefault().post(ButtonCartMaxCountEvent(goodsItem.getMaxCount()))
        } else if (!goodsItem.canIncreaseQuantity()) {
            EventBus.getDefault().post(ButtonCartMaxCountEvent(goodsItem.getMaxCount()))
        }
        setCount(goodsItem)
        startAddToCartTimer()
    }

    private fun isAdultConfirmationNeeded(): Boolean {
        return mGoodsItem.isAdultGood && !AppUtils.isConfirmedAdult()
    }

    private fun decreaseCount() {
        val goodsItem = mGoodsItem
        stopAddToCartTimer()
        needSendNewCount = true
        // Quantity is only lowered from above zero, but the flag and timer are set regardless.
        if (goodsItem.InCartCount > 0) {
            goodsItem.decreaseQuantity()
            setCount(goodsItem)
        }
        startAddToCartTimer()
    }

    fun setGood(item: GoodsItem) {
        mGoodsItem = item
        val inCartCount = item.InCartCount
        if (goodCompleteListener != null && inCartCount == 0) {
            goodCompleteListener!!.onComplete()
        }
        val minSaleQuantity = item.getMinSaleQuantity()
        val maxSaleQuantity = item.getMaxSaleQuantity()
        textCondition.visibility = View.GONE
        val unitName = item.getMinUnitName()

        // The hint stays hidden unless a rule applies: a minimum when the cart is empty and the
        // minimum exceeds 1, otherwise a maximum when one is set, which weighted goods show as
        // maxSaleQuantity times net weight.
        if (inCartCount == 0 && minSaleQuantity > 1) {
            textCondition.text = String.format(context.getString(R.string.condition_add_good_from), minSaleQuantity, unitName)
            textCondition.visibility = View.VISIBLE
        } else if (maxSaleQuantity > 0) {
            if (mGoodsItem.isWeight) {
                val maxWeight = AppUtils.getNetWeight( maxSaleQuantity * mGoodsItem.getNetWeight() )
                textCondition.text = String.format(context.getString(R.string.condition_add_good_to), maxWeight, unitName)
            }
            else {
                textCondition.text = String.format(context.getString(R.string.condition_add_good_to), maxSaleQuantity, unitName)
            }

            textCondition.visibility = View.VISIBLE
        }
        oldCount = inCartCount
        setCount(item)
    }


    private fun setCount(goodsItem: GoodsItem) {
        count = goodsItem.InCartCount
        // Weighted goods show count times net weight with the unit name; zero or below shows 0.
        if (count > 0) {
            if (goodsItem.isWeight) {
                val weight = count * goodsItem.netWeight
                val formatedWeight = AppUtils.getNetWeight(weight)
                textCount.text = String.format("%s %s", formatedWeight, goodsItem.getMinUnitName())
            }
            else {
                textCount.text = count.toString()
            }
        } else {
            textCount.text = 0.toString()
        }
        onAddGoodToCardListener.onTotalPriceChanged(count, oldCount, mGoodsItem)
    }

    fun setGoodCompleteListener(listener: CompletionBlock?) {
        goodCompleteListener = listener
    }

    fun setOnAddGoodToCardListener(onAddGoodToCardListener: OnAddGoodToCardListener) {
        this.onAddGoodToCardListener = onAddGoodToCardListener
    }
}
