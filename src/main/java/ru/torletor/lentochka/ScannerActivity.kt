/*
 * Full-screen barcode scanner that shows the camera on a SurfaceView and decodes frames with the
 * Play Services vision BarcodeDetector. The first barcode detected is returned to the caller as
 * the REQUEST_BARCODE_RESULT extra with RESULT_OK, and the activity then finishes. The camera
 * source is built lazily in onResume and released in onPause. Because of that, each resume
 * rebuilds it, and the surface callback or a direct start connects it to the preview. A menu item
 * lets a logged-in user return a history request instead of a barcode.
 */
package ru.torletor.lentochka

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TypefaceSpan
import android.view.Menu
import android.view.MenuItem
import android.view.SurfaceHolder
import android.view.SurfaceView
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.vision.CameraSource
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.io.IOException
import ru.torletor.lentochka.activity.BaseActivity
import timber.log.Timber

class ScannerActivity : BaseActivity() {

    /**
     * Null means the source has not been built yet or was released in onPause.
     */
    private var cameraSource: CameraSource? = null
    /**
     * Set on the detector's thread on the first non-empty detection and never reset. Every later
     * frame is ignored, so at most one result is delivered.
     */
    private var barcodeFound = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_scaner)
        setSupportActionBar(findViewById(ru.torletor.R.id.toolbar))
        supportActionBar?.title = ""
        // The toolbar is looked up again for each call. The close icon replaces the back arrow,
        // and the overflow icon is tinted white.
        findViewById<Toolbar>(ru.torletor.R.id.toolbar)?.setNavigationIcon(ru.torletor.R.drawable.ic_close_white_24dp)
        findViewById<Toolbar>(ru.torletor.R.id.toolbar)?.overflowIcon?.setColorFilter(
            Color.WHITE,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun createCameraSource() {
        val barcodeDetector = BarcodeDetector.Builder(this).build()
        // The preview size is a request; CameraSource picks the closest size the camera supports.
        // The detector is built with default settings.
        cameraSource = CameraSource.Builder(this, barcodeDetector)
            .setAutoFocusEnabled(true)
            .setRequestedPreviewSize(1920, 1080)
            .build()
        barcodeDetector.setProcessor(object : Detector.Processor<Barcode> {
            override fun release() {}
            override fun receiveDetections(detections: Detector.Detections<Barcode>) {
                if (barcodeFound) return
                val barcodes = detections.detectedItems
                if (barcodes.size() > 0) {
                    barcodeFound = true
                    // Detections arrive off the main thread. Stopping the camera, setting the
                    // result and finishing are posted to the main looper.
                    Handler(Looper.getMainLooper()).post {
                        try {
                            cameraSource?.stop()
                            // Only the item at index 0 of the detected set is used, even when
                            // several barcodes are in the frame.
                            val barcodeValue = barcodes.valueAt(0).displayValue.toString()
                            val returnIntent = Intent()
                            returnIntent.putExtra("REQUEST_BARCODE_RESULT", barcodeValue)
                            setResult(Activity.RESULT_OK, returnIntent)
                            finish()
                        } catch (exception: NullPointerException) {
                            Timber.e(exception)
                        }
                    }
                }
            }
        })
        // surfaceCreated starts the camera and surfaceDestroyed only stops it. Releasing the
        // camera is left to onPause.
        findViewById<SurfaceView>(ru.torletor.R.id.cameraview)?.apply {
            holder?.addCallback(object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) {
                    startCapturing()
                }

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    format: Int,
                    width: Int,
                    height: Int
                ) {
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    cameraSource?.stop()
                }
            })
        }
    }

    /**
     * Запускаем камеру и считываем шрихкод
     */
    @SuppressLint("MissingPermission")
    private fun startCapturing() {
        // The first call builds the source and registers the surface callback. The camera
        // starts when surfaceCreated calls back here with the source now set, or right away
        // when the surface already exists.
        if (cameraSource == null) {
            createCameraSource()
            if (findViewById<SurfaceView>(ru.torletor.R.id.cameraview)?.holder?.surface?.isValid == true) {
                startCapturing()
            }
        } else if (cameraSource != null) {
            try {
                // start can fail when the camera is unavailable or permission is missing; no
                // permission check is made here. Both failure kinds show the same alert and are
                // logged, leaving the source built but not running.
                cameraSource?.start(findViewById<SurfaceView>(ru.torletor.R.id.cameraview)?.holder)
            } catch (@Suppress("TooGenericExceptionCaught") ioException: IOException) {
                showAlertMessage(getString(R.string.camera_init_error))
                Timber.e(ioException)
            } catch (@Suppress("TooGenericExceptionCaught") runtimeException: RuntimeException) {
                showAlertMessage(getString(R.string.camera_init_error))
                Timber.e(runtimeException)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, which rebuilds the source after onPause has released it.
        startCapturing()
        hideSoftKeyboard(this)
    }

    override fun onPause() {
        super.onPause()
        // Releasing and clearing are posted to the main looper. A null source makes the next
        // startCapturing build a new one.
        Handler(Looper.getMainLooper()).post {
            if (cameraSource != null) {
                cameraSource?.release()
                cameraSource = null
            }
        }
    }

    /**
     * Each menu title is wrapped in a serif TypefaceSpan. When the user is not logged in, every
     * item is hidden, though the menu is still inflated and returning true keeps it attached.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scanner_menu, menu)
        menu?.let {
            for (i in 0 until it.size()) {
                val item = menu.getItem(i)
                val s = SpannableString(item.title)
                s.setSpan(TypefaceSpan("serif"), 0, s.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                item.title = s
                if (!AppUtils.isLoggedIn()) {
                    item.isVisible = false
                }
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Finishes with RESULT_OK and a boolean extra instead of a barcode. The caller tells
            // the two outcomes apart by which extra is present.
            R.id.showScanHistory -> {
                val returnIntent = Intent()
                returnIntent.putExtra("REQUEST_START_HISTORY_SCREEN", true)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object {
        /**
         * Only constructs the object; the system still has to start this activity through an
         * Intent for it to run.
         */
        fun newInstance() = ScannerActivity()
    }
}
