/*
 * Shows one promotion's product sets: a header with title, banner, remaining time and description,
 * above a list of sets whose goods can be opened, favorited, added to the cart or preordered.
 * newInstance puts the promotion id into the arguments, and onActivityCreated reads it back, sizes
 * the banner and builds the view model from it. It then observes five LiveData streams, each
 * feeding one private update method. The sets adapter is created on the first non-null list and
 * reused after that. The two listener fields send set-level adding to the view model, and
 * goods-level events to other fragments, dialogs or the cart helper.
 */
package ru.torletor.lentochka.presentation.product_sets_action

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import ru.torletor.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.body.ProductSet
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.api.requests.FavoriteItemModifyRequest
import ru.torletor.lentochka.dialog.CreateNotificationFragment
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderFragment
import ru.torletor.lentochka.view.RoundedCornersTransformation
import ru.torletor.lentochka.view.UtkonosTextView
import timber.log.Timber

class ProductSetsActionFragment  : BaseFragment() {

/**
 * Assigned only in onActivityCreated; addSetToCartListener calls model.addSetToCart, so it relies
 * on this having run first.
 */
lateinit var model: ProductSetsActionViewModel
    /**
     * Holds an empty string when the fragment has no arguments or the id key is missing.
     */
    private lateinit var actionId: String
    var scrollView: NestedScrollView? = null
    var displayMetrics: DisplayMetrics? = null

