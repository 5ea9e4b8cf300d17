/*
 * Shows a list of categories with the current one highlighted and reports the user's pick to a
 * listener. newInstance packs both values into the fragment arguments, and onAttach reads them
 * back. onViewCreated lets saved state override those values and fetches the listener from the
 * activity-scoped TopCategoriesViewModel. It then sets up the toolbar title and the list. Choosing
 * a category or tapping the title pops the fragment off the back stack, and onSaveInstanceState
 * writes both values so a recreated fragment shows the same list.
 */
package ru.torletor.lentochka.presentation.goodslist

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.torletor.lentochka.R
import ru.torletor.lentochka.adapter.CategoryAdapter
import ru.torletor.lentochka.api.body.GoodsCategoryList.GoodsCategory
import ru.torletor.lentochka.fragment.BaseFragment
import ru.torletor.lentochka.view.UtkonosTextView

import timber.log.Timber

class TopCategoriesFragment : BaseFragment(), CategoryAdapter.CategoryListener {

    private var categories = arrayListOf<GoodsCategory>()
    private var currentCategory: GoodsCategory? = null

    /**
     * Comes from the shared view model; stays null if no host set one, so a click then only pops
     * the fragment.
     */
    private var listener: OnCategorySelectListener? = null

    private lateinit var topCategoriesViewModel: TopCategoriesViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Arguments exist only when the fragment was built through newInstance.
        if (arguments != null) {
            categories = arguments?.getSerializable("categories") as ArrayList<GoodsCategory>
            currentCategory = arguments?.getSerializable("currentCategory") as GoodsCategory
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_top_categories, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs after onAttach, so restored values replace those read from the arguments.
        if (savedInstanceState != null) {
            currentCategory = savedInstanceState.getSerializable("currentCategory") as GoodsCategory?
            categories = savedInstanceState.getSerializable("categories") as ArrayList<GoodsCategory>
        }

        // Scoped to the activity, so this is the same instance the host called setListener on, and
        // it survives fragment recreation.
        topCategoriesViewModel = requireActivity().let { ViewModelProviders.of(it).get(TopCategoriesViewModel::class.java) }
        // Read once here, so a listener set later is not picked up until the view is created
        // again.
        listener = topCategoriesViewModel.listener.value

        baseActivity?.setSupportActionBar(requireView().findViewById(ru.torletor.R.id.toolbar))

        requireView().findViewById<Toolbar>(ru.torletor.R.id.toolbar).setNavigationIcon(R.drawable.ic_back)

        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbar_title).visibility = View.GONE
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbarSpinner).visibility = View.VISIBLE
        // The toolbar shows the current category's name, or no text when there is no current
        // category.
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbarSpinner).text = currentCategory?.Name
        requireView().findViewById<UtkonosTextView>(ru.torletor.R.id.toolbarSpinner).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Popping can fail once the activity is gone or its state is saved; the error is
                // logged and the tap is ignored.
                try {
                    baseActivity?.popFragment()
                } catch (e: NullPointerException) {
                    Timber.e(e)
                } catch (e: IllegalStateException) {
                    Timber.e(e)
                }
            }
        })

        requireView().findViewById<RecyclerView>(ru.torletor.R.id.top_categories_list).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter gets the current category's Id as the selection, or 0 when there is none.
        requireView().findViewById<RecyclerView>(ru.torletor.R.id.top_categories_list).adapter = CategoryAdapter(this, categories, currentCategory?.Id ?: 0)
    }

    /**
     * The listener is told before the pop, while the fragment is still attached.
     */
    override fun onCategoryClick(category: GoodsCategory) {
        listener?.onCategorySelect(category)
        baseActivity?.popFragment()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Same keys as newInstance, so onViewCreated restores both values.
        outState.putSerializable("categories", categories)
        outState.putSerializable("currentCategory", currentCategory)
    }


    interface OnCategorySelectListener {
        fun onCategorySelect(category: GoodsCategory)
    }


    companion object {
        fun newInstance(currentCategory: GoodsCategory, categories: ArrayList<GoodsCategory>): TopCategoriesFragment {
            val fragment = TopCategoriesFragment()

            val bundle = Bundle()
            bundle.putSerializable("categories", categories)
            bundle.putSerializable("currentCategory", currentCategory)

            fragment.arguments = bundle

            return fragment
        }
    }
}
