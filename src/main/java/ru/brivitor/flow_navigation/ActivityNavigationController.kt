/*
 * Drives activity-level navigation for one host activity: it starts another activity, optionally
 * finishing the task's activities first, finishes the current one, or restarts the app from its
 * launch intent. A custom start fragment travels as an intent extra only when the target extends
 * LinearNavigationActivity, whose initNavigation reads it back.
 */
package ru.brivitor.flow_navigation

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

class ActivityNavigationController(
    private val activity: Activity,
) {
    fun navigateForward(
        activityClass: Class<out Activity>,
        clearHistory: Boolean = false,
        navigationEffects: NavigationEffects? = null,
        customStartDestinationClass: Class<out Fragment>? = null,
    ) {
        if (clearHistory) {
            activity.finishAffinity()
        }

        val intent = Intent(activity, activityClass)

        if (customStartDestinationClass != null
            && LinearNavigationActivity::class.java.isAssignableFrom(activityClass)
        ) {
            // Only the class name is stored, and the receiver loads it with Class.forName.
            intent.putExtra(KEY_CUSTOM_START_DESTINATION_CLASS, customStartDestinationClass.name)
        }

        activity.startActivity(intent)

        navigationEffects?.let {
            @Suppress("DEPRECATION")
            activity.overridePendingTransition(it.enterAnimation, it.exitAnimation)
        }
    }

    fun navigateBack() {
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    fun resetNavigation() {
        activity.finishAffinity()

        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        activity.startActivity(intent)
    }
}
