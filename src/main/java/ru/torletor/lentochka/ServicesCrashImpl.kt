/*
 * Forwards crash-collection toggling and exception recording to the FirebaseCrashlytics singleton,
 * fetched again on each call.
 */
package ru.torletor.lentochka

import com.google.firebase.crashlytics.FirebaseCrashlytics
import ru.torletor.lentochka.services.ServicesCrash

object ServicesCrashImpl : ServicesCrash {

    override fun enableCrashCollection(enable: Boolean) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enable)
    }

    override fun recordException(e: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(e)
    }
}
