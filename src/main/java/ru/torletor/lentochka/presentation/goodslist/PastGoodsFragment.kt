/*
 * Shows the user's past purchases on top of the shared goods-list screen, loading pages through
 * PastGoodsViewModel and choosing empty-list texts by category. Swiping a row marks it for
 * removal. When the dismiss delay passes or Delete is tapped, the item leaves the adapter and a
 * delete request is sent for it, while Undo restores the row. Taps on the row's content open the
 * item's detail screen, tagged with the previous_orders source.
 */
package ru.torletor.lentochka.presentation.goodslist

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import ru.torletor.lentochka.R
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.requests.GoodsPastDeleteRequest
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.view.SwipeToDismissUndo.OnItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeToDismissTouchListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.SwipeableItemClickListener
import ru.torletor.lentochka.view.SwipeToDismissUndo.adapter.RecyclerViewAdapter
import timber.log.Timber

class PastGoodsFragment : CommonGoodListFragment(), GoodsPastDeleteRequest.GoodsPastDeleteListener {
    /**
     * This flag is passed on every load as the show-empty argument. Nothing in this class changes
     * it, so it stays false.
     */
    private var isShowEmpty = false

    val model: PastGoodsViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        sendInitialAnalytics()
    }

    private fun initView() {
        toolbar_title.text = "Прошлые покупки"

        mGoodsAdapter.setUseExternalClickListener(true)

        val rv = listView

        // listView must already exist here; the !! throws if it is null.
        initLeftSwipe(rv!!)

        // This matches the source tag passed to the detail screen when an item is opened below.
        mGoodsAdapter.setSource("previous_orders")
    }

    private fun sendInitialAnalytics() {
        // The previous screen name is read from settings and falls back to "unknown" if none is
        // stored.
        AnalyticsImpl.logViewPreviousOrdersEvent(SettingsManager.getInstance().getString("previous_screen", "unknown"))
    }

    override fun loadGoods() {
        super.loadGoods()
        // A sortingState of 0 switches the preset to last-standard before the request, while any
        // other state keeps the preset already set. The !! throws if sortingState is null.
        if (sortingState!!.sortingState == 0) {
            sortingState.mOrderPreset = "last-standard"
        }
        // The request passes the column count and the number of items already held. For example,
        // with 20 items loaded, the next call is made with 20.
        model.getPastGoods(nummColumns, mGoodsItemList.size, categoryId, sortingState.mOrderPreset!!, isShowEmpty, this)
    }

    override fun onGoodsItemLoaded(goodsItemList: GoodsItemList, request_id: Int) {
        super.onGoodsItemLoaded(goodsItemList, request_id)

        // The texts are set only when nothing was loaded. Category 0 gets the past-purchases
        // wording, and any other category gets the generic empty-list wording.
        if (mGoodsItemList != null && mGoodsItemList.size == 0) {
            if (categoryId == 0) {
                emptyTextTitle.setText(getString(R.string.empty_past_goods_list_title))
                emptyTextDescription.setText(getString(R.string.empty_past_goods_list_description))
            } else {
                emptyTextTitle.setText(getString(R.string.empty_common_goods_list_title))
                emptyTextDescription.setText(getString(R.string.empty_common_goods_list_description))
            }
        }
    }

    override fun onDeleteFromList(item: Any) {
        super.onDeleteFromList(item)

        // The cast throws if the item is not a GoodsItem. Otherwise a delete request is sent for
        // its Id, with this fragment as the listener.
        GoodsPastDeleteRequest(this, context).delete((item as GoodsItem).Id)
    }

    override fun onGoodsPastDeleteComplete() {

    }

    override fun onGoodsPastDeleteError(error: String) {

    }

    // Swiping an item away deletes it from past purchases once the undo delay has passed
    private fun initLeftSwipe(rv: RecyclerView) {

        // canDismiss returns true, so every row, at any position, can be swiped away.
        val dismiss = object : SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter> {
            override fun canDismiss(position: Int): Boolean {
                return true
            }

            override fun onDismiss(view: RecyclerViewAdapter, position: Int) {
                try {
                    // The item is read and passed to onDeleteFromList before it is removed,
                    // because removal shifts later positions. A stale position is logged instead
                    // of crashing.
                    val `object` = mGoodsAdapter.get(position)
                    onDeleteFromList(`object`)
                    mGoodsAdapter.remove(position)
                } catch (e: IndexOutOfBoundsException) {
                    Timber.e(e)
                }

            }

            override fun onPendingDismiss(recyclerView: RecyclerViewAdapter, position: Int) {

            }

            override fun onLongPress(position: Int) {

            }
        }

        val touchListener = SwipeToDismissTouchListener(RecyclerViewAdapter(rv), dismiss)
        // After this delay the pending swipe completes without any further tap.
        touchListener.setDismissDelay(TIME_TO_AUTOMATICALLY_DISMISS_ITEM)
        rv.setOnTouchListener(touchListener)
        // The touch listener's scroll listener is registered as well, so scrolling is reported to
        // the swipe handling.
        rv.addOnScrollListener(touchListener.makeScrollListener() as RecyclerView.OnScrollListener)
        // Taps are routed by the clicked view's id. Delete completes pending dismissals
        // immediately, Undo restores the pending row, and the row or its image, name, price or
        // rating opens the details; any other id is ignored.
        rv.addOnItemTouchListener(SwipeableItemClickListener(context,
                OnItemClickListener { view, position ->
                    if (view.id == R.id.txt_delete) {
                        touchListener.processPendingDismisses()
                    } else if (view.id == R.id.txt_undo) {
                        touchListener.undoPendingDismiss()
                    } else if (view.id == R.id.item || view.id == R.id.imageIcon || view.id == R.id.contentIcon || view.id == R.id.textName || view.id == R.id.textPrice || view.id == R.id.textPriceOld || view.id == R.id.ratingBarSet) {
                        try {
                            // The position comes from the tap, so a row removed in the meantime
                            // can raise IndexOutOfBoundsException, which is logged.
                            val goodsItem = mGoodsAdapter.items[position] as GoodsItem

                            startFragment(GoodItemDetailsFragment.newInstance(goodsItem.Id, "previous_orders"))
                        } catch (e: IndexOutOfBoundsException) {
                            Timber.e(e)
                        }

                    }
                }))
    }

    companion object {
        /**
         * This is the delay handed to setDismissDelay before a swiped row is removed for good.
         */
        private const val TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000

        @JvmStatic
        fun newInstance(): PastGoodsFragment {
            return PastGoodsFragment()
        }

    }
}
