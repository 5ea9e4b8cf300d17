/*
 * Extension helpers: marking an edit text as erroneous and focusing it, classing the activity's
 * display as smartphone or tablet by its diagonal, and building a SparseArray from pairs.
 */
package ru.torletor.for_customers.online_store.base

import android.app.Activity
import android.util.DisplayMetrics
import android.util.SparseArray
import kotlin.math.sqrt
import ru.torletor.lentochka.view.UtkonosEditText

fun UtkonosEditText.setErrorWithFocus() {
    setError()
    requestFocus()
}

val Activity.screenType: ScreenType
    get() {
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)

        // Pixels divided by dots per inch gives inches. For example, 1080/420 ≈ 2.57 and 2340/420
        // ≈ 5.57 give a diagonal of about 6.1, so SMARTPHONE.
        val x = metrics.widthPixels / metrics.xdpi
        val y = metrics.heightPixels / metrics.ydpi

        // Screen diagonal in inches; below 7 counts as a smartphone
        val diagonal = sqrt((x * x + y * y).toDouble())
        return if (diagonal < 7) ScreenType.SMARTPHONE
        else ScreenType.TABLET
    }

fun <T> sparseArrayOf(vararg pairs: Pair<Int, T>): SparseArray<T> {
    val sparseArray = SparseArray<T>()

    pairs.forEach {
        // SparseArray.put replaces existing keys, so for duplicates the last pair wins.
        sparseArray.put(it.first, it.second)
    }

    return sparseArray
}
