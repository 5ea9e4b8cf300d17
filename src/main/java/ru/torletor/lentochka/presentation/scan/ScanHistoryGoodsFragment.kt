/*
 * Shows a vertical list of goods returned by a scan-history search request, and sends each item
 * action to detail, alternative-goods, preorder or notification screens or to app-wide cart
 * utilities. onViewCreated sets up the toolbar, restores any saved goods, binds the adapter to
 * goodsItems and only then starts the request with the progress spinner shown. The request answers
 * through onScanHistorySearchComplete or onScanHistorySearchError; both hide the spinner and
 * toggle the empty-state view, and on success goodsItems is refilled in place before the adapter
 * is told to swap data. goodsItems is written to the saved-state bundle and has cart counts
 * reapplied on each resume.
 */
package ru.torletor.lentochka.presentation.scan

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.api.requests.ScanHistorySearchRequest
import ru.torletor.lentochka.dialog.CreateNotificationFragment
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderFragment
import ru.torletor.lentochka.view.SortingState
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

class ScanHistoryGoodsFragment : BaseFragment(), RVGoodsAdapter.GoodsMiniCardListener,
    ScanHistorySearchRequest.ScanHistorySearchListener,
    FavoriteItemModifyRequest.FavoriteItemModifyListener {

    /**
     * List handed to the adapter in updateView; it is replaced from the bundle before updateView
     * runs, and after that it is only cleared and refilled, never reassigned.
     */
    var goodsItems: ArrayList<GoodsItem> = ArrayList()

    private var mGoodsAdapter: RVGoodsAdapter? = null

    var numCount: Int = 1

    private var sortingState: SortingState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val resources = resources
        // Read from an integer resource before super.onCreate; onViewCreated overwrites it with
        // the saved value when a bundle exists.
        numCount = resources.getInteger(R.integer.main_grid_colum_count)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)

        return inflater.inflate(
            R.layout.fragment_scan_history_goods,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getBaseActivity().setSupportActionBar(
            requireView().findViewById<Toolbar>(ru.torletor.R.id.localToolbar)
        )
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.local_toolbar_title).apply {
            text = getString(R.string.title_fragment_scan_history)
        }
        requireView().findViewById<Toolbar>(ru.torletor.R.id.localToolbar).setNavigationIcon(
            R.drawable.ic_back
        )

        // Restoring before updateView lets the adapter start with the saved goods while the new
        // request runs. The cast is unchecked, so "goods" must hold the ArrayList<GoodsItem> that
        // onSaveInstanceState puts there.
        savedInstanceState?.let {
            numCount = it.getInt("numCount")
            goodsItems = it.getSerializable("goods") as ArrayList<GoodsItem>
        }

        sortingState = SortingState()

        // Must run before loadScanHistoryGoods, because the completion callback reaches the list
        // through mGoodsAdapter, which is still null until this call.
        updateView()

        loadScanHistoryGoods()
    }

    private fun loadScanHistoryGoods() {
        showProgress()
        ScanHistorySearchRequest(this, context).get()
    }

    override fun onResume() {
        super.onResume()

        // Reapplies cart quantities to the listed goods on every resume, so cart changes made on
        // other screens appear on return.
        UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsItems)
    }

    private fun updateView() {
        val layoutManager: LinearLayoutManager = LinearLayoutManager(
            context, LinearLayoutManager.VERTICAL, false
        )
        (requireView().findViewById<RecyclerView>(ru.torletor.R.id.gridViewCategory))!!.layoutManager =
            layoutManager
        if (context != null) {
            (requireView().findViewById<RecyclerView>(ru.torletor.R.id.gridViewCategory))!!.addItemDecoration(
                DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
            )
        }

        mGoodsAdapter = RVGoodsAdapter(
            context, goodsItems, this, 1
        )
        mGoodsAdapter?.showSaleUnitPrice(false)
        mGoodsAdapter?.showAlternativeButton(true)
        mGoodsAdapter?.setSource("scan_history")

        (requireView().findViewById(ru.torletor.R.id.gridViewCategory) as RecyclerView).adapter = mGoodsAdapter

    }

    override fun onDeleteFromList(item: Any) {
    }

    override fun onGoodClick(item: Any, source: String) {
        startFragment(
            GoodItemDetailsFragment.newInstance(
                (item as GoodsItem).Id,
                "scan_history"
            )
        )
    }

    override fun onFavoriteClick(item: GoodsItem) {
        FavoriteItemModifyRequest(this).modify(item)
    }

    override fun onGoodLongClick(item: GoodsItem) {
    }

    override fun onLoadNextGoods() {
    }

    override fun onAddToCart(item: GoodsItem) {
        addToCart(item)
    }

    override fun onPersonalDiscountClick(item: GoodsItem?, source: String?) {
    }

    override fun onPreorderButtonClick(item: GoodsItem, position: Int) {

        // Chooses one of three routes: preorder items open the preorder dialog, otherwise items
        // with at least one alternative id open the alternatives screen, and all others open the
        // notification dialog. For example, an item with preorder false and two alternative ids
        // goes to AlternativeGoodsFragment.
        if (item.preorder) {

            // The dialog is shown from inside the lambda passed here, together with a path string
            // naming the source of the action.
            getBaseActivity().navigateToPrivateSection(
                {
                    val fm = childFragmentManager
                    PreorderFragment.newInstance(item)
                        .show(fm, fm.javaClass.name)
                },
                "scan_history/preorder"
            )

        } else if (item.AlternativesGoodsIds.count() > 0) {
            startFragment(
                AlternativeGoodsFragment.newInstance(
                    item
                )
            )

        } else {
            getBaseActivity().navigateToPrivateSection(
                {
                    val fm = fragmentManager
                    if (fm != null) {
                        val createNotificationFragment =
                            CreateNotificationFragment.newInstance(
                                item,
                                position
                            )
                        // Request code 100 and the list position travel with the dialog, so a
                        // result can be sent back to this fragment as its target.
                        createNotificationFragment.setTargetFragment(
                            this,
                            100
                        )
                        createNotificationFragment.show(fm, fm.javaClass.name)
                    }
                },
                "scan_history/create_notification"
            )
        }
    }

    override fun onAdulthoodUnconfirmed(goodsItem: GoodsItem, source: String) {
        showAreYou18Dialog(goodsItem, null)
    }

    override fun onAlcoholConditions(goodsItem: GoodsItem, source: String) {
        showAlcoholConditionsDialog(goodsItem)
    }

    private fun addToCart(item: GoodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(item)
    }

    private fun showProgress() {
        try {
            // requireView throws IllegalStateException once the view is gone, for example when a
            // request callback arrives after the view is destroyed; the error is logged instead of
            // crashing.
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).setVisibility(View.VISIBLE)
        } catch (e: IllegalStateException) {
            Timber.e(e)

        }
    }

    private fun dismissProgress() {
        try {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).setVisibility(View.GONE)
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }

    }

    private fun showEmptyResultIfNessesary() {
        try {
            // A list of one or more goods hides the empty-state view; a size of zero shows it.
            if (goodsItems.size > 0) {
                requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.layoutEmpty).setVisibility(View.GONE)
            } else {
                requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.layoutEmpty).setVisibility(View.VISIBLE)
            }
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }

    }

    override fun onScanHistorySearchComplete(goodsItemList: GoodsItemList) {
        dismissProgress()

        // Clearing and adding keeps the same list instance that the adapter and the saved-state
        // bundle use.
        goodsItems.clear()
        goodsItems.addAll(goodsItemList.GoodsItemList)

        showEmptyResultIfNessesary()
        mGoodsAdapter?.swapData()
    }

    override fun onScanHistorySearchError(error: String) {
        dismissProgress()
        // The list is left as it was, so the empty-state view reflects any goods restored earlier;
        // with none, the empty view is shown.
        showEmptyResultIfNessesary()

        Timber.e(error)
    }

    override fun onFavoriteItemModifyComplete(goodItemId: String) {
        // Rebinds every row so the changed favorite state is drawn; the id passed in is not needed
        // for this.
        mGoodsAdapter?.notifyDataSetChanged()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("numCount", numCount)
        // Paired with the restore in onViewCreated under the same keys; renaming a key on one side
        // only breaks restoring.
        outState.putSerializable("goods", goodsItems)
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            ScanHistoryGoodsFragment()
    }
}
