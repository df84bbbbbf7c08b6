/*
 * Checks that the network module client built by WixOkHttpClientFactory puts the app's identifying
 * headers on every request, and adds the XSRF header from the WebView cookie store only for the
 * host whose cookie holds the token. One mock server serves both requests, reached through a DNS
 * override.
 */
package com.alrolio.okhttp

import android.webkit.CookieManager
import com.alrolio.AppVersion
import java.net.InetAddress
import okhttp3.Dns
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WixOkHttpClientFactoryTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun clientAddsAppHeadersAndXsrfOnlyOnMatchingHosts() {
        val app = RuntimeEnvironment.getApplication()
        AppVersion.init(app)
        // Only this host's cookie store holds an XSRF-TOKEN, so it is the only host that should
        // get the header.
        CookieManager.getInstance().setCookie("http://api.wix.com", "XSRF-TOKEN=token-123")
        // Every host name resolves to this machine, where the mock server listens.
        val client = WixOkHttpClientFactory(app).createNewNetworkModuleClient().newBuilder()
            .dns(object : Dns {
                // Sends every host name to loopback, so both host names reach the mock server on
                // its port.
                override fun lookup(hostname: String) = listOf(InetAddress.getLoopbackAddress())
            })
            .build()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse())

        // Requests are taken from the server in the order they were sent: the cookie host first,
        // then localhost.
        client.newCall(Request.Builder().url("http://api.wix.com:${server.port}/x").build()).execute().close()
        client.newCall(Request.Builder().url("http://localhost:${server.port}/y").build()).execute().close()

        val wix = server.takeRequest()
        // The app's version is the manifest's versionName.
        assertTrue(wix.getHeader("User-Agent")!!.endsWith(" Wix/1.0"))
        assertEquals("main", wix.getHeader("Mobile_App_Type"))
        assertEquals("Wix", wix.getHeader("X-Wix-Mobile-App"))
        assertEquals("Android/1.0", wix.getHeader("X-Wix-Mobile-App-Version"))
        assertEquals("token-123", wix.getHeader("X-XSRF-TOKEN"))

        val other = server.takeRequest()
        assertEquals("main", other.getHeader("Mobile_App_Type"))
        // The app-type header is on every request, but localhost has no token cookie, so it gets
        // no XSRF header.
        assertNull(other.getHeader("X-XSRF-TOKEN"))
    }
}
