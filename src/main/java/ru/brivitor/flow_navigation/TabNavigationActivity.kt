/*
 * Hosts one navigation holder fragment per bottom navigation tab, tagged with the tab's menu item
 * id, and switches tabs by detaching the old fragment and attaching the new one. trueBackStack
 * records tab switches and the ids pushed onto each tab's child back stack, so back presses undo
 * both in the order they happened. Every setContentView override runs initNavigation, so
 * getBottomNavigationView must resolve once content is set. The history, per-tab back stack counts
 * and selected tab go through AdditionalState on save and restore.
 */
package ru.brivitor.flow_navigation

import android.util.SparseArray
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.core.util.forEach
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.util.ArrayDeque
import kotlin.math.abs
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.mvvm_impl.FlowActivity
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModel
import ru.brivitor.flow_navigation.action.SwitchToTab

/**
 * Keys of tabs are bottom menu item ids, and their string form is the tag used to look the
 * fragments up again.
 */
abstract class TabNavigationActivity<F : Flow>(
    flowClass: Class<F>,
    val tabs: SparseArray<Class<out Fragment>>,
    flowViewModelClass: Class<out FlowViewModel<F>>? = null
) : FlowActivity<F, TabNavigationActivity.AdditionalState>(flowClass), NavigationActivity,
    NavigationFlowView<F, TabNavigationActivity.AdditionalState> {

    private val flowClass: Class<F> = flowClass
    override fun getFlowClass(): Class<F> = flowClass

    override fun onFlowInitializationFailure() {
        super<NavigationFlowView>.onFlowInitializationFailure()
    }

    private val flowViewModelClasses: Array<Class<out FlowViewModel<F>>> =
        flowViewModelClass?.let { arrayOf(it) } ?: super.getFlowViewModelClasses()

    override fun getFlowViewModelClasses() = flowViewModelClasses

    override val primaryNavigationHolderFragment: NavigationHolderFragment? get() = super<NavigationActivity>.primaryNavigationHolderFragment

    /**
     * Holds TabBackStackEntry items for earlier tabs and FragmentBackStackEntry items pairing a
     * child back stack entry id with its tab, newest last.
     */
    private var trueBackStack = ArrayDeque<TrueBackStackEntry>()

    override val activityNavigationController = super<NavigationActivity>.activityNavigationController

    override val fragmentNavigationController: FragmentNavigationController? get() = super<NavigationActivity>.fragmentNavigationController

    private fun getBackStack(fragmentManager: FragmentManager): IntArray {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        val backStackIds = IntArray(backStackEntryCount) { index ->
            val backStackEntryAt = fragmentManager.getBackStackEntryAt(index)
            return@IntArray backStackEntryAt.id
        }
        return backStackIds
    }

    override fun performAction(action: Action) {
        super<NavigationFlowView>.performAction(action)
        if (action is SwitchToTab) {
            switchToTab(action.tabId)
        }
    }

    /**
     * Navigation is set up only after the content exists, since it needs the bottom navigation
     * view.
     */
    override fun setContentView(view: View?) {
        super.setContentView(view)
        initNavigation()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initNavigation()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        initNavigation()
    }

    override fun initNavigation() {
        tabs.forEach { id, clazz ->
            val tag = id.toString()
            // The third argument is true only for the tab currently selected in the bottom
            // navigation view.
            val fragment = obtainNavigationHolderFragment(
                clazz,
                tag,
                id == getBottomNavigationView().selectedItemId
            )

            // Mirrors changes of this tab's fragment back stack into trueBackStack
            var lastFragmentBackStack = getBackStack(fragment.childFragmentManager)
            fragment.navigationController.setNavigationCallback {
                val backStackIds = getBackStack(fragment.childFragmentManager)
                // Example: ids going from [5, 6] to [5, 6, 7, 8] give difference 2, so 7 and 8 are
                // appended for this tab; shrinking to [5] removes the newest entry for id 6.
                val difference = backStackIds.size - lastFragmentBackStack.size
                if (difference > 0) {
                    backStackIds.takeLast(difference).forEach { trueBackStack.add(FragmentBackStackEntry(it, id)) }
                } else if (difference < 0) {
                    lastFragmentBackStack.takeLast(abs(difference)).forEach {
                        trueBackStack.removeLastOccurrence(FragmentBackStackEntry(it, id))
                    }
                }
                // The snapshot must advance, or the next callback would diff against a stale stack
                // and add or remove entries twice.
                lastFragmentBackStack = backStackIds
            }
        }

        getBottomNavigationView().apply {
            // Returning false stops the view from marking the tapped item selected; the tap only
            // reaches the listener set through setOnNavigationItemClickListener, if any.
            setOnNavigationItemSelectedListener {
                onNavigationItemClickListener?.invoke(it)
                false
            }

            // Reselecting the current tab asks the fragment navigation controller, if present, to
            // return to its root.
            setOnNavigationItemReselectedListener {
                fragmentNavigationController?.navigateToRoot()
            }
        }
    }

    private var onNavigationItemClickListener: ((MenuItem) -> Unit)? = null
    fun BottomNavigationView.setOnNavigationItemClickListener(listener: (MenuItem) -> Unit) {
        onNavigationItemClickListener = listener
    }

    /**
     * The receiver is not used; the item is checked in the menu of getBottomNavigationView().
     */
    fun BottomNavigationView.selectItem(@IdRes id: Int) {
        val menu = getBottomNavigationView().menu
        menu.findItem(id).setChecked(true)
    }

    abstract fun getBottomNavigationView(): BottomNavigationView

    /**
     * Skipped for the already selected tab or after state is saved, when committing a transaction
     * would throw.
     */
    open fun switchToTab(@IdRes newTabId: Int) {
        val oldTabId = getBottomNavigationView().selectedItemId
        val fragmentManager = supportFragmentManager
        if (!fragmentManager.isStateSaved && newTabId != oldTabId) {
            fragmentManager.beginTransaction()
                .apply {
                    fragmentManager.findFragmentByTag(oldTabId.toString())?.let { detach(it) }


                    fragmentManager.findFragmentByTag(newTabId.toString())?.let {
                        attach(it)
                        setPrimaryNavigationFragment(it)
                    }

                    setReorderingAllowed(true)
                    commit()
                }

            // Example: switching from tab A to B pushes Tab(A); a back press calls switchToTab(A),
            // which finds Tab(A) on top and pops it instead of pushing Tab(B).
            trueBackStack.peekLast().let {
                if (it != null && it.getTabId() == newTabId) {
                    trueBackStack.pollLast()
                } else {
                    trueBackStack.add(TabBackStackEntry(oldTabId))
                }
            }
        }
    }

    /**
     * Only a tab entry on top reverts a tab switch; fragment entries or an empty history go to
     * NavigationActivity's back handling.
     */
    override fun onBackPressed() {
        trueBackStack.peekLast().let {
            if (it is TabBackStackEntry) {
                switchToTab(it.getTabId())
            } else {
                super<NavigationActivity>.onBackPressed()
            }
        }
    }

    class AdditionalState(
        val trueBackStack: ArrayDeque<TrueBackStackEntry>,
        val fragmentBackStackEntryCounts: SparseIntArray,
        val selectedTabId: Int
    )

    /**
     * Counts are keyed by each holder fragment's tag read as an Int, which relies on the numeric
     * tags set in initNavigation.
     */
    override fun getAdditionalState(): AdditionalState {
        val array = SparseIntArray()
        val fragmentManager = supportFragmentManager
        fragmentManager.fragments.forEach {
            if (it is NavigationHolderFragment) {
                array.put(it.tag!!.toInt(), it.navigationController.backStackEntryCount)
            }
        }

        return AdditionalState(
            trueBackStack = trueBackStack,
            fragmentBackStackEntryCounts = array,
            selectedTabId = getBottomNavigationView().selectedItemId
        )
    }

    /**
     * The loop's value shadows the parameter only inside the loop, so the selected tab at the end
     * comes from the parameter.
     */
    override fun setAdditionalState(value: AdditionalState) {
        trueBackStack = value.trueBackStack

        val fragmentBackStackEntryCounts = value.fragmentBackStackEntryCounts
        for (i in 0 until fragmentBackStackEntryCounts.size()) {
            val key = fragmentBackStackEntryCounts.keyAt(i)
            val value = fragmentBackStackEntryCounts.valueAt(i)

            val fragment = supportFragmentManager.findFragmentByTag(key.toString())

            if (fragment is NavigationHolderFragment) {
                fragment.navigationController.setBackStackEntryCount(value)
            }
        }
        getBottomNavigationView().selectedItemId = value.selectedTabId
    }
}
