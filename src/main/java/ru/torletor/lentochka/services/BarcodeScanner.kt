/*
 * Contract for a barcode scanner. open starts scanning through a result launcher, and parseResult
 * reads the scanned code from the returned Intent, or gives null.
 */
package ru.torletor.lentochka.services

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

interface BarcodeScanner {

    fun open(context: Context, resultLauncher: ActivityResultLauncher<Intent>)

    fun parseResult(intent: Intent): String?
}
