/*
 * Wraps a ViewPager2 and a dot indicator, both inflated from a layout, into a carousel that pages
 * through a CarouselAdapter's items and looks endless. setAdapter wires the adapter, the indicator
 * and a page callback. Each page selection does four things: it records the page in the adapter,
 * tells the listener, restarts the auto-scroll timer and copies the items when the pager nears
 * either end. Auto-scroll works only after enableAutoScroll. A java.util.Timer fires on its own
 * thread and launches on a main-thread scope, which advances one page unless the view is hidden,
 * dragged or touched. Attach recreates the scope and timer, and detach cancels both.
 */
package ru.torletor.lentochka.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import ru.torletor.lentochka.R

class Carousel(context: Context, attributes: AttributeSet?) : FrameLayout(context, attributes) {
    companion object {
        /**
         * Auto-scroll period in milliseconds, used until enableAutoScroll supplies a positive
         * rate.
         */
        private const val DEFAULT_AUTO_SCROLL_RATE = 5000L
    }

    interface PageChangeListener {
        fun onPageSelected(pageNumber: Int)
    }

    private lateinit var carouselAdapter: CarouselAdapter<Any>
    /**
     * Replaced on every attach, because onDetachedFromWindow cancels it and a cancelled scope
     * starts no new coroutines.
     */
    private var scope : CoroutineScope = MainScope()
    private lateinit var viewPager: ViewPager2
    private lateinit var dotIndicator: CirclePageIndicator
    private var pageChangeListener: PageChangeListener? = null
    private var autoSwipeTimer: Timer? = null
    private var isAutoScrollingEnabled = false
    private var isBeingTouched = false
    private var autoScrollRate = DEFAULT_AUTO_SCROLL_RATE
    private var parent: View? = null
    /**
     * Runs for every selected page, including those set by the timer, so each auto-scroll step
     * re-arms the timer from the new position.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(currentPosition: Int) {
            super.onPageSelected(currentPosition)
            carouselAdapter.selectedItem = currentPosition
            pageChangeListener?.onPageSelected(currentPosition)

            if (isAutoScrollingEnabled) {
                startTimer(currentPosition)
            }

            // Duplicate the items at the edges so paging never runs out.
            val itemCount = (viewPager.adapter?.itemCount ?: 0)
            // Example with four items: at position 0 the list is copied to eight entries, and the
            // pager jumps to index 4, which holds the same item. Selecting position 2 or 3 appends
            // a copy instead.
            when (currentPosition) {
                0 -> {
                    carouselAdapter.items.addAll(0, carouselAdapter.items)
                    carouselAdapter.notifyItemRangeInserted(0, itemCount)
                    viewPager.setCurrentItem(itemCount, false)
                }
                in itemCount - 2..Int.MAX_VALUE -> {
                    carouselAdapter.items.addAll(carouselAdapter.items)
                    // Posted so the adapter change runs after the current selection pass rather
                    // than inside the callback.
                    viewPager.post {
                        carouselAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    init {
        with(LayoutInflater.from(context).inflate(R.layout.layout_carousel, this)) {
            viewPager = findViewById(R.id.pager)
            dotIndicator = findViewById(R.id.dotIndicator)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Only the listed actions set the flag, and any other action, such as up or cancel, clears
        // it. scroll checks the flag before advancing.
        isBeingTouched = when (event?.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, 5 -> {
                true
            }

            else -> {
                false
            }
        }

        return super.dispatchTouchEvent(event)
    }

    /**
     * Must run before notifyDataSetChanged, which reads the lateinit carouselAdapter.
     */
    fun setAdapter(adapter: CarouselAdapter<*>) {
        viewPager.adapter = adapter
        @Suppress("UNCHECKED_CAST")
        carouselAdapter = adapter as CarouselAdapter<Any>

        dotIndicator.setViewPager(viewPager)

        viewPager.registerOnPageChangeCallback(onPageChangeCallback)
    }

    fun setPageChangeListener(pageChangeListener: PageChangeListener) {
        this.pageChangeListener = pageChangeListener
    }

    fun notifyDataSetChanged() {
        carouselAdapter.notifyDataSetChanged()

        // Jumps back to the recorded page without animation after the data changes.
        viewPager.setCurrentItem(carouselAdapter.selectedItem, false)

        // Counts distinct items, so the copies made at the edges add no dots. Items that compare
        // equal share one dot.
        dotIndicator.count = carouselAdapter.items.distinct().size

        if (isAutoScrollingEnabled) {
            startTimer(carouselAdapter.selectedItem)
        }
    }

    /**
     * A rate of zero or less is ignored and leaves auto-scroll off. The timer first starts on the
     * next page selection, data change or attach.
     */
    fun enableAutoScroll(parent: View, autoScrollRate: Long) {
        if (autoScrollRate > 0) {
            this.parent = parent
            this.autoScrollRate = autoScrollRate
            this.isAutoScrollingEnabled = true
        }
    }

    private fun scroll(currentPosition: Int) : TimerTask {
        return object : TimerTask() {
            override fun run() {
                // TimerTask.run executes on the Timer's thread, so the pager is touched only
                // inside the main-thread coroutine.
                scope.launch {
                    if (isVisible()
                        && findViewById<ViewPager2>(ru.torletor.R.id.pager).scrollState != ViewPager2.SCROLL_STATE_DRAGGING
                        && !isBeingTouched) {
                        findViewById<ViewPager2>(ru.torletor.R.id.pager).setCurrentItem(currentPosition + 1)
                    } else {
                        // Restarts the countdown from the same position when the carousel is
                        // hidden, being dragged or touched, so the next try comes one full period
                        // later.
                        startTimer(currentPosition)
                        this.cancel()
                    }
                }
            }
        }
    }

    private fun startTimer(currentPosition: Int) {
        // Cancels the previous timer, so only one countdown runs at a time.
        autoSwipeTimer?.cancel()

        autoSwipeTimer = Timer().apply {
            // First fire comes after one period and then repeats every period, e.g. every 5000 ms
            // with the default.
            scheduleAtFixedRate(scroll(currentPosition), autoScrollRate, autoScrollRate)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scope = MainScope()
        // The guard covers attaches that happen before setAdapter was called.
        if (isAutoScrollingEnabled && ::carouselAdapter.isInitialized) {
            startTimer(carouselAdapter.selectedItem)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        autoSwipeTimer?.cancel()
        autoSwipeTimer = null
        scope.cancel()
    }

    /**
     * Returns false when enableAutoScroll never supplied a parent. Otherwise it returns the
     * pager's getLocalVisibleRect result, which is false when no part of the pager is on screen.
     */
    private fun isVisible(): Boolean {
        @Suppress("LocalVariableName")
        val r = Rect()
        parent?.let {
            it.getHitRect(r)
            return findViewById<ViewPager2>(ru.torletor.R.id.pager).getLocalVisibleRect(r)
        }

        return false
    }
}
