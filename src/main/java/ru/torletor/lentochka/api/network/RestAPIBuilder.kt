/*
 * Builds and holds the Retrofit RestAPI instances that the app uses to call the backend. Two
 * OkHttp clients are made lazily by buildClient: a plain one, and one that caches responses
 * through NetworkCacheInterceptor. createRetrofitService wraps either client in Retrofit with the
 * shared Gson converter and the RxJava adapter. buildRetrofitService and
 * buildRetrofitServiceWithCache create each service on first call and reuse it until
 * resetRetrofitServices clears them. After that, the next call reads the base URL from settings
 * again.
 */
package ru.torletor.lentochka.api.network

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient
import okhttp3.Protocol

import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import ru.torletor.lentochka.SettingsManager
import ru.torletor.lentochka.UtkonosApplication
import ru.torletor.tools.ToolsModule
import ru.torletor.tools.backend.TLSSocketFactory

import timber.log.Timber

object RestAPIBuilder {

    private val client: OkHttpClient by lazy {
        buildClient(null)
    }

    /**
     * Responses that go through this client are cached for 10 seconds.
     */
    private val clientWithCache: OkHttpClient by lazy {
        buildClient(NetworkCacheInterceptor(10))
    }

    private var retrofitService: RestAPI? = null

    private var retrofitServiceWithCache: RestAPI? = null

    private val gson: Gson by lazy {
        GsonBuilder()
            .setExclusionStrategies(object : ExclusionStrategy {
                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    return f.declaringClass == Any::class.java
                }

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }
            })
            .setDateFormat("yyyy-MM-dd")
            .create()
    }

    /**
     * Each call makes a new client that uses only HTTP/1.1 and the backend header interceptor,
     * with timeouts of 10 s to connect, 60 s to read and 120 s to write.
     */
    fun buildClient(networkCacheInterceptor: NetworkCacheInterceptor?): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(RestAPIBuilder.CONNECT_TIMEOUT.toLong(), TimeUnit.SECONDS)
        builder.readTimeout(RestAPIBuilder.TIMEOUT.toLong(), TimeUnit.SECONDS)
        builder.writeTimeout(RestAPIBuilder.WRITE_TIMEOUT.toLong(), TimeUnit.SECONDS)
        builder.protocols(listOf(Protocol.HTTP_1_1))
        builder.addInterceptor(ToolsModule.provideBackendApi().headerInterceptor)

        // It is added as a network interceptor so that the cache sees the rewritten headers,
        // because the cache sits between the application and network interceptors.
        if (networkCacheInterceptor != null) {
            builder.addNetworkInterceptor(networkCacheInterceptor)
            builder.cache(networkCacheInterceptor.cache)
        }

        try {
            val trustManagerFactory = TrustManagerFactory.getInstance(
                TrustManagerFactory.getDefaultAlgorithm()
            )
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init(null as KeyStore?)
            val trustManagers = trustManagerFactory.trustManagers
            // This IllegalStateException is not among the caught types, so it propagates out of
            // buildClient and out of the lazy client initializer.
            if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
                throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
            } else {
                builder.sslSocketFactory(TLSSocketFactory(), trustManagers[0] as X509TrustManager)
            }
        } catch (e: NoSuchAlgorithmException) {
            Timber.e(e)
        } catch (e: KeyStoreException) {
            Timber.e(e)
        } catch (e: KeyManagementException) {
            Timber.e(e)
        }


        return builder.build()

    }

    @JvmStatic
    fun buildRetrofitService(): RestAPI {
        // The !! below holds because the field was just assigned, and the instance is reused until
        // resetRetrofitServices runs.
        if (retrofitService == null) {
            retrofitService = createRetrofitService(false)
        }
        return retrofitService!!
    }

    @JvmStatic
    fun buildRetrofitServiceWithCache(): RestAPI {
        if (retrofitServiceWithCache == null) {
            retrofitServiceWithCache = createRetrofitService(true)
        }
        return retrofitServiceWithCache!!
    }

    /**
     * Only the services are cleared and the lazily built clients are kept, so new services reuse
     * them with a freshly read base URL.
     */
    @JvmStatic
    fun resetRetrofitServices() {
        retrofitService = null
        retrofitServiceWithCache = null
    }

    /**
     * Retrofit beállítás
     * @param isCache gyorsítótárral rendelkező kliens használata
     */
    private fun createRetrofitService(isCache: Boolean): RestAPI {

        val defaultUrl = ToolsModule.provideBackendApi().serverManager.url
        // A "server_url" stored in settings overrides the backend's default URL.
        val baseUrl = SettingsManager.getInstance(UtkonosApplication.getApp()).getString(
            "server_url", defaultUrl
        )

        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .client(if (isCache) clientWithCache else client)
            .build()

        return retrofit.create<RestAPI>(RestAPI::class.java)
    }

    private const val TIMEOUT = 60
    private const val CONNECT_TIMEOUT = 10
    private const val WRITE_TIMEOUT = 120
}
