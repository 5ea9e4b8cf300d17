/*
 * Shows the favorite goods that belong to no category as a sortable list, and relays card actions
 * from that list to other screens and dialogs. The view model drives the spinner and the list
 * refresh through LiveData, while the adapter is built over the app-wide
 * FavoriteGoodsItemNoCategoryList. Loading runs only for a logged-in user: on resume, on a sort
 * change event, and after a good is moved or a category is created. A card's preorder button opens
 * one of three targets, and the notification dialog's result copies its subscription flags back
 * into the shared list by position.
 */
package ru.torletor.lentochka.presentation.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.R
import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.FavoritesCategoriesList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.requests.FavoriteCategoryAddRequest
import ru.torletor.lentochka.dialog.CreateNotificationFragment
import ru.torletor.lentochka.dialog.SortingDialog
import ru.torletor.lentochka.events.CartLookupEvent
import ru.torletor.lentochka.events.SortingChangeEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderFragment
import ru.torletor.lentochka.view.SortingState
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

/**
 * Acts as the card listener for the adapter and as the listener for moving a good and for creating
 * a category; the success callbacks of the last two trigger a reload.
 */
class FavoritesNoCategoryGoodsFragment : BaseFragment(), RVGoodsAdapter.GoodsMiniCardListener, AddGoodToFavoritesCategoryFragment.AddGoodToFavoriteCategoryFragmentListener,
        FavoriteCategoryAddRequest.FavoriteCategoryAddListener {


    companion object {
        @JvmStatic
        fun newInstance(): FavoritesNoCategoryGoodsFragment {
            return FavoritesNoCategoryGoodsFragment()
        }
    }

    /**
     * Nullable because it is created in initView only when a context is present, so every later
     * use goes through a safe call.
     */
    private var goodsNoCategoryAdapter: RVGoodsAdapter? = null

    /**
     * Scoped to this fragment; its LiveData is observed with viewLifecycleOwner in initModel, so
     * the observers end when the view is destroyed.
     */
    private val model: FavoritesNoCategoryGoodsViewModel by viewModels()

    /**
     * The same object is handed to SortingDialog and to every loadFavorites call, so the label and
     * reloads show whatever the dialog left in it.
     */
    private val sortingState: SortingState = SortingState()

    /**
     * The event's contents are ignored; the label and the reload both read the shared
     * sortingState, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSortChange(event: SortingChangeEvent?) {
        AnalyticsImpl.logApplySortingEvent(sortingState.sortingStateName, javaClass.simpleName)
        val tw = view?.findViewById<UtkonosTextView>(R.id.sortingByTextView)
        tw?.text = sortingState.sortingStateName

        loadFavoriteGoods()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ru.torletor.lentochka.R.layout.fragment_favorite_no_category_goods, container, false)
    }

    /**
     * initData clears the shared list for logged-out users before initView builds the adapter over
     * it and checks whether it is empty, so that order matters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initModel()
        initData()
        initView()
        sendInitialAnalytics()

        // The key matches dialogs opened through fragmentManager in navigateToCreateNotification.
        // For example, a result with position 3 copies the SMS and email flags onto item 3 of the
        // shared list.
        setFragmentResultListener("REQUEST_KEY_CREATE_NOTIFICATION") { _, result: Bundle ->
            val pos = result.getInt("KEY_POSITION")
            if (pos > -1) {
                val goodsItem: GoodsItem = result.getSerializable("KEY_GOOD_ITEM") as GoodsItem
                // Indexes by the position given when the dialog opened, so the shared list must
                // keep the same order and length until the result arrives.
                val si: GoodsItem = UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList[pos]
                si.SubscribeSMS = goodsItem.SubscribeSMS
                si.SubscribeEmail = goodsItem.SubscribeEmail
            }
        }
    }

    /**
     * A logged-out user gets an empty list, and loadFavoriteGoods never refills it for them.
     */
    private fun initData() {
        if (!AppUtils.isLoggedIn()) {
            UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList.clear()
        }
    }

    private fun initModel() {
        model.isShowProgressLiveData.observe(viewLifecycleOwner) {
            showProgress(it)
        }

        model.goodsItemListLiveData.observe(viewLifecycleOwner) {
            notifyAdapter(it)
        }
    }

    private fun initView() {
        // Called only from onViewCreated, where the view is already set, so the non-null
        // assertions hold here.
        baseActivity.setSupportActionBar(view!!.findViewById(R.id.toolbar))

        val toolbar_title = view!!.findViewById<View>(R.id.toolbar_title) as UtkonosTextView
        toolbar_title.text = getString(ru.torletor.lentochka.R.string.title_activity_favorites)

        view!!.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(ru.torletor.lentochka.R.drawable.ic_back)

        context?.let {
            goodsNoCategoryAdapter = RVGoodsAdapter(
                    it, UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList,
                    this, 1
            ).apply {
                showAlternativeButton(true)
                showSaleUnitPrice(true)
                setSource("favorites")
            }
            val lm = LinearLayoutManager(it, LinearLayoutManager.VERTICAL, false)
            val divider = DividerItemDecoration(it, LinearLayoutManager.VERTICAL)
            view?.findViewById<RecyclerView>(R.id.rvFavoritesNoCategoryGoods)?.apply {
                addItemDecoration(divider)
                layoutManager = lm
                adapter = goodsNoCategoryAdapter
            }

        }

        // A tap does nothing while the spinner is visible, that is, while showProgress(true) is in
        // effect, so no sort opens during a load.
        view?.findViewById<FrameLayout>(R.id.buttonSort)?.setOnClickListener {
            val pb = view?.findViewById<CircularProgressBar>(R.id.progress)
            if (pb?.visibility == View.GONE) {
                openSort()
            }
        }

        val tw = view?.findViewById<UtkonosTextView>(R.id.sortingByTextView)
        tw?.text = sortingState.sortingStateName

        // Only a non-empty list changes visibility here; an empty one keeps the layout's defaults
        // until the first list is posted.
        val goodsItemList: ArrayList<GoodsItem> = UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList
        if (!goodsItemList.isEmpty()) {
            showEmptyState(true)
        }
    }

    private fun sendInitialAnalytics() {
        // Falls back to "unknown" when no previous screen has been stored.
        val prevScreen: String = SettingsManager.getInstance().getString("previous_screen", "unknown")
        AnalyticsImpl.logViewFavoritesEvent(prevScreen)
    }

    /**
     * The tag check stops a second dialog from opening on a repeated tap, and an
     * IllegalStateException from show() is logged instead of crashing.
     */
    private fun openSort() {
        try {
            val tag = "SortingDialog"
            val fm = childFragmentManager
            if (fm.findFragmentByTag(tag) == null) {
                SortingDialog.newInstance(sortingState)
                    .show(fm, tag)
            }
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Reloads each time the fragment returns to the foreground, so changes made on other screens
     * show up.
     */
    override fun onResume() {
        super.onResume()
        loadFavoriteGoods()
    }

    fun showProgress(show: Boolean) {
        if (show) {
            view!!.findViewById<CircularProgressBar>(R.id.progress)?.visibility = View.VISIBLE
        } else {
            view!!.findViewById<CircularProgressBar>(R.id.progress)?.visibility = View.GONE
        }
    }

    /**
     * When logged out no request is sent, so the spinner and the list stay as they are.
     */
    private fun loadFavoriteGoods() {
        if (AppUtils.isLoggedIn()) {
            model.loadFavorites(sortingState)
        }
    }

    /**
     * Only the size of the posted list is used, to choose the empty state; swapData then refreshes
     * the adapter. For example, 0 items shows the empty layout and hides the sort bar.
     */
    private fun notifyAdapter(goodsItemList: ArrayList<GoodsItem>) {
        showEmptyState(goodsItemList.size > 0)
        goodsNoCategoryAdapter?.swapData()
    }

    /**
     * True shows the sort/filter bar and hides the empty layout; false does the reverse.
     */
    private fun showEmptyState(goodsExists: Boolean) {
        if (goodsExists) {
            requireView().findViewById<View>(R.id.layoutFavoriteNoCategoryGoodsSortFilter).visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.emptyGoodsListLayout)?.visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.layoutFavoriteNoCategoryGoodsSortFilter).visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.emptyGoodsListLayout)?.visibility = View.VISIBLE
        }
    }

    private fun navigateToDetails(goodsItemId: String, source: String) {
        startFragment(GoodItemDetailsFragment.newInstance(goodsItemId, "favorites"))
    }

    /**
     * A null item or source is ignored; a non-null item must be a GoodsItem or the cast throws.
     */
    override fun onGoodClick(item: Any?, source: String?) {
        if (item != null && source != null) {
            val goodsItemId: String = (item as GoodsItem).Id
            navigateToDetails(goodsItemId, source)
        }
    }

    override fun onGoodLongClick(goodsItem: GoodsItem) {
        // нет клика для избранного
    }

    /**
     * On success the view model removes the good from the shared list by Id and posts the list,
     * which reaches notifyAdapter.
     */
    override fun onFavoriteClick(item: GoodsItem) {
        model.favoriteItemModify(item)
    }

    override fun onAddToCart(item: GoodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(item)
    }

    /**
     * The preorder dialog is shown on the child manager, tagged with the manager's class name.
     */
    private fun navigateToPreorder(item: GoodsItem) {
        val fm: FragmentManager = requireNotNull(childFragmentManager)
        PreorderFragment.newInstance(item).show(fm, fm::class.java.name)
    }

    private fun navigateToAlternativeGoods(item: GoodsItem) {
        startFragment(AlternativeGoodsFragment.newInstance(item))
    }

    /**
     * Shown on the parent manager, where the result listener from onViewCreated waits; the
     * position lets that listener find the row.
     */
    private fun navigateToCreateNotification(item: GoodsItem, positionInList: Int) {
        val fm: FragmentManager? = fragmentManager
        fm?.let { CreateNotificationFragment.newInstance(item, positionInList).show(it, it::class.java.name) }
    }

    /**
     * Preorder goods open the preorder dialog; others open the alternatives screen if they have
     * alternative ids, else the notification dialog. For example, preorder false with no
     * alternatives opens the notification dialog.
     */
    override fun onPreorderButtonClick(item: GoodsItem, position: Int) {
        if (item.preorder) {
            navigateToPreorder(item)
        } else {
            if (item.AlternativesGoodsIds.isNotEmpty()) {
                navigateToAlternativeGoods(item)
            } else {
                navigateToCreateNotification(item, position)
            }
        }
    }

    /**
     * This screen does no paging, so the adapter's request for more goods does nothing.
     */
    override fun onLoadNextGoods() {}

    fun showAreYou18Dialog(goodsItem: GoodsItem) {
        super.showAreYou18Dialog(goodsItem, null)
    }

    /**
     * A null good is ignored.
     */
    override fun onAdulthoodUnconfirmed(goodsItem: GoodsItem?, source: String) {
        if (goodsItem != null) {
            showAreYou18Dialog(goodsItem)
        }
    }

    override fun onAdulthoodUnconfirmedViewDetails(goodsItem: GoodsItem, source: String) {
        navigateToGoodDetailsWithAdultConfirmation(goodsItem, "favorites")
    }

    override fun onAlcoholConditions(goodsItem: GoodsItem, source: String) {
        showAlcoholConditionsDialog(goodsItem)
    }

    override fun onPersonalDiscountClick(item: GoodsItem, source: String) {
        // не используется
    }

    override fun onDeleteFromList(item: Any?) {
        // нет удаления
    }


    /**
     * Rebinds every row, because the event names no row to update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartLookup(event: CartLookupEvent) {
        goodsNoCategoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Besides the reload, it refreshes at once from the shared list, so the moved good's row
     * updates before the new search returns.
     */
    override fun onAddGoodToFavoriteCategoryCompleted() {
        loadFavoriteGoods()
        notifyAdapter(UtkonosApplication.getApp().FavoriteGoodsItemNoCategoryList.GoodsItemList)
        showInfoMessage("Товар перемещён")
    }

    /**
     * The raw error is only logged; the user sees a generic alert.
     */
    override fun onAddGoodToFavoriteCategoryError(error: String) {
        Timber.e("Error while good move to another favorite category: $error")
        showAlertMessage("К сожалению, произошла ошибка")
    }

    /**
     * The returned category list is not used; the screen only reloads and confirms.
     */
    override fun onFavoriteCategoryAddComplete(favoritesCategoriesList: FavoritesCategoriesList?) {
        loadFavoriteGoods()
        showInfoMessage("Список создан")
    }

    override fun onFavoriteCategoryAddError(error: String?) {
        // не используется
    }
}
