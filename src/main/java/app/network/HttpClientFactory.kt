/*
 * Builds the OkHttpClient used for network calls: TLS with the platform's default certificate
 * checks over the protocol named in AppData, fixed timeouts, redirect following and connection
 * retry. When loggingEnabled is set, the client also gets an interceptor that rebuilds every
 * request's headers from AppData at send time. sslVersion must be set before createClient is
 * called, and headers and cookieName must be set before any request passes through the
 * interceptor.
 */
package app.network

import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import app.model.AppData

class HttpClientFactory(private val appData: AppData) {

    // Replaces the request headers with the configured headers followed by the cookie pair
    inner class HeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalRequest = chain.request()
            val newRequest = originalRequest.newBuilder().apply {
                method(originalRequest.method, originalRequest.body)

                // Values are read from appData on every request, so a changed cookieValue applies to
                // the next call. Unset headers or cookieName throw here.
                val headers = Headers.headersOf(
                    *(appData.headers.asList() + arrayOf(appData.cookieName, appData.cookieValue)).toTypedArray()
                )
                headers(headers)
            }
            return chain.proceed(newRequest.build())
        }
    }

    fun createClient(): OkHttpClient {
        // Platform default trust manager, so server certificates are verified
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore loads the system's default trusted certificate authorities.
        trustManagerFactory.init(null as KeyStore?)
        // first() throws if no X509 trust manager is returned.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustManagers = arrayOf<TrustManager>(trustManager)
        // sslVersion must name a protocol the platform supports, otherwise getInstance throws
        // NoSuchAlgorithmException.
        val sslContext = SSLContext.getInstance(appData.sslVersion).apply {
            init(null, trustManagers, SecureRandom())
        }

        val sslSocketFactory = sslContext.socketFactory

        val builder = OkHttpClient.Builder()
        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.writeTimeout(60L, TimeUnit.SECONDS)
        builder.readTimeout(120L, TimeUnit.SECONDS)
        builder.sslSocketFactory(sslSocketFactory, trustManager)
        builder.followRedirects(true)
        builder.followSslRedirects(true)
        builder.retryOnConnectionFailure(true)

        if (appData.loggingEnabled) {
            builder.addInterceptor(HeaderInterceptor())
        }

        return builder.build()
    }
}
