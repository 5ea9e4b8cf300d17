/*
 * Shows the details screen for one product, loaded by the id passed in its arguments.
 * onViewCreated calls initGoodsItemDetails, which either reuses goodsItemDetails kept from an
 * earlier view or sends GoodsItemSearchByidRequest. That request answers in
 * onGoodsItemDetailsLoaded, which stores the response and calls initGoodUi to render the name,
 * images, badge, description, rating, price panel, comments and similar goods. Comments and
 * similar goods come from GoodItemDetailsViewModel as LiveData, and the similar-goods request is
 * sent from onCreate. Cart, comment and cart-lookup events from EventBus either rebind the counter
 * button or fetch the details again, which renders the whole screen a second time.
 */
package ru.torletor.lentochka.presentation.good

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.GoodsCommentsAdapter
import ru.torletor.lentochka.adapter.GoodsImagePreviewAdapter
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.CommentList
import ru.torletor.lentochka.api.body.GoodsCategoryList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.GoodsItemDetails
import ru.torletor.lentochka.api.body.GoodsItemList
import ru.torletor.lentochka.api.network.UtkonosAnswer
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.api.requests.GoodsCategorySearchRequest
import ru.torletor.lentochka.api.requests.GoodsItemSearchByidRequest
import ru.torletor.lentochka.api.requests.RatingAddRequest
import ru.torletor.lentochka.dialog.AreYouAdultDialogFragment
import ru.torletor.lentochka.dialog.CreateNotificationFragment
import ru.torletor.lentochka.events.AddGoodRatingEvent
import ru.torletor.lentochka.events.AddGoodsCommentEvent
import ru.torletor.lentochka.events.CartItemModifyEvent
import ru.torletor.lentochka.events.CartLookupEvent
import ru.torletor.lentochka.events.GoodImageClickEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment
import ru.torletor.lentochka.presentation.goodslist.GoodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderFragment
import ru.torletor.lentochka.view.CirclePageIndicator
import ru.torletor.lentochka.view.FavoriteButton
import ru.torletor.lentochka.view.GoodCounterButton
import ru.torletor.lentochka.view.GoodDetailsPriceView
import ru.torletor.lentochka.view.RatingView
import ru.torletor.lentochka.view.UtkonosRegularTextView
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

/**
 * Acts as the listener for the similar-goods mini cards and for the details, rating, category and
 * favorite requests, so every request result is delivered back to methods of this fragment.
 */
