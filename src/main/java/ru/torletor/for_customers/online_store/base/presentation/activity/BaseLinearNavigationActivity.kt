package ru.torletor.for_customers.online_store.base.presentation.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import ru.brivitor.flow_navigation.LinearNavigationActivity

/**
 * [LinearNavigationActivity] с применением логики, общей для всех [BaseActivity].
 */
abstract class BaseLinearNavigationActivity(
    startDestinationClass: Class<out Fragment>
) : LinearNavigationActivity(startDestinationClass), BaseActivity {

    //region Overridden members of LinearNavigationActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both supertypes declare onCreate, so each is called by name: navigation setup first,
        // then the orientation from screen type.
        super<LinearNavigationActivity>.onCreate(savedInstanceState)
        super<BaseActivity>.onCreate(savedInstanceState)
    }

    //endregion
}
