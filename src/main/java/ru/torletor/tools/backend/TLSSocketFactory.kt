/*
 * Wraps the platform's default TLS socket factory so that every socket it creates is limited to
 * TLS 1.2 and 1.3, and builds an OkHttp client builder around it with the system's default trust
 * manager. Each createSocket overload forwards to the delegate and passes the result through
 * enableTls; cipher suite queries go straight to the delegate.
 */
package ru.torletor.tools.backend

import java.net.InetAddress
import java.net.Socket
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

/**
 * Socket factory that enables TLS 1.2 on every socket it makes, which old Android versions support but
 * leave off by default.
 */
class TLSSocketFactory @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor() : SSLSocketFactory() {

    /**
     * Initialising with nulls uses the default key managers, trust managers and random source.
     */
    private val delegate: SSLSocketFactory = SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory

    override fun getDefaultCipherSuites(): Array<String> = delegate.defaultCipherSuites

    override fun getSupportedCipherSuites(): Array<String> = delegate.supportedCipherSuites

    override fun createSocket(s: Socket?, host: String?, port: Int, autoClose: Boolean): Socket =
        enableTls(delegate.createSocket(s, host, port, autoClose))

    override fun createSocket(host: String?, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(host: String?, port: Int, localHost: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(host, port, localHost, localPort))

    override fun createSocket(host: InetAddress?, port: Int): Socket = enableTls(delegate.createSocket(host, port))

    override fun createSocket(address: InetAddress?, port: Int, localAddress: InetAddress?, localPort: Int): Socket =
        enableTls(delegate.createSocket(address, port, localAddress, localPort))

    private fun enableTls(socket: Socket): Socket {
        // Only protocols the socket reports as supported are kept, so a device lacking TLS 1.3
        // gets just 1.2, and one lacking both gets an empty list. Non-SSL sockets pass through
        // unchanged.
        if (socket is SSLSocket) socket.enabledProtocols = socket.supportedProtocols.filter { it == "TLSv1.2" || it == "TLSv1.3" }.toTypedArray()
        return socket
    }

    companion object {
        /**
         * An OkHttp client builder whose TLS connections go through [TLSSocketFactory].
         */
        @JvmStatic
        fun getClientWithSslSocketFactory(): OkHttpClient.Builder {
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            // OkHttp needs the trust manager alongside a custom socket factory; first throws
            // NoSuchElementException if no X509 trust manager is present.
            val trustManager = trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
            return OkHttpClient.Builder().sslSocketFactory(TLSSocketFactory(), trustManager)
        }
    }
}
