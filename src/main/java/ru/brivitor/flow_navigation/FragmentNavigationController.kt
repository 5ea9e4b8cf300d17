/*
 * Pushes and pops fragments in one container through a FragmentManager and counts its own pushes
 * in backStackEntryCount, which navigateBack checks instead of asking the manager. Each forward
 * call builds a reordering-allowed transaction that replaces or adds the fragment and records it
 * on the back stack unless history is cleared. The count moves in step with those records. Every
 * back stack change the manager reports is relayed to navigationCallback.
 */
package ru.brivitor.flow_navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

class FragmentNavigationController(
    private val fragmentManager: FragmentManager,
    private val containerId: Int,
    private val startDestinationClass: Class<out Fragment>,
) {
    var navigationCallback: (() -> Unit)? = null

    /**
     * Rises only when a forward call keeps history and falls only in navigateBack; navigateToRoot
     * loops on it.
     */
    var backStackEntryCount = 0

    init {
        fragmentManager.addOnBackStackChangedListener {
            navigationCallback?.invoke()
        }
    }

    fun navigateForward(
        fragmentClass: Class<out Fragment>,
        clearHistory: Boolean = false,
        navigationEffects: FragmentNavigationEffects? = null,
    ) {
        // Class.newInstance needs an accessible no-argument constructor.
        val fragment = fragmentClass.newInstance()

        navigateForward(fragment, clearHistory, navigationEffects)
    }

    fun navigateForward(
        fragment: Fragment,
        clearHistory: Boolean = false,
        navigationEffects: FragmentNavigationEffects? = null,
    ) {
        if (clearHistory) {
            // Pops all counted entries first, so the fragment committed below without a back stack
            // entry becomes the new root.
            navigateToRoot()
        }

        fragmentManager.beginTransaction().apply {
            navigationEffects?.let {
                setCustomAnimations(
                    navigationEffects.enterAnimation,
                    navigationEffects.exitAnimation,
                    navigationEffects.popEnterAnimation,
                    navigationEffects.popExitAnimation
                )
            }

            replace(containerId, fragment)

            if (!clearHistory) {
                addToBackStack(null)
            }

            setReorderingAllowed(true)

            commit()
        }

        if (!clearHistory) {
            backStackEntryCount++
        }
    }

    fun navigateForwardAdd(
        fragment: Fragment,
        clearHistory: Boolean = false,
        navigationEffects: FragmentNavigationEffects? = null,
    ) {
        if (clearHistory) {
            navigateToRoot()
        }

        fragmentManager.beginTransaction().apply {
            navigationEffects?.let {
                setCustomAnimations(
                    navigationEffects.enterAnimation,
                    navigationEffects.exitAnimation,
                    navigationEffects.popEnterAnimation,
                    navigationEffects.popExitAnimation
                )
            }

            add(containerId, fragment)

            if (!clearHistory) {
                addToBackStack(null)
            }

            setReorderingAllowed(true)

            commit()
        }

        if (!clearHistory) {
            backStackEntryCount++
        }
    }

    fun navigateBack(): Boolean {
        var result = false

        // Returns false at zero, so NavigationActivity.onBackPressed finishes the activity
        // instead.
        if (backStackEntryCount > 0) {
            fragmentManager.popBackStack()

            backStackEntryCount--

            result = true
        }

        return result
    }

    fun navigateToRoot() {
        // Pops every entry this controller has pushed
        for (i in 0 until backStackEntryCount) {
            // The range is fixed before the loop, so a count of 3 gives three pops even as
            // navigateBack lowers the count to 0.
            navigateBack()
        }
    }

    fun resetNavigation() {
        // Clears to root and installs a fresh start destination with no back stack entry.
        navigateForward(startDestinationClass, clearHistory = true)
    }
}
