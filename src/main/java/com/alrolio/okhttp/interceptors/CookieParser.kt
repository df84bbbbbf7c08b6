/*
 * Pulls a single cookie's value out of a raw cookie header string.
 */
package com.alrolio.okhttp.interceptors

/**
 * Looks for the cookie in cookieHeader and returns its value
 * @param cookieName the name of the cookie to extract
 * @param cookieHeader the whole cookie header for that domain.
 */
fun findCookie(cookieHeader: String?, cookieName: String): String? {
    // The name is trimmed, and the value is split at the first '=' only, so "a=b=c" yields "b=c".
    // A null header, a missing cookie, a cookie with no '=' and an empty value all give null.
    cookieHeader?.split(";".toRegex())
        ?.dropLastWhile { it.isEmpty() }
        ?.find { it.trim().substringBefore("=").trim() == cookieName }
        ?.split("=".toRegex(), 2)
        ?.dropLastWhile { it.isEmpty() }
        ?.getOrNull(1)
        .run {
            return this
        }
}
