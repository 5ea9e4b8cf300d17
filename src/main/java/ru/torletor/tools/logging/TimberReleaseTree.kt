/*
 * Timber tree that ignores every priority except Log.ERROR and reports each error as a Throwable,
 * discarding the tag.
 */
package ru.torletor.tools.logging

import android.util.Log

import ru.torletor.lentochka.analytics.monitoring.Monitoring

import timber.log.Timber

/**
 *	LoggingTree for release build
 *
 *	Sends error logs to [Monitoring.exception].
 */
class TimberReleaseTree(private val monitoring: Monitoring) : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority != Log.ERROR) return
        if (t != null) {
            monitoring.exception(t)
        } else {
            // Without a throwable, the message is wrapped in a new Exception, so its stack trace
            // starts in this tree.
            monitoring.exception(Exception(message))
        }
    }
}
