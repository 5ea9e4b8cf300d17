/*
 * Checks whether GPS is on and, if it is off, asks Play services to show the system prompt for
 * turning location on. The location request and settings request are built once, in the
 * constructor. turnGPSOn then tries three things in order: it checks the local GPS provider, then
 * calls the Play services settings check, then tries to resolve the failure. The context must be
 * an Activity, because the listeners and the resolution dialog are bound to it. The listener is
 * only ever told true; failures are reported through the dialog, a log line or a toast.
 */
package ru.torletor.lentochka.helpers

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.LocationManager
import android.widget.Toast
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import timber.log.Timber

class GPSUtils(private val context: Context) {
    private val mSettingsClient = LocationServices.getSettingsClient(context)
    private val mLocationSettingsRequest: LocationSettingsRequest
    private val locationManager: LocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val locationRequest: LocationRequest = LocationRequest.create()

    interface OnGpsListener {
        fun gpsStatus(isGPSEnabled: Boolean)
    }

    /**
     * Asks for a high-accuracy update every 10000 ms, and no faster than every 2000 ms (10000 /
     * 5). This request is the one the settings check is run against.
     */
    init {
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        locationRequest.interval = (10000).toLong()
        locationRequest.fastestInterval = (10000 / 5).toLong()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        mLocationSettingsRequest = builder.build()

        builder.setAlwaysShow(true)
    }

    /**
     * If the GPS provider is already enabled, the listener is called at once and no Play services
     * request is made. Otherwise the outcome arrives later through the success and failure
     * listeners.
     */
    fun turnGPSOn(onGpsListener: OnGpsListener?) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            onGpsListener?.gpsStatus(true)
        } else {
            mSettingsClient.checkLocationSettings(mLocationSettingsRequest)
                    .addOnSuccessListener(context as Activity) { onGpsListener?.gpsStatus(true) }
                    .addOnFailureListener(context) { e ->
                        when ((e as ApiException).statusCode) {
                            // Starts the system dialog. The user's answer comes back to the
                            // Activity's result handling under the request code GPS_REQUEST, not
                            // to the listener given here.
                            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                                try {
                                    val rae = e as ResolvableApiException
                                    rae.startResolutionForResult(context as Activity, GPS_REQUEST)
                                } catch (sie: IntentSender.SendIntentException) {
                                    Timber.e("PendingIntent unable to execute request.")
                                }
                            }
                            // The user cannot fix this from inside the app, so the message is both
                            // logged and shown as a long toast. Status codes other than these two
                            // are ignored.
                            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                                val errorMessage = "Location settings are inadequate, and cannot be " + "fixed here. Fix in Settings."
                                Timber.e(errorMessage)
                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show()
                            }
                        }
                    }
        }
    }

    companion object {
        /**
         * Request code for the location-settings resolution dialog; the Activity's result handling
         * should look for this value.
         */
        const val GPS_REQUEST = 1001

    }
}
