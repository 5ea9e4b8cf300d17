/*
 * Shows a recipe's ingredient goods as a list and adds all of them to the cart with one request
 * keyed by the recipe id. goodsIds, recipeId and recipeName come from the arguments and feed
 * provideRecipeBuyPresenter, so they must be set before the presenter is created. The presenter
 * owns the goods list and the totals and drives this view through RecipeBuyView callbacks such as
 * prepareListView, notifyAdapter and showProgress. Cart quantities are shared through the
 * application's cartUtils: onResume and the CartLookupEvent handler copy them onto the goods and
 * then rebind the adapter.
 */
package ru.torletor.lentochka.presentation.recipes

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arellomobile.mvp.presenter.InjectPresenter
import com.arellomobile.mvp.presenter.PresenterType
import com.arellomobile.mvp.presenter.ProvidePresenter

import fr.castorflex.android.circularprogressbar.CircularProgressBar

import java.io.Serializable

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import ru.torletor.lentochka.AppUtils
import ru.torletor.lentochka.R
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.lentochka.adapter.RVGoodsAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.CartList
import ru.torletor.lentochka.api.body.GoodsItem
import ru.torletor.lentochka.api.requests.CartChangeRecipeRequest
import ru.torletor.lentochka.dialog.CreateNotificationFragment
import ru.torletor.lentochka.events.CartLookupEvent
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.presentation.good.GoodItemDetailsFragment
import ru.torletor.lentochka.presentation.goodslist.AlternativeGoodsFragment
import ru.torletor.lentochka.presentation.preorder.PreorderFragment
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

class RecipeBuyFragment : BaseFragment(), RecipeBuyView {

    /**
     * Filled from the arguments in onAttach; goodsIds stays null for a fragment built by
     * newInstanceNew, because that factory never puts the key.
     */
    private var goodsIds: String? = null
    private var recipeId: String? = null
    private var recipeName: String? = null

    /**
     * Built in prepareListView; until then notifyAdapter's ?. call does nothing.
     */
    private var mGoodsAdapter: RVGoodsAdapter? = null

    /**
     * Assigned by the presenters binder, which creates the presenter through
     * provideRecipeBuyPresenter.
     */
    @InjectPresenter(type = PresenterType.LOCAL)
    lateinit var presenter: RecipeBuyPresenter

    @ProvidePresenter
    fun provideRecipeBuyPresenter() = RecipeBuyPresenter(
        goodsIds,
        recipeId,
        recipeName
    )

    /**
     * The values are read again on every attach, so they come back from the arguments Bundle after
     * the fragment is recreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        goodsIds = arguments?.getString("goodsIds")
        recipeId = arguments?.getString("recipeId")
        recipeName = arguments?.getString("recipeName")
    }

    /**
     * Only goodsIds, goods and totalCount are read back, in onViewCreated; recipeId and recipeName
     * are restored from the arguments instead.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.run {
            putString("goodsIds", goodsIds)
            putSerializable("goods", presenter.goodsItems as Serializable)
            putString("recipeId", recipeId)
            putString("recipeName", recipeName)
            putInt("totalCount", presenter.totalItemCount)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_recipe_buy, container, false)
    }


    override fun onResume() {
        super.onResume()
        UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(presenter.goodsItems)
        notifyAdapter()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        getBaseActivity().setSupportActionBar(requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar))

        val actionbar = requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title)
        actionbar.text = context?.getString(R.string.fragment_recipe_ingredients_title)

        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).setNavigationIcon(R.drawable.ic_back)

        // Missing keys fall back to defaults: goodsIds becomes "" and totalCount becomes 0.
        savedInstanceState?.let {

            goodsIds = it.getString("goodsIds", "")
            presenter.totalItemCount = it.getInt("totalCount")

            // The presenter's current list is replaced only when a saved list exists.
            if (it.getSerializable("goods") != null) {
                presenter.goodsItems =
                    it.getSerializable("goods") as ArrayList<GoodsItem>
            }

        }

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.buttonAddToCartIngredients)
            .setOnClickListener { addIngredientsToCart() }

        // Runs after the restore so that the presenter starts from the restored goods and count.
        presenter.onViewCreated()

    }

    override fun refreshCart() {
        UtkonosApplication.getApp().cartUtils.refreshCart()
    }

    /**
     * Counts come from the first entry of CartList and are written into the shared cart before the
     * bottom bar is updated; a NullPointerException is logged, and the panel then keeps its old
     * values.
     */
    override fun refreshTotalPricePanel(cartList: CartList) {
        try {
            val itemsCount = cartList.CartList[0].PositionsCount
            val totalCart = cartList.totalCost
            UtkonosApplication.getApp().cartUtils.cart.PositionsCount = cartList.CartList[0].PositionsCount
            UtkonosApplication.getApp().cartUtils.cart.TotalCost = cartList.TotalCost
            getBaseActivity().updateBottomBarCart(itemsCount, totalCart)
        } catch (e: NullPointerException) {
            Timber.e(e)
        }
    }

