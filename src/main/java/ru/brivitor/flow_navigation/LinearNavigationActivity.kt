/*
 * Hosts one navigation container built in code and fills it with a NavigationHolderFragment. Each
 * setContentView overload calls initNavigation, which takes the start fragment from the launching
 * intent's extra when present, else from the constructor. onCreate restores the container id
 * before building the view, and onSaveInstanceState stores it, so restored fragments find their
 * container. Back presses go to NavigationActivity's default.
 */
package ru.brivitor.flow_navigation

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ru.torletor.for_customers.online_store.base.util.IdGenerator

abstract class LinearNavigationActivity(
    private val startDestinationClass: Class<out Fragment>
) : AppCompatActivity(), NavigationActivity {
    /**
     * The container is built in code, so its view id comes from IdGenerator instead of a layout
     * resource. An activity made anew from saved state takes the saved id, where its restored
     * fragments go.
     */
    final override var containerId: Int = IdGenerator.generateId()
        private set

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The freshly generated id stays as the fallback when the bundle lacks the key.
        savedInstanceState?.let { containerId = it.getInt(KEY_CONTAINER_ID, containerId) }

        setContentView(FrameLayout(this).apply { id = containerId })
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)

        // Runs only once the view exists, since obtainNavigationHolderFragment commits at once
        // into containerId; a subclass layout must contain a view with that id.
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

    @SuppressLint("NewApi")
    override fun initNavigation() {
        val customStartDestinationClassName = intent.getStringExtra(KEY_CUSTOM_START_DESTINATION_CLASS)

        val navigationHolderFragmentClass: Class<out Fragment>

        // The extra holds a class name set by ActivityNavigationController; Class.forName loads
        // it, and the cast to a Fragment class is unchecked.
        if (customStartDestinationClassName != null) {
            @Suppress("UNCHECKED_CAST")
            navigationHolderFragmentClass = Class.forName(customStartDestinationClassName) as Class<out Fragment>
        } else {
            navigationHolderFragmentClass = startDestinationClass
        }

        obtainNavigationHolderFragment(navigationHolderFragmentClass)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Chooses the interface's body over AppCompatActivity's, since both declare onBackPressed.
        super<NavigationActivity>.onBackPressed()
    }
}
