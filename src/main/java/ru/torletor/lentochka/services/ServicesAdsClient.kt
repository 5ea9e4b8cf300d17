/*
 * Contract for reading the device advertising ID, which may be null.
 */
package ru.torletor.lentochka.services

import android.content.Context

interface ServicesAdsClient {
    fun getAdvertisingIdInfo(context: Context): String?
}