    companion object {
        private const val ARG_PROMO_ID = "promoaction_id"
        private const val FROM_MAIN = "from_main"
        @JvmStatic
        fun newInstance(actionId: String, fromMain: Boolean) =
            ProductSetsActionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PROMO_ID,actionId)
                    putBoolean(FROM_MAIN, fromMain)

                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        if (scrollView == null) view?.findViewById<NestedScrollView>(R.id.scrollview)
        return inflater.inflate(ru.torletor.lentochka.R.layout.fragment_product_sets_action,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The toolbar's back arrow forwards to the activity's back handling, which closes this
        // screen like the system back button.
        view.findViewById<Toolbar>(ru.torletor.lentochka.R.id.toolbar).apply {
            setNavigationIcon(ru.torletor.lentochka.R.drawable.ic_back)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The spinner is shown before the view model exists, so the screen shows loading until
        // getProgress first emits false.
        requireView().findViewById<CircularProgressBar>(R.id.progress).visibility = View.VISIBLE
        actionId = if (this.arguments != null) requireArguments().getString(ARG_PROMO_ID,"") as String else ""

        displayMetrics = this.context?.resources?.displayMetrics

        val view: ImageView? = requireView().findViewById(R.id.banner)

        var layoutParams = view?.layoutParams

        // Banner width is the smaller screen side minus 32 dp of margin, and 710 px stands in for
        // a missing side. For example, on a 1080x1920 screen at density 3 the width is 1080 - 96 =
        // 984 px, and the height is 300 * 984 / 710 = 415.77, truncated to 415. Without metrics
        // the width is 710 - 32 = 678 and the height is 286.
        val maxDensPixels: Float = kotlin.math.min(displayMetrics?.widthPixels ?: 710, displayMetrics?.heightPixels ?: 710) - 32 * (displayMetrics?.density ?: 1.0F)
        val height : Int = (300 * maxDensPixels / 710).toInt()

        // Changes the banner's existing params object in place; if the banner view or its params
        // are null, both assignments do nothing.
        layoutParams?.height = height
        layoutParams?.width = maxDensPixels.toInt()

        // The factory hands actionId to the view model. Because it is scoped to this fragment, the
        // same instance and its loaded data outlive configuration changes.
        model = ViewModelProviders.of(this,ProductSetsActionViewModelFactory(actionId = actionId)).get(ProductSetsActionViewModel::class.java)
        with(model){
            // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed
            // and never touches a dead view through requireView.
            getPromoAction().observe(viewLifecycleOwner, Observer {
                updateHeader(it)
            })

            getSetsList().observe(viewLifecycleOwner, Observer {
                updateSetsListView(it)
            })
            getProgress().observe(viewLifecycleOwner, Observer{
                showProgress(it)
            })

            getErrorOccurrence().observe(viewLifecycleOwner, Observer {
                errorOccurred(it)
            })

            getAddingSetToCartSuccess().observe(viewLifecycleOwner, Observer {
                addingSetToCartSuccess(it)
            })
        }
    }

    /**
     * An error here is treated as an expired promotion: the user sees the alert and the screen is
     * closed at once.
     */
    private fun errorOccurred(occurred: Boolean) {
        if(occurred){
            baseActivity.showAlertMessage("Срок действия промоакции закончился")
            baseActivity.onBackPressed()
        }
    }

    private fun addingSetToCartSuccess(success: Boolean) {
        if(success)
            baseActivity.showInfoMessage("Сет добавлен в корзину")
        else
            baseActivity.showAlertMessage("Ошибка добавления сета в корзину")
    }

    private fun updateHeader(promoAction: PromoactionList.Promoaction?) {
        // Skips the header when the shown description already equals the incoming one. Repeated
        // emissions of the same promotion therefore do not reload the banner or reset the title
        // and timer text.
        if(requireView().findViewById<UtkonosTextView>(R.id.description).text == promoAction?.Description) return
        updateTitle(promoAction)
        updateBanner(promoAction)
        updateTimeEnd(promoAction)
        updateDescription(promoAction)
    }


    private fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<CircularProgressBar>(R.id.progress).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.progressScreen).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar>(R.id.progress).visibility = View.GONE
            requireView().findViewById<View>(R.id.progressScreen).visibility = View.GONE
        }
    }

    private fun updateTitle(promoAction: PromoactionList.Promoaction?){
        // Uses the promotion's Name unless the promotion is null or reports isEmpty, in which case
        // the default sets title from resources is shown.
        getView()?.findViewById<UtkonosTextView>(ru.torletor.lentochka.R.id.toolbar_title)?.text = promoAction?.takeIf {!it.isEmpty}?.let { it.Name } ?:getString(
            ru.torletor.lentochka.R.string.title_fragment_sets_action
        )
    }

    private fun updateDescription(promoAction: PromoactionList.Promoaction?){
        // A null promotion or Description sets the text to null, which empties the description
        // field.
        requireView().findViewById<UtkonosTextView>(R.id.description)?.text = promoAction?.Description

    }

    private fun updateBanner(promoAction: PromoactionList.Promoaction?){
        // Without a promotion, whatever the banner already shows is left in place.
        if(promoAction == null) return
        // Rounds the banner corners by 8 dp in pixels; for example, density 3 gives 24 px, and
        // missing metrics give 8 px.
        val corners: Int = (8 * (this.displayMetrics?.density ?: 1.0F)).toInt()
        val transformation = RoundedCornersTransformation(corners,0)

        // The IllegalArgumentException catch covers failures Picasso throws while building the
        // request. Failures during the asynchronous load arrive in onError instead, and both are
        // only logged.
        if(promoAction.BannerImage != null)
        {
            try {
                Picasso.get().load(promoAction.BannerImage)
                    .placeholder(ru.torletor.lentochka.R.drawable.placeholder_good_photo)
                    .transform(transformation)
                    .fit()
                    .into(requireView().findViewById(R.id.banner), object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception) {
                            Timber.e(e)
                        }
                    })
            } catch (e: IllegalArgumentException) {
                Timber.e(e)
            }
        }
    }


    private fun updateTimeEnd(promoAction: PromoactionList.Promoaction?){
        val timeEndText = "Осталось: ${promoAction?.remainingTime}"
        requireView().findViewById<UtkonosTextView>(R.id.textActionTimeEnd)?.text = timeEndText
    }

    /**
     * A null list is ignored. The first non-null list creates the layout manager and adapter.
     * Later lists replace productSets on the existing adapter and redraw all rows with
     * notifyDataSetChanged.
     */
    private fun updateSetsListView(setsList: ArrayList<ProductSet>?){
        if(setsList == null)
            return

        requireView().findViewById<RecyclerView>(R.id.setsListView).apply {
            val adapter = this.adapter
            if(adapter != null){
                (adapter as ProductSetsAdapter).productSets = setsList
                adapter.notifyDataSetChanged()
            }else {
                requireView().findViewById<RecyclerView>(R.id.setsListView).layoutManager =
                    LinearLayoutManager(this@ProductSetsActionFragment.context, LinearLayoutManager.VERTICAL, false)

                requireView().findViewById<RecyclerView>(R.id.setsListView).adapter = ProductSetsAdapter(
                        this@ProductSetsActionFragment.context,
                        setsList,
                        goodsMiniCardListener,
                        addSetToCartListener
                    )
            }
        }
    }

    /**
     * Passed into ProductSetsAdapter so a set's add button reaches the view model by set id; the
     * outcome returns through getAddingSetToCartSuccess.
     */
    private val addSetToCartListener : ProductSetsAdapter.AddSetToCartListener = object : ProductSetsAdapter.AddSetToCartListener{
        override fun onAddSetToCart(setId: String) {
            model.addSetToCart(setId)
        }
    }

    /**
     * Handles events from the goods cards inside each set; callbacks with empty bodies ignore
     * their event on this screen.
     */
    private val goodsMiniCardListener: RVGoodsAdapter.GoodsMiniCardListener = object : RVGoodsAdapter.GoodsMiniCardListener {
        override fun onPersonalDiscountClick(
            item: GoodsItem?,
            source: String?
        ) {

        }

        override fun onGoodClick(item: Any?, source: String?) {
            // Assumes the clicked item is a GoodsItem and opens its details, passing "promoaction"
            // as the source when none is given.
            val fragmentId = (item as GoodsItem).Id
            startFragment(GoodItemDetailsFragment.newInstance(fragmentId, source ?: "promoaction"))
        }

        // Any exception from building or sending the favorite change is logged and the UI is left
        // as is.
        override fun onFavoriteClick(item: GoodsItem?) {
            try {
                val favoriteItemModifyRequest = FavoriteItemModifyRequest(null)
                favoriteItemModifyRequest.modify(item)
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        override fun onAdulthoodUnconfirmed(goodItem: GoodsItem?, source: String?) {
            // The incoming source is not passed on; the age dialog receives null instead.
            showAreYou18Dialog(goodItem, null)
        }

        override fun onAlcoholConditions(goodItem: GoodsItem?, source: String?) {
            showAlcoholConditionsDialog(goodItem)
        }

        override fun onGoodLongClick(item: GoodsItem?) {

        }

        override fun onDeleteFromList(item: Any?) {
        }

        override fun onAddToCart(item: GoodsItem?) {
            // Adding a single good goes straight to the application-wide cart helper, not through
            // this screen's view model.
            UtkonosApplication.getApp().cartUtils.itemModify(item)
        }

        override fun onLoadNextGoods() {

        }

        // A preorder item opens PreorderFragment on the child fragment manager. Otherwise, if the
        // item has alternative goods, the alternatives screen opens; the !! throws when
        // AlternativesGoodsIds is null. With no alternatives, a notification dialog is shown with
        // this fragment as target under request code 100. The IllegalStateException that show can
        // throw once state has been saved is logged.
        override fun onPreorderButtonClick(item: GoodsItem?, position: Int) {
            if (item != null) {
                if (item.preorder) {
                    val fm = childFragmentManager
                    PreorderFragment.newInstance(item).show(fm, fm.javaClass.name)
                } else {
                    if (item.AlternativesGoodsIds!!.isNotEmpty())
                        startFragment(AlternativeGoodsFragment.newInstance(item))
                    else {
                        try {
                            val fm = fragmentManager
                            if (fm != null) {
                                CreateNotificationFragment.newInstance(item, position).also {
                                    it.setTargetFragment(this@ProductSetsActionFragment, 100)
                                    it.show(fm, fm.javaClass.name)
                                }
                            }
                        } catch (e: IllegalStateException) {
                            Timber.e(e)
                        }
                    }
                }
            }
        }
    }
}
