package ru.torletor.for_customers.online_store.base.presentation.activity

import android.os.Bundle
import android.util.SparseArray

import androidx.fragment.app.Fragment

import ru.brivitor.flow_architecture.Flow
import ru.brivitor.flow_architecture.mvvm_impl.FlowViewModel
import ru.torletor.for_customers.online_store.base.flow_navigation.TabNavigationActivity

/**
 * [TabNavigationActivity] с применением логики, общей для всех [BaseActivity].
 */
abstract class BaseTabNavigationActivity<F : Flow>(
    flowClass: Class<F>, tabs: SparseArray<Class<out Fragment>>, flowViewModelClass: Class<out FlowViewModel<F>>? = null
) : TabNavigationActivity<F>(flowClass, tabs, flowViewModelClass), BaseActivity {

    //region Overridden members of TabNavigationActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both supertypes declare onCreate, so each is called by name: tab setup first, then the
        // orientation from screen type.
        super<TabNavigationActivity>.onCreate(savedInstanceState)
        super<BaseActivity>.onCreate(savedInstanceState)
    }

    /**
     * Устанавливаются параметры переключения к отдельному экрану приложени с обновлением значка на [bottomNavigationView]
     */
    override fun switchToTab(newTabId: Int) {
        // The tab is switched first, then the matching bottom bar item is selected so the
        // highlighted icon follows the shown tab.
        super.switchToTab(newTabId)
        bottomNavigationView.selectItem(newTabId)
    }

    //endregion
}
