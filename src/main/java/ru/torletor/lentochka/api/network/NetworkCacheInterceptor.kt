/*
 * Makes HTTP responses cacheable for a fixed time and provides the disk cache that holds them.
 * intercept lets the request proceed and then rewrites the caching headers of each response. The
 * cache property builds the Cache that a client using this interceptor stores those responses in.
 */
package ru.torletor.lentochka.api.network

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

import ru.torletor.lentochka.UtkonosApplication

import timber.log.Timber

class NetworkCacheInterceptor(private val maxAge: Int, private val timeUnit: TimeUnit = TimeUnit.SECONDS) : okhttp3.Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val cacheControl = CacheControl.Builder()
            .maxAge(maxAge, timeUnit)
            .build()

        val response = chain.proceed(request)

        // With maxAge 10 in seconds, the response carries only "Cache-Control: max-age=10".
        return response.newBuilder()
            .removeHeader("Pragma")
            .removeHeader("Cache-Control")
            .header("Cache-Control", cacheControl.toString())
            .build()
    }

    /**
     * Cache hozzáadás
     */
    val cache: Cache?
        get() {
            var cache: Cache? = null
            try {
                val context = UtkonosApplication.getApp()
                // Each read builds a new 10 MiB cache in the app cache directory, and any failure
                // yields null.
                cache = Cache(File(context.cacheDir, "http-cache"),
                    (10 * 1024 * 1024).toLong()
                )
            } catch (e: Exception) {
                Timber.e(e)
            }

            return cache
        }

}
