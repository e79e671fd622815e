/*
 * An OkHttp interceptor that passes each request on unchanged, rebuilding it from its own builder
 * with no edits before proceeding down the chain.
 */
package com.rallaria.fitness.plugins.ufile

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 直接转发请求的拦截器，不做额外处理
 */
class UFileInterceptor : Interceptor {
    private val TAG = "UFileInterceptor"

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val newRequestBuilder = request.newBuilder()

        return chain.proceed(newRequestBuilder.build())
    }
}
