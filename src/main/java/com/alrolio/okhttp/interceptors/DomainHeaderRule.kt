/*
 * Pairs a host-matching regex with the transforms to apply when it matches.
 */
package com.alrolio.okhttp.interceptors

import android.content.Context
import okhttp3.Request

class DomainHeaderRule(
    val domainRegex: String,
    val functions: List<(Request, Context) -> Request>
)
