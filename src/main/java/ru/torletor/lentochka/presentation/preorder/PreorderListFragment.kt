/*
 * Shows the user's preordered goods in two groups and reloads them after a delete or after a
 * preorder is added to the cart. onViewCreated sets up the toolbar and builds the adapter over
 * availableGoods and preorderedGoods, then starts the request. onPreorderGoodsLoaded refills those
 * same list instances and calls swapData, so the lists must never be reassigned. Cart, favorite
 * and delete actions from the adapter start their own requests. A successful delete triggers a
 * reload, and so does a PreorderGoodsAddedEvent delivered on the main thread.
 */
package ru.torletor.lentochka.presentation.preorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.PreorderGoodsListAdapter
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.api.body.CommentList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.api.requests.PreorderDeleteRequest
import ru.torletor.lentochka.api.requests.PreorderGoodsRequest
import ru.torletor.lentochka.events.PreorderGoodsAddedEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

/**
 * Acts as the listener for the load, delete and favorite requests and for the adapter's card
 * actions.
 */
class PreorderListFragment : BaseFragment(),
        PreorderGoodsRequest.RecipeListener,
        RVGoodsAdapter.GoodsMiniCardListener,
        FavoriteItemModifyRequest.FavoriteItemModifyListener,
        PreorderDeleteRequest.PreorderDeleteListener {
    /**
     * Assigned in onViewCreated, so any use before the view exists throws.
     */
    private lateinit var mPreorderListAdapter: PreorderGoodsListAdapter
    /**
     * Holds the full copy of the last response; only the two split lists below are given to the
     * adapter.
     */
    private val mGoodsList = ArrayList<GoodsItem>()
    private val availableGoods = ArrayList<GoodsItem>()
    /**
     * Goods whose Count is zero or below end up here.
     */
    private val preorderedGoods = ArrayList<GoodsItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Lets the fragment take part in the options menu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_preorder_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Toolbar views come from ru.torletor.R rather than the app's own R.
        baseActivity.setSupportActionBar(requireView().findViewById(ru.torletor.R.id.toolbar))
        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).setNavigationIcon(R.drawable.ic_back)
        val title = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)
        title.text = getString(R.string.title_activity_preorders)

        val preorderGoodsList = requireView().findViewById<RecyclerView>(ru.torletor.R.id.preorderGoodsList)
        preorderGoodsList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter receives the fragment's own list objects, so later changes are seen once
        // swapData runs.
        mPreorderListAdapter = PreorderGoodsListAdapter(context, this, availableGoods, preorderedGoods)
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.preorderGoodsList).adapter = mPreorderListAdapter
        // The first load starts as soon as the view exists.
        getPreorderGoodsList()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * requireView throws if there is no view, so callers run this only while the view exists.
     */
    private fun getPreorderGoodsList() {
        val progress = requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress)
        progress.visibility = View.VISIBLE
        PreorderGoodsRequest(this, context).get()
    }

    /**
     * Rebuilds the split lists on every load before checking for a view, so the data stays current
     * even if the view is gone.
     */
    override fun onPreorderGoodsLoaded(goods: java.util.ArrayList<GoodsItem>) {
        mGoodsList.clear()
        mGoodsList.addAll(goods)

        availableGoods.clear()
        preorderedGoods.clear()
        for (item in mGoodsList) {
            // Items with Count above zero go to availableGoods, the rest to preorderedGoods. For
            // example, Count 3 lands in available and Count 0 in preordered.
            if (item.Count > 0) availableGoods.add(item)
            else preorderedGoods.add(item)
        }

        // The response can arrive after the view is destroyed. The UI steps below need it, so they
        // are skipped then.
        if (view == null) return
        val progress = requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress)
        progress.visibility = View.GONE
        // Called after both lists are refilled so the adapter redraws from them.
        mPreorderListAdapter.swapData()

        // An empty response hides nothing but the list's contents and shows the no-preorders text
        // instead.
        if (goods.size != 0) {
            val noPreordersText = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.noPreordersText)
            noPreordersText.visibility = View.GONE
        } else {
            val noPreordersText = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.noPreordersText)
            noPreordersText.visibility = View.VISIBLE
        }
    }

    /**
     * Only hides the spinner; the error text is not shown.
     */
    override fun onPreorderGoodsLoadError(msg: String) {
        // requireView throws IllegalStateException when the view is gone. That case is logged
        // instead of crashing.
        try {
            val progress = requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress)
            progress.visibility = View.GONE
        } catch (ise: IllegalStateException) {
            Timber.e(ise)
        }
    }

    override fun onGoodClick(goodsItem: Any, source: String) {
        // Assumes the adapter passes a GoodsItem and opens its details by Id without an animation.
        baseActivity.startFragmentWithoutAnimation(GoodItemDetailsFragment.newInstance((goodsItem as GoodsItem).Id, source))
    }

    override fun onGoodLongClick(item: GoodsItem) {

    }

    override fun onPreorderButtonClick(item: GoodsItem, position: Int) {

    }

    override fun onLoadNextGoods() {

    }

    /**
     * Starts the favorite toggle. onFavoriteItemModifyComplete takes no further action.
     */
    override fun onFavoriteClick(goodsItem: GoodsItem) = FavoriteItemModifyRequest(this).modify(goodsItem)

    override fun onAddToCart(item: GoodsItem) {
        // Adds by PreorderId rather than the goods Id.
        UtkonosApplication.getApp().cartUtils.addPreorderToCart(item.PreorderId)
    }

    override fun onDeleteFromList(item: Any) {
        // Deletion is keyed by PreorderId. On success, onPreorderDeleteComplete reloads the list.
        PreorderDeleteRequest(this, context)
                .delete((item as GoodsItem).PreorderId)
    }

    /**
     * Runs on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreorderAdded(event: PreorderGoodsAddedEvent) {
        baseActivity.showInfoMessage("Товар по предзаказу добавлен в корзину")
        // Reloads so that the lists reflect the cart change.
        getPreorderGoodsList()
    }

    override fun onAdulthoodUnconfirmed(goodsItem: GoodsItem, source: String) {
        // The second argument is passed as null here.
        showAreYou18Dialog(goodsItem, null)
    }

    override fun onAlcoholConditions(goodsItem: GoodsItem, source: String) = showAlcoholConditionsDialog(goodsItem)


    override fun onPreorderDeleteComplete(commentList: CommentList) {
        // Skips the reload when there is no view, because getPreorderGoodsList needs requireView.
        if (view != null) getPreorderGoodsList()
    }

    override fun onPreorderDeleteError(error: String) {

    }

    override fun onPersonalDiscountClick(item: GoodsItem?, source: String?) {

    }

    override fun onFavoriteItemModifyComplete(goodItemId: String) {

    }


    companion object {

        /**
         * Takes no arguments, so the fragment carries no arguments Bundle.
         */
        fun newInstance(): PreorderListFragment {
            return PreorderListFragment()
        }
    }
}
