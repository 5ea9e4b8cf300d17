/*
 * Mixes navigation helpers into an activity that must be a FragmentActivity, as the casts require.
 * The fragment controller comes from the primary navigation fragment, which
 * obtainNavigationHolderFragment sets when it creates a holder with makePrimary. A back press
 * first asks that controller to pop, and only an explicit false finishes the activity.
 */
package ru.brivitor.flow_navigation

import android.app.Activity
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.commitNow

interface NavigationActivity {
    val containerId: Int

    val activityNavigationController: ActivityNavigationController
        get() = ActivityNavigationController(this as Activity)

    val fragmentNavigationController: FragmentNavigationController?
        get() = primaryNavigationHolderFragment?.navigationController

    val primaryNavigationHolderFragment: NavigationHolderFragment? get() =
        (this as FragmentActivity)
            .supportFragmentManager
            .primaryNavigationFragment as NavigationHolderFragment?

    @CallSuper
    fun initNavigation()

    fun obtainNavigationHolderFragment(
        startDestinationClass: Class<out Fragment>,
        tag: String = NavigationHolderFragment::class.java.name,
        makePrimary: Boolean = true
    ): NavigationHolderFragment {
        val fragmentManager = (this as FragmentActivity).supportFragmentManager

        (fragmentManager.findFragmentByTag(tag) as? NavigationHolderFragment)?.let {
            // A holder already present under the tag, such as one restored after recreation, is
            // returned as is.
            return it
        }

        val navigationHolderFragment = NavigationHolderFragment.newInstance(startDestinationClass)

        // commitNow runs synchronously, so the holder is attached before it is returned; a
        // non-primary holder is detached at once.
        fragmentManager.commitNow {
            val transaction =
                add(containerId, navigationHolderFragment, tag)

            if (makePrimary) {
                transaction.setPrimaryNavigationFragment(navigationHolderFragment)
            } else {
                transaction.detach(navigationHolderFragment)
            }

            setReorderingAllowed(true)
        }

        return navigationHolderFragment
    }

    fun onBackPressed() {
        // A null controller yields null, not false, so the activity is not finished.
        if (fragmentNavigationController?.navigateBack() == false) {
            (this as Activity).finish()
        }
    }
}
