/*
 * The application context is attached rather than the one passed in, so a request object never
 * holds an activity. The tag's key is Context::class.java, and later code reads it under that same
 * class.
 */
package com.alrolio.okhttp.interceptors

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tags each request with the application Context, so later interceptors and listeners can reach
 * the app's resources from the request alone.
 */
class ContextInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .tag(Context::class.java, context.applicationContext)
            .build()
        return chain.proceed(request)
    }
}