class GoodItemDetailsFragment : BaseFragment(),
    RVGoodsAdapter.GoodsMiniCardListener,
    GoodsItemSearchByidRequest.GoodsItemSearchByidListener, RatingAddRequest.RatingAddListener,
    GoodsCategorySearchRequest.GoodsCategorySearchListener, FavoriteItemModifyRequest.FavoriteItemModifyListener {

    /**
     * Assigned only in setShoppingCartView, before the counter listener is attached there, so
     * onTotalPriceChanged always finds it set.
     */
    private lateinit var textPrice: UtkonosTextView
    /**
     * Last details response, kept across view recreation so that returning to this screen renders
     * without fetching again; every method that reads it uses only the first entry of its item
     * list.
     */
    private var goodsItemDetails: GoodsItemDetails? = null
    /**
     * The item currently rendered; initGoodUi and createPreOrder reassign it from the first entry
     * of goodsItemDetails.
     */
    private var goodsItem: GoodsItem? = null
    /**
     * The item whose favorite change is pending, compared in onFavoriteItemModifyComplete to
     * decide whether the main favorite icon needs redrawing.
     */
    private var suggestItem: GoodsItem? = null
    private var goodsItemId: String? = null
    private var goodsCategoryList: GoodsCategoryList? = null
    private var promoactionName: String? = null
    /**
     * One-shot request to open the comments screen after the first successful load; it is cleared
     * after use and saved in onSaveInstanceState.
     */
    private var hasToOpenComments: Boolean = false
    private var source: String? = null
    private val goodItemDetailsViewModel: GoodItemDetailsViewModel by viewModels()


    /**
     * Counter-button callbacks. They log cart analytics, keep the cart and the price text in step
     * with the counter, and run the age checks for restricted goods.
     */
    private val onAddGoodToCardListener: GoodCounterButton.OnAddGoodToCardListener =
        object : GoodCounterButton.OnAddGoodToCardListener {
            override fun onAddGoodToCard(count: Int, oldCount: Int, goodsItem: GoodsItem) {
                if (count > 0) {
                    // A positive count is logged as an add; otherwise the removal is logged with
                    // the size of the drop, e.g. oldCount 3 and count 0 log 3 removed.
                    AnalyticsImpl.logAddToCartEvent("product_page", count, oldCount, goodsItem, promoactionName)
                } else {
                    AnalyticsImpl.logRemoveFromCartEvent(
                        "remove_one_from_product_page",
                        "product_page", goodsItem, oldCount - count
                    )
                }
                // Hands the first item of the loaded details to onAddToCart, which passes it to
                // cartUtils.itemModify.
                goodsItemDetails?.GoodsItemList?.get(0)?.let { onAddToCart(it) }
            }

            override fun onAddAlcoholTobaccoToCart(
                count: Int,
                oldCount: Int,
                mGoodsItem: GoodsItem
            ) {
                if (count > 0) {
                    AnalyticsImpl.logAddToCartEvent("product_page", count, oldCount, goodsItem, promoactionName)
                } else {
                    AnalyticsImpl.logRemoveFromCartEvent(
                        "remove_one_from_product_page",
                        "product_page", goodsItem, oldCount - count
                    )
                }
                // The delivery notice is needed only for alcohol, only when the user is not a
                // logged-in loyal client, and only if it has not been shown before. Example: a
                // logged-in loyal client skips the notice, so the adult-confirmation check below
                // decides instead.
                val needToNotify = mGoodsItem != null && mGoodsItem.isAlcohol &&
                        !(AppUtils.isLoggedIn() && UtkonosApplication.getApp().userUtils.user.LoyalClient) &&
                        !AppUtils.isNotifiedAboutAlcoholDelivery()
                if (needToNotify) {
                    showAreYou18Dialog(goodsItem, null)
                } else if (!AppUtils.isConfirmedAdult()) {
                    showAlcoholConditionsDialog(mGoodsItem)
                }
            }

            override fun onTotalPriceChanged(
                count: Int,
                oldCount: Int,
                goodsItem: GoodsItem
            ) {
                // Shows the counter's total for the new quantity in the price panel.
                textPrice.text = goodsItem!!.totalPrice
            }
        }

    /**
     * Opens ImageGoodsFragment with the images of the first loaded item; if no details are loaded
     * yet, it passes null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGoodsImageClick(event: GoodImageClickEvent) {
        val goodsItem: GoodsItem? = goodsItemDetails?.GoodsItemList?.get(0)
        startFragment(ImageGoodsFragment.newInstance(goodsItem?.Images))
    }

    /**
     * Reads the arguments once per fragment instance and requests similar goods right away; the
     * result waits in the view model's LiveData until initGoodUi observes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        goodsItemId = arguments?.getString(GOOD_ITEM_ID)
        source = arguments?.getString(SOURCE)
        promoactionName = arguments?.getString(PROMOACTION_NAME)
        // A saved flag takes precedence over the argument, because getBoolean on an existing
        // bundle never gives null. The argument is used only on first creation.
        hasToOpenComments = savedInstanceState?.getBoolean("hasToOpenComments")
            ?: arguments?.getBoolean(HAS_TO_OPEN_COMMENTS, false) ?: false
        // Requires the id argument, which every newInstance overload puts.
        goodItemDetailsViewModel.getGoodItemSimilarGoods(goodsItemId!!)
    }

    /**
     * Age gate for the rendered item. Confirming renders the page again through initGoodUi, and
     * declining leaves the screen.
     */
    fun showAreYou18Dialog() {
        showAreYou18Dialog(goodsItem!!, object : AreYouAdultDialogFragment.AreYouAdultDialogListener {
            override fun onAreYouAdultDialogPositiveClick(
                dialog: DialogFragment?,
                goodsItem: GoodsItem?
            ) {
                initGoodUi()
            }

            override fun onAreYouAdultDialogNegativeClick(dialog: DialogFragment?) {
                baseActivity.popBackStackOld()
            }
        })
    }

    /**
     * Opens the badge tooltip dialog only when the item has a tooltip with non-empty text, and
     * shows the badge text as its title.
     */
    private val tooltipClickListener = View.OnClickListener {
        goodsItem?.tooltip?.let { tooltip ->
            if (tooltip.text.isNotEmpty()) {
                val tooltipFragment = GoodsItemTooltipFragment(goodsItem!!.IconText, tooltip)
                tooltipFragment.show(childFragmentManager, childFragmentManager.javaClass.name)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_good_item_details, container, false)
    }

    /**
     * Replaces the activity's action bar with this layout's toolbar, clears the default title and
     * sets a fixed one. It then wires the favorite button and starts loading or rendering the
     * item.
     */
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        val supportActionBar = baseActivity.supportActionBar
        supportActionBar?.title = ""

        val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.setNavigationIcon(R.drawable.ic_back)

        val title: UtkonosTextView = rootView.findViewById(R.id.toolbar_title)
        title.text = getString(R.string.title_activity_goods_details)
        baseActivity.setSupportActionBar(toolbar)
        AppUtils.setSerifFontForMenu(toolbar.menu)

        rootView.findViewById<FavoriteButton>(R.id.buttonAddToFavorite).setOnClickListener {
            changeGoodsFavoriteStatus()
        }

        initGoodsItemDetails()

    }

    /**
     * Opens the list of goods in the item's default category, using a fixed fallback name when the
     * item has none and category id 0 when its category id is null.
     */
    private fun openCategoryGoods() {
        val categoryName = if (goodsItem?.DefaultCategoryName != null) {
            goodsItem!!.DefaultCategoryName
        } else {
            "Все товары"
        }
        startFragment(
            GoodsFragment.newInstance(
                null,
                categoryName,
                goodsItem?.GoodsCategoryId ?: 0
            )
        )
    }

    /**
     * Handles the button shown for out-of-stock items and takes the first matching branch.
     * Preorderable items open PreorderFragment, items with alternatives open
     * AlternativeGoodsFragment, and any other item opens a notification dialog on the parent
     * fragment manager with -1 as its second argument.
     */
    fun createPreOrder() {
        goodsItem = goodsItemDetails?.GoodsItemList?.get(0)
        if (goodsItem != null) {
            if (goodsItem!!.preorder) {
                val fm = childFragmentManager
                PreorderFragment.newInstance(goodsItem!!).show(fm, fm.javaClass.name)
            } else if (goodsItem!!.AlternativesGoodsIds!!.isNotEmpty()) {
                startFragment(AlternativeGoodsFragment.newInstance(goodsItem))
            } else {
                // An IllegalStateException thrown while showing the dialog, as Fragment
                // transactions do after state is saved, is logged and not rethrown.
                try {
                    val fm = fragmentManager
                    if (fm != null) {
                        CreateNotificationFragment.newInstance(
                            goodsItem!!,
                            -1
                        ).show(fm, fm.javaClass.name)
                    }
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
            }
        }
    }

    /**
     * With at least one comment loaded, opens the full comments screen. Otherwise, including
     * before any details arrive, opens the rating dialog for the first item, or for null.
     */
    fun showRateFragment() {
        if (goodsItemDetails != null && (goodsItemDetails!!.CommentList != null) && goodsItemDetails!!.CommentList!!.isNotEmpty()) {
            startFragment(
                GoodCommentsFragment.newInstance(
                    goodsItemDetails?.GoodsItemList?.get(0),
                    goodsItemDetails?.CommentList
                )
            )
        } else {
            val fm = childFragmentManager
            RateFragment.newInstance(goodsItemDetails?.GoodsItemList?.get(0))
                .show(fm, fm.javaClass.name)
        }
    }

    /**
     * Success callback of GoodsItemSearchByidRequest, reached both on first load and on every
     * reload from the event subscribers.
     */
    override fun onGoodsItemDetailsLoaded(answer: UtkonosAnswer) {
        goodsItemDetails = answer.getBody(GoodsItemDetails::class.java) as GoodsItemDetails
        // goodsItem still holds the previously rendered item here, so on the first load it is null
        // and no event is posted. On a reload with a changed user rating, a sticky event carries
        // the new item to subscribers, including ones that register later.
        if (goodsItem != null && goodsItemDetails != null) {
            if (goodsItemDetails!!.GoodsItemList?.get(
                    0
                )?.userRating != goodsItem?.userRating
            ) {
                EventBus.getDefault()
                    .postSticky(AddGoodRatingEvent(goodsItemDetails?.GoodsItemList?.get(0)))
            }
        }
        initGoodUi()
        // The flag is cleared before navigating so that later reloads do not open the comments
        // screen again.
        if (hasToOpenComments && !goodsItemDetails?.GoodsItemList.isNullOrEmpty()) {
            hasToOpenComments = false
            startFragmentWithoutAnimation(
                GoodCommentsFragment.newInstance(
                    goodsItemDetails?.GoodsItemList?.get(
                        0
                    ), goodsItemDetails?.CommentList
                )
            )
        }
    }

    /**
     * Failures are only logged; the progress indicator is left as it was.
     */
    override fun onGoodsItemDetailsError(error: String?) {
        Timber.e("onGoodsItemDetailsError $error")
    }

    /**
     * Shows the rating returned in the response body of the rating request.
     */
    override fun onRatingAdded(answer: UtkonosAnswer) {
        val added = answer.getBody(GoodsItem::class.java) as GoodsItem
        setRating(added.Rating)
    }

    override fun onRatingAddError(error: String?) {
        Timber.e("onRatingAddError: $error")
    }

    /**
     * Decides between fetching, leaving and rendering. Without details it fetches by id, or leaves
     * when there is no id. With an empty or missing item list it leaves. Otherwise it syncs counts
     * with the cart and renders.
     */
    private fun initGoodsItemDetails() {
        // The not-found layout may still be visible from an earlier failed render, so it is hidden
        // before trying again.
        if (view != null) {
            val goodLayout =
                view!!.findViewById<LinearLayout>(R.id.goodNotFound)
            goodLayout?.visibility = View.GONE
        }
        if (goodsItemDetails == null) {
            if (goodsItemId != null) {
                getGoodsItemDetails()
            } else {
                baseActivity.popBackStackOld()
            }
        } else if (goodsItemDetails!!.GoodsItemList == null || goodsItemDetails!!.GoodsItemList?.size ?: 0 <= 0) {
            baseActivity.popBackStackOld()
        } else {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsItemDetails!!.GoodsItemList!!)
            initGoodUi()
        }
    }

    /**
     * Shows the progress indicator and sends the request; the answer arrives in
     * onGoodsItemDetailsLoaded or onGoodsItemDetailsError. The event subscribers call this too, so
     * a reload always ends in a full render.
     */
    private fun getGoodsItemDetails() {
        if (view != null) {
            val progress = view!!.findViewById<CircularProgressBar>(R.id.progress)
            progress?.visibility = View.VISIBLE
        }
        GoodsItemSearchByidRequest(this).goodsItemSearchById(goodsItemId)
    }

    /**
     * Renders every part of the page from the first item of goodsItemDetails. It runs again on
     * each reload and after the age dialog, so each step sets a view state instead of adding to
     * one.
     */
    private fun initGoodUi() {
        view?.findViewById<CircularProgressBar>(R.id.progress)?.visibility = View.GONE

        // Nothing is drawn while the fragment is not visible; the progress indicator has already
        // been hidden above.
        if (!isVisible) {
            return
        }

        try {
            val goodsItem: GoodsItem? = goodsItemDetails?.GoodsItemList.orEmpty()[0]
            this.goodsItem = goodsItem
            // A missing item list is treated as empty, so it reaches the catch below. An
            // unconfirmed adult product stops rendering until the age dialog is answered.
            if (goodsItem!!.isAdultGood && !AppUtils.isConfirmedAdult()) {
                showAreYou18Dialog()
                return
            }
        } catch (e: IndexOutOfBoundsException) {
            // An empty item list shows a message, leaves the screen, and reveals the not-found
            // layout in place of the progress indicator.
            baseActivity.showInfoMessage("К сожалению, в настоящий момент этот товар недоступен для просмотра")
            baseActivity.popBackStackOld()
            requireView().findViewById<CircularProgressBar>(R.id.progress)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.goodNotFound).visibility = View.VISIBLE
            return
        }

        // Only an item already in the cart needs its counts copied from the cart into the loaded
        // list.
        val cartUtils = UtkonosApplication.getApp().cartUtils
        val item = cartUtils.goodsItemsInCart.find {
            it.Id == goodsItem?.Id
        }
        if (item != null) {
            UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(goodsItemDetails?.GoodsItemList)
        }
        requireView().findViewById<UtkonosTextView>(R.id.textName).text = goodsItem!!.Name

        val adapter = GoodsImagePreviewAdapter(this, goodsItem!!.Images)
        requireView().findViewById<ViewPager2>(R.id.pager)?.adapter = adapter
        // The indicator follows the pager that the image adapter was just assigned to.
        requireView().findViewById<CirclePageIndicator>(R.id.indicator)?.let {
            it.setViewPager(requireView().findViewById(R.id.pager))
        }
        // The badge background is cleared first because a repeated render may switch the badge
        // from shown to hidden.
        requireView().findViewById<UtkonosTextView>(R.id.textIconText)?.setBackgroundResource(0)

        // The badge has three states. It shows the icon text with a tooltip when there is text and
        // stock, an unavailable label when Count is 0, and is otherwise invisible so it keeps its
        // space. Example: empty text with Count 3 hides it.
        if (!TextUtils.isEmpty(goodsItem!!.IconText) && goodsItem!!.Count != 0) {
            try {
                requireView().findViewById<FrameLayout>(R.id.contentIcon)
                    ?.let { it.visibility = View.VISIBLE }
                requireView().findViewById<UtkonosTextView>(R.id.textIconText)?.let {
                    it.text = goodsItem!!.IconText
                }
                requireView().findViewById<UtkonosTextView>(R.id.textIconText)
                    ?.let { it.setBackgroundResource(R.drawable.goods_minicard_discount_background) }
                requireView().findViewById<FrameLayout>(R.id.contentIcon)
                    ?.let { frameLayout -> frameLayout.setOnClickListener(tooltipClickListener) }
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        } else if (goodsItem!!.Count == 0) {
            requireView().findViewById<UtkonosTextView?>(R.id.textIconText)
                ?.let { it.text = requireContext().getString(R.string.label_unavailable_title) }
            requireView().findViewById<UtkonosTextView>(R.id.textIconText)
                ?.setBackgroundResource(R.drawable.goods_minicard_discount_background)
            requireView().findViewById<FrameLayout>(R.id.contentIcon)
                ?.let { it.visibility = View.VISIBLE }
        } else {
            requireView().findViewById<FrameLayout>(R.id.contentIcon)
                ?.let { it.visibility = View.INVISIBLE }
        }

        // The description is shown as HTML only when it has non-blank text; otherwise its section
        // is removed from the layout.
        if (goodsItem?.Description.isNullOrBlank().not()) {
            requireView().findViewById<UtkonosTextView>(R.id.textDescription)
                ?.text = AppUtils.fromHtml(goodsItem?.Description ?: "")
            requireView().findViewById<LinearLayout>(R.id.description)
                ?.let { it.visibility = View.VISIBLE }
        } else {
            requireView().findViewById<LinearLayout>(R.id.description)
                ?.let { it.visibility = View.GONE }
        }

        goodsItem?.let { setRating(it.Rating) }
        setFavorite()

        // A NullPointerException while building the property list is logged and does not stop the
        // render.
        try {
            updateGoodsPropertyList()
        } catch (e: NullPointerException) {
            Timber.e(e)
        }

        requireView().findViewById<FrameLayout>(R.id.mainContent)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<NestedScrollView>(R.id.pageScrollView)?.let {
            it.visibility = View.VISIBLE
        }
        requireView().findViewById<CircularProgressBar>(R.id.progress)?.let {
            it.visibility = View.GONE
        }

        view?.let {
            val layout = it

            // The per-unit price always shows. Its color and the old-price view below depend on
            // whether a discount exists.
            layout.findViewById<UtkonosTextView>(R.id.textPricePerUnit).let {
                it.text = goodsItem!!.getPriceForMinimalUnit()
            }

            requireView().findViewById<UtkonosRegularTextView>(R.id.textPriceOld).apply {
                setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.styleLightGrayBlue
                    )
                )
            }

            // An old price of 0.0 means no discount, so the old price is hidden and the current
            // price uses the normal color. Any other value is shown struck through, and the
            // current price turns red.
            if (goodsItem!!.getOldPrice() == 0.0) {
                requireView().findViewById<UtkonosRegularTextView>(R.id.textPriceOld).let {
                    it.visibility = View.GONE
                }

                requireView().findViewById<UtkonosTextView>(R.id.textPricePerUnit)
                    .setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.styleLightActive
                        )
                    )
            } else {
                requireView().findViewById<UtkonosRegularTextView>(R.id.textPriceOld).let {
                    it.text = goodsItem?.getOldPriceForMinimalUnit()
                    it.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                }
                requireView().findViewById<UtkonosTextView>(R.id.textPricePerUnit)
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed))
            }

            // Prepares the bottom price panel before passing the item to the view itself.
            val view = layout.findViewById<GoodDetailsPriceView>(R.id.bottomCartButton)
            view.setBackgroundColor(requireContext().getColor(R.color.viewPriceBackground))
            setShoppingCartView(view)
            view.setButtonAddToCart(goodsItem!!)


            val indicator = layout.findViewById<CirclePageIndicator>(R.id.indicator)

            // The page indicator shows only when there is more than one image.
            if (goodsItem!!.Images.size > 1) {
                indicator.visibility = View.VISIBLE
            } else {
                indicator.visibility = View.GONE
            }

            val commentsList = layout.findViewById<RecyclerView>(R.id.commentsList)
            val commentsMutableList = mutableListOf<CommentList.Comment>()

            val feedbackCountText = layout.findViewById<UtkonosTextView>(R.id.countOfFeedback)
            val noFeedback = layout.findViewById<UtkonosTextView>(R.id.noFeedback)
            val buttonSeeMore = layout.findViewById<UtkonosTextView>(R.id.buttonSeeMore)
            val ratingView = layout.findViewById<RatingView>(R.id.rating)

            // Runs only when the response has a comment list; with none, the comment views keep
            // whatever state they had.
            goodsItemDetails?.CommentList?.apply {
                if (this.isNotEmpty()) {
                    // Builds a bracketed count from the plural resource, passing the size both to
                    // choose the form and to fill it in.
                    val feedbackCountString = "(${
                        resources.getQuantityString(
                            R.plurals.feedback_plurals,
                            this.size,
                            this.size
                        )
                    })"
                    feedbackCountText.text = feedbackCountString
                    feedbackCountText.visibility = View.VISIBLE
                    ratingView.setRating(goodsItem!!.Rating?.Rate ?: 0)
                    ratingView.visibility = View.VISIBLE

                    noFeedback.visibility = View.GONE
                    buttonSeeMore.visibility = View.VISIBLE
                } else {
                    ratingView.visibility = View.GONE
                    feedbackCountText.visibility = View.GONE
                    noFeedback.visibility = View.VISIBLE
                    buttonSeeMore.visibility = View.GONE
                }

                // The LiveData is set only when it is empty or the comment count changed, which
                // avoids emitting an identical list on every reload.
                if (goodItemDetailsViewModel.commentsListLd.value == null || this.size != goodItemDetailsViewModel.commentsListLd.value?.size) {
                    goodItemDetailsViewModel.commentsListLd.value = this
                }
                commentsMutableList.addAll(getFiveCommentsList(this))
            }


            // The create callback opens the rating dialog. The refresh callback asks the view
            // model to reload comments, and the new list returns through the observer below.
            val commentAdapter =
                GoodsCommentsAdapter(context, object : GoodsCommentsAdapter.GoodsCommentsListener {

                    override fun onCreateComment() {
                        childFragmentManager.let { fm ->
                            RateFragment.newInstance(
                                goodsItem
                            ).show(fm, fm.javaClass.name)
                        }
                    }

                    override fun onRefreshComments() {
                        goodItemDetailsViewModel.getComments(goodsItem!!.Id)
                    }

                }, goodsItem, commentsMutableList)
            commentAdapter.setAdapterType(GoodsCommentsAdapter.Type.GOOD_ITEM_DETAILS)
            // Earlier observers are removed because this method runs again with the same
            // viewLifecycleOwner; without this, each reload would add another observer.
            goodItemDetailsViewModel.commentsListLd.removeObservers(viewLifecycleOwner)
            goodItemDetailsViewModel.commentsListLd.observe(viewLifecycleOwner, object : Observer<List<CommentList.Comment>?> {
                override fun onChanged(value: List<CommentList.Comment>?) {
                    // A null list leaves the adapter unchanged; any other list is trimmed to five
                    // for the preview.
                    commentAdapter.setCommentsList(getFiveCommentsList(value ?: return))
                }
            })
            commentsList.adapter = commentAdapter


            val forgottenGoodsLayout =
                layout.findViewById<ConstraintLayout>(R.id.layout_forgotten_goods)

            val forgottenGoodsList = forgottenGoodsLayout.findViewById<RecyclerView>(R.id.forgottenGoods)

            // The similar-goods LiveData is observed the same way. A non-empty list gets a new
            // adapter that reports clicks to this fragment, and an empty or null list hides the
            // whole section.
            goodItemDetailsViewModel.goodItemSimilarListLd.removeObservers(viewLifecycleOwner)
            goodItemDetailsViewModel.goodItemSimilarListLd.observe(viewLifecycleOwner, object : Observer<GoodsItemList?> {
                override fun onChanged(value: GoodsItemList?) {
                    if (null != value?.GoodsItemList && value.GoodsItemList!!.size > 0) {
                        forgottenGoodsLayout.visibility = View.VISIBLE
                        val forgottenAdapter = RVGoodsAdapter(
                            requireContext(),
                            value.GoodsItemList,
                            this@GoodItemDetailsFragment,
                            2
                        )
                        // The source tag goes to the analytics events logged when a similar item
                        // comes into view or is opened.
                        forgottenAdapter.setSource("similar_products")
                        forgottenAdapter.setOnScrollListener(object : RVGoodsAdapter.OnScrollListener {
                            override fun onItemView(item: GoodsItem, source: String?) {
                                AnalyticsImpl.logViewItemEvent(item, source)
                            }
                        })
                        forgottenGoodsList.adapter = forgottenAdapter
                    } else {
                        forgottenGoodsLayout.visibility = View.GONE
                    }
                }
            })

            // The section title and its button are set on every render; the button opens the
            // item's category list.
            forgottenGoodsLayout.findViewById<UtkonosTextView>(R.id.forgottenGoodsTitle).text = getString(R.string.similar_goods)

            forgottenGoodsLayout.findViewById<UtkonosTextView>(R.id.buttonShowOrders).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    openCategoryGoods()
                }
            }

            // Tapping the rating area and tapping the see-more button both go to showRateFragment.
            layout.findViewById<LinearLayout>(R.id.ratingLayout).setOnClickListener {
                showRateFragment()
            }



            layout.findViewById<UtkonosTextView>(R.id.buttonSeeMore).setOnClickListener {
                showRateFragment()
            }

        }

        // A source of "unknown" is replaced by the stored previous screen, which itself defaults
        // to "unknown".
        AnalyticsImpl.logViewProductPageEvent(if (source == "unknown") {
            SettingsManager.getInstance().getString("previous_screen", "unknown")
        } else {
            source
        }, goodsItem)
    }

    /**
     * Caps the preview at five comments. For example, 7 comments give the first 5, while 3 give
     * all 3 unchanged.
     */
    private fun getFiveCommentsList(comments: List<CommentList.Comment>): List<CommentList.Comment> {
        if (comments.size >= 5) {
            return comments.subList(0, 5)
        }
        return comments
    }

    /**
     * Fills the price panel and chooses between the counter and the out-of-stock button. The only
     * call here passes the default true, so the last branch, which hides both buttons, is unused
     * within this file.
     */
    private fun setShoppingCartView(layout: View, isButtonAddToCardVisible: Boolean = true) {
        val viewGroup = layout.findViewById<LinearLayout>(R.id.pricePanel)
        viewGroup.visibility = View.VISIBLE
        val priceView = viewGroup.findViewById<UtkonosTextView>(R.id.textPrice)
        // Keeping this view lets the counter's total-price callback update the same text later.
        textPrice = priceView

        val buttonCreatePreorder =
            viewGroup.findViewById<AppCompatImageView>(R.id.buttonCreatePreorder)
        val buttonAddToCard = viewGroup.findViewById<GoodCounterButton>(R.id.buttonAddToCard)

        if (goodsItem != null) {
            // A price for the minimal unit is shown while the item is not in the cart; once
            // InCartCount is above 0, the cart total is shown instead.
            textPrice.text = if (goodsItem!!.InCartCount == 0) {
                goodsItem!!.getPriceForMinimalUnit()

            } else {
                goodsItem!!.getTotalPrice()
            }
        }
        textPrice.visibility = View.VISIBLE

        if (goodsItem!!.getOldPrice() == 0.0) {
            textPrice.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.styleLightActive
                )
            )

        } else {
            textPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.styleLightRed))
        }

        if (isButtonAddToCardVisible) {
            // With Count 0 the preorder button replaces the counter. Its icon is the swap icon
            // when alternatives exist and the notification icon when the item is not preorderable;
            // otherwise the layout's default icon stays.
            if (goodsItem!!.Count == 0) {
                buttonCreatePreorder?.visibility = View.VISIBLE
                buttonAddToCard?.visibility = View.INVISIBLE

                buttonCreatePreorder?.setOnClickListener {
                    createPreOrder()
                }
                val alternativesList = goodsItem!!.AlternativesGoodsIds

                buttonCreatePreorder?.visibility = View.VISIBLE

                if (alternativesList!!.isNotEmpty()) {
                    buttonCreatePreorder?.setImageDrawable(
                        viewGroup.context?.resources?.let {
                            ResourcesCompat.getDrawable(it, R.drawable.ic_good_change, null)
                        }
                    )
                } else if (!goodsItem!!.preorder) {
                    buttonCreatePreorder?.setImageDrawable(
                        viewGroup.context?.resources?.let {
                            ResourcesCompat.getDrawable(it, R.drawable.ic_good_notification, null)
                        }
                    )
                }

            } else {
                buttonCreatePreorder?.visibility = View.INVISIBLE
                buttonAddToCard?.visibility = View.VISIBLE
                // An in-stock item gets the counter listener before the item is bound to the
                // counter.
                buttonAddToCard?.setOnAddGoodToCardListener(onAddGoodToCardListener)
                if (goodsItem != null) {
                    buttonAddToCard?.setGood(goodsItem!!)
                }
            }
        } else {
            buttonAddToCard.visibility = View.GONE
            buttonCreatePreorder.visibility = View.GONE
        }
    }

    /**
     * The filled favorite icon shows only for a logged-in user when the first item has a
     * FavoriteCategoryId above 0; in every other case the plain icon shows.
     */
    private fun setFavorite() {
        if (AppUtils.isLoggedIn()) {
            val favoriteCategoryId: Int = goodsItemDetails?.GoodsItemList?.get(0)?.FavoriteCategoryId ?: 0
            if (favoriteCategoryId > 0) {
                requireView().findViewById<FavoriteButton>(R.id.buttonAddToFavorite)
                    ?.setImageResource(R.drawable.ic_bold_fav_new_active)
            } else {
                requireView().findViewById<FavoriteButton>(R.id.buttonAddToFavorite)
                    ?.setImageResource(R.drawable.ic_bold_fav_new)
            }
        } else {
            requireView().findViewById<FavoriteButton>(R.id.buttonAddToFavorite)
                ?.setImageResource(R.drawable.ic_bold_fav_new)
        }
    }

    /**
     * A null rating shows zero stars, hides both count texts and shows the no-comments label.
     * Otherwise it shows the star value, the vote count and the number of loaded comments, each
     * followed by a word that AppUtils chooses for that number.
     */
    private fun setRating(rating: GoodsItem.Rating?) {
        if (rating == null) {
            requireView().findViewById<RatingView>(R.id.goodsRating)?.setRating(0f)
            requireView().findViewById<UtkonosTextView>(R.id.textVotes)?.visibility = View.GONE
            requireView().findViewById<UtkonosTextView>(R.id.textVotesComment)?.visibility =
                View.GONE
            requireView().findViewById<UtkonosTextView>(R.id.textNoComments)?.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<UtkonosTextView>(R.id.textVotesComment)?.let {
                it.text = String.format(
                    Locale.getDefault(), "%d %s",
                    rating.Votes, AppUtils.getVotesCount(rating.Votes)
                )
            }
            requireView().findViewById<RatingView>(R.id.goodsRating)
                ?.setRating(rating.Rate)
            requireView().findViewById<UtkonosTextView>(R.id.textVotes)?.let {
                it.text = String.format(
                    Locale.getDefault(), "%d %s",
                    goodsItemDetails?.CommentList?.size, AppUtils.getCommentCount(
                        goodsItemDetails?.CommentList?.size ?: 0
                    )
                )
            }
            requireView().findViewById<UtkonosTextView>(R.id.textVotes)?.visibility = View.VISIBLE
            requireView().findViewById<UtkonosTextView>(R.id.textVotesComment)?.visibility =
                View.VISIBLE
            requireView().findViewById<UtkonosTextView>(R.id.textNoComments)?.visibility = View.GONE
        }
    }

    /**
     * Records the first loaded item as pending and sends the favorite toggle. Only a change from
     * not-favorite, meaning a FavoriteCategoryId of 0 or null, is logged as an add, and any
     * exception is logged.
     */
    private fun changeGoodsFavoriteStatus() {
        try {
            val goodsItem: GoodsItem? = goodsItemDetails?.GoodsItemList?.get(0)
            suggestItem = goodsItem

            if (goodsItem?.FavoriteCategoryId ?: 0 == 0) {
                AnalyticsImpl.logAddToFavorites("product_page", this.goodsItem)
            }

            FavoriteItemModifyRequest(this).modify(suggestItem)

        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * When the loaded category list has more than one entry, opens the catalog at the item's
     * category. Otherwise opens the goods list with the list's entries, parent name and redirect
     * id.
     */
    private fun showGoodsCategory() {
        if ((goodsCategoryList?.GoodsCategoryList?.size ?: 0) > 1) {
            baseActivity.startCatalog(
                goodsItemDetails?.GoodsItemList?.get(0)?.GoodsCategoryId ?: 0
            )

        } else {
            startFragment(
                GoodsFragment.newInstance(
                    goodsCategoryList?.GoodsCategoryList,
                    goodsCategoryList?.parent?.Name,
                    goodsCategoryList?.parent?.redirectCategoryId ?: 0
                )
            )
        }
    }

    override fun onDeleteFromList(goodsItem: Any) {
        //do nothing
    }

    /**
     * Rebuilds the property list from scratch, which keeps repeated renders from stacking rows. It
     * holds one row showing OriginalId, which is added only when a context and an item exist.
     */
    private fun updateGoodsPropertyList() {
        val goodsItem: GoodsItem? = goodsItemDetails?.GoodsItemList?.get(0)
        val inflater = if (context != null) context!!.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater else null

        if (inflater != null && goodsItem != null) {
            requireView().findViewById<LinearLayout>(R.id.goodsPropertiesList)?.removeAllViews()

            // The row is inflated with the container's layout params but not attached, and is
            // added to the container explicitly below.
            val propertyLayout = inflater.inflate(
                R.layout.item_goods_property,
                requireView().findViewById(R.id.goodsPropertiesList),
                false
            )

            val propertyValue =
                propertyLayout.findViewById<AppCompatTextView>(R.id.propertyValue)

            propertyValue.text = goodsItem.OriginalId

            requireView().findViewById<LinearLayout>(R.id.goodsPropertiesList)?.addView(
                propertyLayout
            )
        }
    }

    override fun onLoadNextGoods() {
        //do nothing
    }

    /**
     * A similar item opens another details screen for that item's id, keeping the source that the
     * adapter reported.
     */
    override fun onGoodClick(goodsItem: Any, source: String) {
        startFragment(newInstance((goodsItem as GoodsItem).Id, source))
    }

    override fun onGoodLongClick(item: GoodsItem) {}

    /**
     * The age and alcohol checks requested by the mini cards reuse the same dialogs as the main
     * counter.
     */
    override fun onAdulthoodUnconfirmed(currentItem: GoodsItem, source: String) {
        showAreYou18Dialog(currentItem, null)
    }

    override fun onAlcoholConditions(currentItem: GoodsItem, source: String) {
        showAlcoholConditionsDialog(currentItem)
    }

    override fun onPersonalDiscountClick(goodsItem: GoodsItem, source: String) {}

    /**
     * Similar items toggle favorites through the same request, so completion can tell them apart
     * from the main item.
     */
    override fun onFavoriteClick(suggestItem: GoodsItem) {
        this.suggestItem = suggestItem
        FavoriteItemModifyRequest(this).modify(suggestItem)
    }

    override fun onPreorderButtonClick(item: GoodsItem, position: Int) {}

    /**
     * All cart changes from this screen and from its mini cards go through cartUtils.itemModify.
     */
    override fun onAddToCart(goodsItem: GoodsItem) {
        UtkonosApplication.getApp().cartUtils.itemModify(goodsItem)
    }

    /**
     * Sticky delivery means a comment event posted before this fragment subscribed still arrives.
     * The details are then fetched again, so the rating and comments refresh.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun refreshUserRating(event: AddGoodsCommentEvent?) {
        getGoodsItemDetails()
    }

    /**
     * Hides the progress indicator, keeps the list for showGoodsCategory and navigates at once.
     */
    override fun onGoodsCategoryLoaded(goodsCategoryList: GoodsCategoryList) {


        requireView().findViewById<CircularProgressBar>(R.id.progress)?.let {
            it.visibility = View.GONE
        }

        this.goodsCategoryList = goodsCategoryList
        showGoodsCategory()
    }

    override fun onGoodsCategorySearchError(error: String?) {
        Timber.e("onGoodsCategorySearchError: $error")
    }

    /**
     * Rebinds only the counter to the first loaded item after a cart change, without a reload; it
     * does nothing while there is no view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartItemModified(event: CartItemModifyEvent?) {
        if (view == null) return
        val layout: View? = view
        val view: View? = layout!!.findViewById(R.id.bottomCartButton)
        if (view != null) {
            val detailsPriceView = view as GoodDetailsPriceView?
            if (detailsPriceView != null) {
                val good: GoodsItem? = goodsItemDetails?.GoodsItemList?.get(0)
                if (good != null) {
                    val buttonAddToCard: GoodCounterButton? = detailsPriceView.findViewById(R.id.buttonAddToCard)
                    buttonAddToCard?.setGood(good)
                }
            }
        }
    }

    /**
     * A cart lookup fetches the details again so that in-cart counts and prices are rendered
     * afresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartLookup(event: CartLookupEvent?) {
        getGoodsItemDetails()
    }

    /**
     * The cart is refreshed after any favorite change, but the main icon is redrawn only when the
     * changed item equals the main item.
     */
    override fun onFavoriteItemModifyComplete(goodItemId: String) {
        UtkonosApplication.getApp().cartUtils.refreshCart()
        if (suggestItem == goodsItemDetails?.GoodsItemList?.get(0)) {
            setFavorite()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_goods_item_details, menu)
        AppUtils.setSerifFontForMenu(menu)
    }

    /**
     * Saves the comments flag so that a pending request to open them survives recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("hasToOpenComments", hasToOpenComments)
    }

    /**
     * Each factory puts the id and the source. The first two always put false for the comments
     * flag, only the second adds a promo action name for cart analytics, and the third lets the
     * caller ask for comments to open after loading.
     */
    companion object {
        private const val GOOD_ITEM_ID = "good_item_id"
        private const val HAS_TO_OPEN_COMMENTS = "has_to_open_comments"
        private const val PROMOACTION_NAME = "promoactionName"
        private const val SOURCE = "source"

        @JvmStatic
        fun newInstance(goodsItemId: String, source: String): GoodItemDetailsFragment {
            val fragment = GoodItemDetailsFragment()
            val args = Bundle()
            args.putString(GOOD_ITEM_ID, goodsItemId)
            args.putBoolean(HAS_TO_OPEN_COMMENTS, false)
            args.putString(SOURCE, source)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(goodsItemId: String, source: String, promoactionName: String?): GoodItemDetailsFragment {
            val fragment = GoodItemDetailsFragment()
            val args = Bundle()
            args.putString(GOOD_ITEM_ID, goodsItemId)
            args.putBoolean(HAS_TO_OPEN_COMMENTS, false)
            args.putString(SOURCE, source)
            args.putString(PROMOACTION_NAME, promoactionName)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            goodsItemId: String, hasToOpenComments: Boolean, source: String
        ): GoodItemDetailsFragment {
            val fragment = GoodItemDetailsFragment()
            val args = Bundle()
            args.putString(GOOD_ITEM_ID, goodsItemId)
            args.putBoolean(HAS_TO_OPEN_COMMENTS, hasToOpenComments)
            args.putString(SOURCE, source)
            fragment.arguments = args
            return fragment
        }
    }
}
