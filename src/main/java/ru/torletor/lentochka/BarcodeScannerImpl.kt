/*
 * Starts ScannerActivity through a launcher the caller has already registered, and reads the
 * scanned barcode back from the result intent.
 */
package ru.torletor.lentochka

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import ru.torletor.lentochka.services.BarcodeScanner

object BarcodeScannerImpl: BarcodeScanner {

    override fun open(
        context: Context,
        resultLauncher: ActivityResultLauncher<Intent>
    ) {
        resultLauncher.launch(Intent(context, ScannerActivity::class.java))
    }

    /**
     * If the extra is missing, the result is an empty string, never null.
     */
    override fun parseResult(
        intent: Intent
    ) =
        intent.getStringExtra("REQUEST_BARCODE_RESULT") ?: ""

}
