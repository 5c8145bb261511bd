package app.network

import h.d.b.b.e.a.kq1
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import l.f0
import l.l0.e.g_2
import l.u
import l.w
import l.z
import app.model.AppData

class HttpClientFactory(private val appData: AppData) {

    // Replaces the request headers with the configured headers followed by the cookie pair
    inner class HeaderInterceptor : w {
        override fun a(chain: w.a): f0 {
            // The cast throws ClassCastException if the chain is not a g_2.
            val realChain = chain as g_2
            val originalRequest = realChain.f
            val newRequest = originalRequest.c().apply {
                a(originalRequest.c, originalRequest.e)

                // Values are read from appData on every request, so a changed sessionId applies to
                // the next call. Unset headers or cookieName throw here.
                val headers = u.f.a(
                    *(kq1.b(appData.headers) + arrayOf(appData.cookieName, appData.sessionId)).toTypedArray()
                )
                a(headers)
            }
            return realChain.a(newRequest.a())
        }
    }

    fun createClient(): z {
        // Platform default trust manager, so server certificates are verified
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(null as KeyStore?)
        // first() throws NoSuchElementException if no X509TrustManager is returned.
        val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustManagers = arrayOf<TrustManager>(trustManager)
        // getInstance throws NoSuchAlgorithmException when sslVersion names an unsupported
        // protocol.
        val sslContext = SSLContext.getInstance(appData.sslVersion).apply {
            init(null, trustManagers, SecureRandom())
        }

        val sslSocketFactory = sslContext.socketFactory

        val builder = z.a()
        builder.y = l.l0.b.a("timeout", 15L, TimeUnit.SECONDS)
        builder.A = l.l0.b.a("timeout", 60L, TimeUnit.SECONDS)
        builder.z_2 = l.l0.b.a("timeout", 120L, TimeUnit.SECONDS)
        builder.q_2 = sslSocketFactory
        builder.w = l.l0.k.c.a.a(trustManager)
        builder.r_2 = trustManager
        builder.h_3 = true
        builder.i = true
        builder.f = true

        // Without loggingEnabled no header replacement is installed.
        if (appData.loggingEnabled) {
            builder.c_3.add(HeaderInterceptor())
        }

        return z(builder)
    }
}
