/*
 * Container fragment that runs its own child fragment stack through a
 * FragmentNavigationController. newInstance stores the start destination's class name in the
 * arguments. onCreate resolves that class, builds the controller on childFragmentManager with this
 * fragment's id as the container id, and adds the start fragment. onCreateView returns a
 * FrameLayout with that same id, so the child transactions target this view. Instances must be
 * created through newInstance, because onCreate requires that argument.
 */
package ru.brivitor.flow_navigation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

class NavigationHolderFragment : Fragment() {

    companion object {
        private const val KEY_startDestinationClassName = "startDestinationClassName"

        fun newInstance(startDestinationClass: Class<out Fragment>) =
            NavigationHolderFragment().apply {
                arguments = bundleOf(
                    // binary name, so that Class.forName also resolves nested classes
                    KEY_startDestinationClassName to startDestinationClass.name
                )
            }
    }

    lateinit var startDestinationClass: Class<out Fragment>
    lateinit var navigationController: FragmentNavigationController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments or the key are missing, or if the class cannot be loaded. The
        // cast to a Fragment class is unchecked.
        startDestinationClass =
            Class.forName(arguments!!.getString(KEY_startDestinationClassName)!!)
                    as Class<out Fragment>
        navigationController = FragmentNavigationController(
            fragmentManager = childFragmentManager,
            containerId = id,
            startDestinationClass = startDestinationClass
        )
        // The start destination is added only on first creation. After recreation, the child
        // fragment manager restores its own fragments, and adding it again would stack a
        // duplicate.
        if (savedInstanceState == null) childFragmentManager.beginTransaction()
            .replace(id, startDestinationClass.newInstance())
            .commit()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = FrameLayout(activity!! as Context).apply {
        // This view takes the holder's own id, so the containerId passed to the controller and the
        // replace call above both resolve to this FrameLayout.
        id = this@NavigationHolderFragment.id
    }

}
