/*
 * Hosts one holder fragment per bottom-navigation tab, keeps only the selected one attached, and
 * tracks a combined back stack across all tabs. Each tab's navigation callback compares its child
 * fragment back stack with the last snapshot and adds or removes FragmentBackStackEntry items.
 * Each tab switch records the tab being left as a TabBackStackEntry. Back presses read the top of
 * that stack to return to the previous tab once the current tab has nothing left to pop.
 * additionalState saves and restores that stack, the per-tab entry counts and the selected tab;
 * initNavigation runs after every setContentView, so bottomNavigationView must resolve by then.
 */
package ru.torletor.for_customers.online_store.base.flow_navigation

import android.util.SparseArray
import android.util.SparseIntArray
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.disposables.Disposable
import java.util.ArrayDeque
import java.util.UUID
import kotlin.math.absoluteValue
import ru.brivitor.flow_architecture.Action
import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModel
import ru.brivitor.flow_navigation.NavigationActivity
import ru.brivitor.flow_navigation.NavigationFlowView
import ru.brivitor.flow_navigation.NavigationHolderFragment
import ru.brivitor.flow_navigation.action.SwitchToTab
import ru.torletor.lentochka.activity.BaseActivity

abstract class TabNavigationActivity<F : Flow>(
    override val flowClass: Class<F>,
    val tabs: SparseArray<Class<out Fragment>>,
    flowViewModelClass: Class<out FlowViewModel<F>>? = null
) : BaseActivity(), NavigationActivity, NavigationFlowView<F, TabNavigationActivity.AdditionalState> {

    private var onNavigationItemClickListener: ((MenuItem) -> Unit)? = null

    override val groupUUID: UUID by lazy { super.groupUUID }

    override val retrievedGroupUUID: UUID? by lazy { super.retrievedGroupUUID }

    override val flow: F by lazy { super.flow }

    override var disposable: Disposable? = super.disposable

    override val flowViewModelClasses = flowViewModelClass?.let { arrayOf(it) } ?: super.flowViewModelClasses

    /**
     * The newest step is at the tail; every entry carries the id of the tab it belongs to.
     */
    private var trueBackStack: ArrayDeque<TrueBackStackEntry> = ArrayDeque()

    override val activityNavigationController = super.activityNavigationController

    override val fragmentNavigationController get() = super<NavigationActivity>.fragmentNavigationController

    abstract val bottomNavigationView: BottomNavigationView

    override var additionalState: AdditionalState
        get() {
            // Keyed by tab id, because each holder fragment's tag is its tab id as a string; a
            // holder without a numeric tag makes the `!!` or toInt throw.
            val fragmentBackStackEntries = SparseIntArray()
            supportFragmentManager.fragments.forEach {
                if (it is NavigationHolderFragment) {
                    fragmentBackStackEntries.put(it.tag!!.toInt(), it.navigationController.backStackEntryCount)
                }
            }
            return AdditionalState(trueBackStack, fragmentBackStackEntries, bottomNavigationView.selectedItemId)
        }
        set(value) {
            // Restores the back stack first, then the per-tab counts, then the selected tab.
            this.trueBackStack = value.trueBackStack
            value.fragmentBackStackEntryCounts.let { entryCounts ->
                repeat(entryCounts.size()) {
                    val entryCount = entryCounts.valueAt(it)
                    val tabId = entryCounts.keyAt(it)
                    (supportFragmentManager.findFragmentByTag(tabId.toString()) as? NavigationHolderFragment)?.navigationController?.backStackEntryCount = entryCount
                }
            }
            bottomNavigationView.selectedItemId = value.selectedTabId
        }

    override fun onResume() {
        super.onResume()
        // Joins the flow on resume and leaves it only temporarily on pause; finish detaches
        // completely.
        attachToFlow()
    }

    override fun onPause() {
        temporarilyDetachFromFlow()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        underlay?.layoutIsSet?.set(false)
    }

    override fun finish() {
        completelyDetachFromFlow()
        super.finish()
    }

    /**
     * Ids of the manager's back stack entries, oldest first.
     */
    private fun getBackStack(fragmentManager: FragmentManager): IntArray {
        val backStackEntryCount = fragmentManager.backStackEntryCount
        return IntArray(backStackEntryCount) {
            fragmentManager.getBackStackEntryAt(it).id
        }
    }

    override fun performAction(action: Action) {
        // The base view handles every action first; only SwitchToTab adds a tab change here.
        super<NavigationFlowView>.performAction(action)
        when (action) {
            is SwitchToTab -> {
                switchToTab(action.tabId)
            }
        }
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        initNavigation()
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        initNavigation()
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        super.setContentView(view, params)
        initNavigation()
    }

    override fun initNavigation() {
        repeat(tabs.size()) { index ->
            val tabId = tabs.keyAt(index)
            val fragmentClass = tabs.valueAt(index)
            // Only the tab that matches the current selection is flagged, so its holder is the one
            // shown.
            val fragment = obtainNavigationHolderFragment(fragmentClass, tabId.toString(), tabId == bottomNavigationView.selectedItemId)
            // Baseline the callback below diffs against; it is replaced after each change.
            var lastFragmentBackStack = getBackStack(fragment.childFragmentManager)
            // Mirrors the tab's fragment back stack changes into the cross-tab back stack
            fragment.navigationController.navigationCallback = {
                val backStack = getBackStack(fragment.childFragmentManager)
                val backStackDifference = backStack.size - lastFragmentBackStack.size
                if (backStackDifference > 0) {
                    // Example: the last snapshot is [5, 6] and the new stack is [5, 6, 7, 8], so
                    // the difference is 2 and entries 7 and 8 are added for this tab.
                    backStack.takeLast(backStackDifference).forEach { entryId ->
                        trueBackStack.add(FragmentBackStackEntry(entryId, tabId))
                    }
                } else if (backStackDifference < 0) {
                    // Example: the last snapshot is [5, 6, 7] and the new stack is [5], so 6 and 7
                    // are removed. Only sizes are compared, so a replacement that keeps the count
                    // changes nothing.
                    lastFragmentBackStack.takeLast(backStackDifference.absoluteValue).forEach { entryId ->
                        trueBackStack.removeLastOccurrence(FragmentBackStackEntry(entryId, tabId))
                    }
                }
                lastFragmentBackStack = backStack
            }
        }

        bottomNavigationView.setOnNavigationItemSelectedListener { item ->
            onNavigationItemClickListener?.invoke(item)
            // Returning false tells BottomNavigationView not to mark the item selected itself; the
            // item only goes to the listener stored by setOnNavigationItemClickListener.
            false
        }

        bottomNavigationView.setOnNavigationItemReselectedListener {
            // Tapping the current tab again sends its navigation back to the root screen.
            fragmentNavigationController?.navigateToRoot()
        }
    }

    fun BottomNavigationView.setOnNavigationItemClickListener(listener: (MenuItem) -> Unit) {
        onNavigationItemClickListener = listener
    }

    fun BottomNavigationView.selectItem(@IdRes id: Int) {
        // Marks the item checked directly on the activity's bottomNavigationView.
        bottomNavigationView.menu.findItem(id).isChecked = true
    }

    open fun switchToTab(@IdRes newTabId: Int) {
        val selectedItemId = bottomNavigationView.selectedItemId
        // Nothing is done after the state is saved, where a commit would throw, or when the tab is
        // already selected.
        if (supportFragmentManager.isStateSaved || newTabId == selectedItemId) return
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Holders are found by their tab-id tag; the old one is detached, and the new one is
        // attached and made the primary navigation fragment.
        fragmentManager.findFragmentByTag(selectedItemId.toString())?.let {
            transaction.detach(it)
        }
        fragmentManager.findFragmentByTag(newTabId.toString())?.let {
            transaction.attach(it)
            transaction.setPrimaryNavigationFragment(it)
        }
        transaction
            .setReorderingAllowed(true)
            .commit()
        // Going back to the tab that was left last drops its entry instead of adding a new one
        val entry = trueBackStack.peekLast()
        // Example: going from tab A to B adds Tab(A). Going back from B to A finds Tab(A) on top
        // with a matching id and drops it, so the stack does not grow.
        if (entry != null && entry.tabId == newTabId) {
            trueBackStack.pollLast()
        } else {
            trueBackStack.add(TabBackStackEntry(selectedItemId))
        }
    }

    override fun onBackPressed() {
        fun superOnBackPressed() = super<NavigationActivity>.onBackPressed()
        // A tab switch wins only when the top entry is a tab entry and the current tab's child
        // stack is empty. In every other case, and when the holder is missing, default back
        // handling runs, and the tab callback then removes the popped fragment entries.
        val topBackStackEntry = trueBackStack.peekLast()
        when (topBackStackEntry) {
            is TabBackStackEntry -> {
                val backStack = supportFragmentManager
                    .findFragmentByTag(bottomNavigationView.selectedItemId.toString())
                    ?.childFragmentManager
                    ?.let { childFragmentManager -> getBackStack(childFragmentManager) }
                if (backStack != null && backStack.isEmpty()) {
                    // The matching tab id makes switchToTab drop this entry rather than add one.
                    switchToTab(topBackStackEntry.tabId)
                    return
                }
                superOnBackPressed()
            }
            else -> {
                superOnBackPressed()
            }
        }
    }

    /**
     * Snapshot produced and consumed by additionalState.
     */
    class AdditionalState(
        val trueBackStack: ArrayDeque<TrueBackStackEntry>,
        val fragmentBackStackEntryCounts: SparseIntArray,
        val selectedTabId: Int
    )
}
