/*
 * Activity hosting the initialization screen, with InitializationFragment as the fragment class
 * given to BaseLinearNavigationActivity.
 */
package ru.torletor.for_customers.online_store.initialization

import ru.torletor.for_customers.online_store.base.presentation.activity.BaseLinearNavigationActivity

class InitializationActivity : BaseLinearNavigationActivity(InitializationFragment::class.java)