    /**
     * Both branches give the adapter the presenter's own goodsItems list, so notifyAdapter shows
     * whatever the presenter has changed in it. Tablets get a grid whose column count comes from
     * AppUtils with adapter mode 0; phones get a vertical list with dividers and mode 1.
     */
    override fun prepareListView() {
        if (resources.getBoolean(R.bool.isTablet)) {
            val mNoOfColumns = AppUtils.calculateNoOfColumns(context!!)
            requireView().findViewById<RecyclerView>(ru.torletor.R.id.recipeGoodsList).layoutManager =
                GridLayoutManager(context, mNoOfColumns)
            mGoodsAdapter = RVGoodsAdapter(
                context,
                presenter.goodsItems,
                presenter.goodsMiniCardListener,
                0
            )
        } else {
            requireView().findViewById<RecyclerView>(ru.torletor.R.id.recipeGoodsList).layoutManager =
                LinearLayoutManager(context)
            if (context != null) {
                val dividerItemDecoration = DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL)
                requireView().findViewById<RecyclerView>(ru.torletor.R.id.recipeGoodsList)
                    .addItemDecoration(dividerItemDecoration)
            }
            mGoodsAdapter = RVGoodsAdapter(
                context,
                presenter.goodsItems,
                presenter.goodsMiniCardListener,
                1
            )
        }
        mGoodsAdapter?.showAlternativeButton(true)
        mGoodsAdapter?.setSource("recipe")
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.recipeGoodsList).adapter = mGoodsAdapter
    }

    override fun notifyAdapter() {
        mGoodsAdapter?.swapData()
    }

    override fun showAlert(error: String) {
        getBaseActivity().showAlertMessage(error)
    }

    override fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progress).visibility = View.GONE
        }
    }

    /**
     * Success does not hide the progress bar; onCartLookupComplete hides it. Errors hide it here
     * and show the message, or "Unknown error" when it is null.
     */
    private val addIngredientsToCartRecipeListener = object :
        CartChangeRecipeRequest.CartChangeRecipeListener {

        override fun onCartChangeRecipeComplete(cartList: CartList) {
            showInfoMessage("Ингредиенты добавлены в корзину")
            refreshCart()
        }

        override fun onCartChangeRecipeError(error: String?) {
            showProgress(false)
            showAlertMessage(error ?: "Unknown error")
        }
    }

    /**
     * The goods count and prices are used only for analytics; the request itself sends just
     * recipeId.
     */
    private fun addIngredientsToCart() {
        val itemsCount = presenter.goodsItems.size
        val recipeOldPrice = presenter.recipeOldPrice
        val recipeDiscount = presenter.recipeDiscount
        AnalyticsImpl.logAddRecipeIngredientsToCart(
            recipeId, recipeName, itemsCount, recipeOldPrice, recipeDiscount, presenter.recipePrice
        )

        showProgress(true)
        CartChangeRecipeRequest(addIngredientsToCartRecipeListener).add(recipeId)
    }

    /**
     * The details screen is always opened with the source "recipe", whatever value is passed in.
     */
    override fun navigateToGoodItemsDetails(id: String, source: String) {
        startFragment(GoodItemDetailsFragment.newInstance(id, "recipe"))
    }

    /**
     * The bottom sheet lives in the child fragment manager and is tagged with that manager's class
     * name.
     */
    override fun navigateToPreorder(item: GoodsItem) {
        val fragmentManager = childFragmentManager
        val bottomSheetFragment = PreorderFragment.newInstance(item)
        bottomSheetFragment.show(fragmentManager, fragmentManager.javaClass.name)
    }

    override fun navigateToAlternativeGoods(item: GoodsItem) {
        startFragment(AlternativeGoodsFragment.newInstance(item))
    }

    /**
     * Request code 100 identifies the result when the dialog reports back to this fragment; an
     * IllegalStateException thrown by show is logged and no dialog appears.
     */
    override fun navigateToCreateNotification(item: GoodsItem, position: Int) {
        try {
            fragmentManager?.let {
                CreateNotificationFragment.newInstance(item, position).also { notification ->
                    notification.setTargetFragment(this, 100)
                }.show(it, it.javaClass.name)
            }
        } catch (e: IllegalStateException) {
            Timber.e(e)
        }
    }

    /**
     * Passes null as the second argument of the base-class overload.
     */
    override fun showAreYou18Dialog(goodsItem: GoodsItem) {
        showAreYou18Dialog(goodsItem, null)
    }

    /**
     * Delivered on the main thread; it hides the progress bar started by addIngredientsToCart and
     * copies the refreshed cart quantities onto the goods.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCartLookupComplete(event: CartLookupEvent) {
        showProgress(false)
        UtkonosApplication.getApp().cartUtils.setGoodsCountAsCart(presenter.goodsItems)
        notifyAdapter()
    }

    /**
     * newInstance sets the fields directly and also stores them in the arguments, and onAttach
     * later overwrites the fields from those arguments; newInstanceNew leaves out goodsIds, so the
     * presenter receives null for it.
     */
    companion object {
        fun newInstance(goodsIds: String, recipeId: String?, recipeName: String?) =
            RecipeBuyFragment().apply {
                this.goodsIds = goodsIds
                this.recipeId = recipeId
                this.arguments = Bundle().apply {
                    putString("goodsIds", goodsIds)
                    putString("recipeId", recipeId)
                    putString("recipeName", recipeName)
                }
            }

        fun newInstanceNew(recipeId: String?, recipeName: String?) =
            RecipeBuyFragment().apply {
                this.recipeId = recipeId
                this.arguments = Bundle().apply {
                    putString("recipeId", recipeId)
                    putString("recipeName", recipeName)
                }
            }
    }
}
