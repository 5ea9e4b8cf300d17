/*
 * Returns the device's advertising ID from Play Services, or an empty string when the ID is null
 * or one of three lookup exceptions occurs.
 */
package ru.torletor.lentochka

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import ru.torletor.lentochka.services.ServicesAdsClient

object ServicesAdsClientImpl : ServicesAdsClient {

    /**
     * The call blocks and Play Services rejects it on the main thread. Exceptions other than the
     * three caught here propagate to the caller.
     */
    override fun getAdvertisingIdInfo(context: Context): String = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
    } catch (e: IOException) {
        ""
    } catch (e: GooglePlayServicesNotAvailableException) {
        ""
    } catch (e: GooglePlayServicesRepairableException) {
        ""
    }
}
