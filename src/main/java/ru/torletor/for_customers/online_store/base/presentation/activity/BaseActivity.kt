/*
 * Gives each activity implementing this interface a shared onCreate step that fixes smartphones to
 * portrait and leaves tablet orientation unspecified; both navigation base activities call it
 * after their superclass onCreate.
 */
package ru.torletor.for_customers.online_store.base.presentation.activity

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle

import ru.torletor.for_customers.online_store.base.ScreenType
import ru.torletor.for_customers.online_store.base.screenType

import timber.log.Timber

interface BaseActivity {

    //region Overridden members of Activity

    fun onCreate(savedInstanceState: Bundle?) {
        val activity = this as Activity
        try {
            // устанавливаем ориентацию в зависимости от типа экрана
            activity.requestedOrientation = when (activity.screenType) {
                ScreenType.TABLET -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                ScreenType.SMARTPHONE -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } catch (e: IllegalStateException) {
            // An IllegalStateException raised in the block above is only logged, so the requested
            // orientation stays as it was.
            Timber.e(e)
        }
    }

    //endregion
}
