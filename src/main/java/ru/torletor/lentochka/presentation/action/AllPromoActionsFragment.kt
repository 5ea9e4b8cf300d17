/*
 * Shows every promo action as a list or a grid of banners and opens a detail screen when one is
 * tapped. The list and any error come from a PromoActionsViewModel scoped to the Activity. The
 * fragment observes it with the view lifecycle, so updates only arrive while the view exists. On
 * each list update it sizes the banners from the screen width, picks one to three columns and
 * builds a new adapter. Both a list update and an error hide the progress indicator.
 */
package ru.torletor.lentochka.presentation.action

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fr.castorflex.android.circularprogressbar.CircularProgressBar
import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.PromoActionVerticalAdapter
import ru.torletor.lentochka.analytics.AnalyticsImpl
import ru.torletor.lentochka.api.body.PromoactionList
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.view.UtkonosTextView

class AllPromoActionsFragment : BaseFragment(), PromoActionVerticalAdapter.OnActionClickListener {

    private var viewModel: PromoActionsViewModel? = null

    /**
     * The starting value is overwritten by calculateActionBannerWidthInPx before any layout
     * manager is chosen, and always ends between 1 and 3.
     */
    private var spanCount = 3

    override fun onActionClick(promoAction: PromoactionList.Promoaction?) {
        startFragment(ActionDetailsFragment.newInstance(promoAction?.Id, false) as BaseFragment)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_all_promoactions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsImpl.logViewPromoactionListEvent()

        baseActivity.setSupportActionBar(requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar))

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title).text = getString(R.string.title_fragment_all_actions)
        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).setNavigationIcon(R.drawable.ic_back)

        // Because the ViewModel belongs to the Activity, the loaded list survives recreation of
        // this fragment's view, and it is loaded only once per Activity.
        viewModel = activity?.let { ViewModelProviders.of(it).get(PromoActionsViewModel::class.java) }
        viewModel?.getPromoActions()?.observe(viewLifecycleOwner, Observer { promoList -> updatePromoActions(promoList) })
        viewModel?.getErrorMessage()?.observe(viewLifecycleOwner, Observer { error -> showToast(error) })
    }

    /**
     * An error ends loading just as a result does, so the spinner is hidden here too.
     */
    private fun showToast(message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        showProgress(false)
    }

    /**
     * calculateActionBannerWidthInPx must run before the layout-manager branch below, because it
     * sets spanCount as a side effect. If the context is null the adapter is null, and the
     * RecyclerView is left empty.
     */
    private fun updatePromoActions(promoActionList: ArrayList<PromoactionList.Promoaction>) {
        val adapter = context?.let { PromoActionVerticalAdapter(it, promoActionList, this) }
        val width = calculateActionBannerWidthInPx()
        // Keeps the 710:300 banner aspect ratio; for example, a width of 1016 px gives an integer
        // height of 429 px.
        val height = width * 300 / 710
        adapter?.setBannerSize(width, height)
        if (spanCount <= 1) {
            val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(ru.torletor.R.id.promoActionsView).layoutManager = layoutManager
        } else {
            val layoutManager = GridLayoutManager(context, spanCount)
            requireView().findViewById<RecyclerView>(ru.torletor.R.id.promoActionsView).layoutManager = layoutManager
        }
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.promoActionsView).adapter = adapter
        showProgress(false)
    }

    /**
     * Starts from four columns and removes one at a time, down to at least one, until each banner
     * is at least 344dp wide after 16dp gaps. For example, at 1080 px and density 2: three columns
     * give (1080-128)/3 ≈ 317, two give 492, and one ends the loop at 1016. At 2560 px, three
     * columns give ≈810, which is at least 688 px, so three columns are kept.
     */
    private fun calculateActionBannerWidthInPx(): Int {
        val scale = context?.resources?.displayMetrics?.density
                ?: 1.0F
        val viewWidth  = context?.resources?.displayMetrics?.widthPixels ?: 360
        spanCount = 4

        // Уменьшаем число колонок, пока ширина баннера меньше 344dp (отступы по 16dp)
        do {
            spanCount--
        } while ((viewWidth - (spanCount * 16 + 16) * scale) / spanCount < 344 * scale && spanCount > 1)

        return ((viewWidth - (spanCount * 16 + 16) * scale) / spanCount).toInt()
    }

    /**
     * Uses requireView, so it must only be called while the fragment's view exists, or it throws.
     */
    fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progressImage).visibility = View.VISIBLE
        } else {
            requireView().findViewById<CircularProgressBar>(ru.torletor.R.id.progressImage).visibility = View.GONE
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AllPromoActionsFragment {
            return AllPromoActionsFragment()
        }
    }
}
