/*
 * Supplies the OkHttp client that React Native's network module uses. It starts from the
 * platform's default builder and raises the dispatcher's concurrency limits. It then adds three
 * network interceptors, which run in the order they are added: logging first, then the context
 * interceptor, then header rewriting.
 */
package com.alrolio.okhttp

import android.content.Context
import com.facebook.react.modules.network.OkHttpClientFactory
import com.facebook.react.modules.network.OkHttpClientProvider
import com.alrolio.okhttp.interceptors.ContextInterceptor
import com.alrolio.okhttp.interceptors.LoggingInterceptor
import com.alrolio.okhttp.interceptors.WixHeadersInterceptor
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

class WixOkHttpClientFactory(private val context: Context) : OkHttpClientFactory {

    override fun createNewNetworkModuleClient(): OkHttpClient {
        val dispatcher = Dispatcher()
        // The per-host limit equals the overall limit, so requests to a single host may take all
        // 128 slots.
        dispatcher.maxRequests = MAX_CONCURRENT_REQUESTS
        dispatcher.maxRequestsPerHost = MAX_CONCURRENT_REQUESTS

        return OkHttpClientProvider.createClientBuilder(context)
            .addNetworkInterceptor(LoggingInterceptor())
            .addNetworkInterceptor(ContextInterceptor(context))
            .addNetworkInterceptor(WixHeadersInterceptor(context))
            .dispatcher(dispatcher)
            .build()
    }

    companion object {
        private const val MAX_CONCURRENT_REQUESTS = 128
    }
}
