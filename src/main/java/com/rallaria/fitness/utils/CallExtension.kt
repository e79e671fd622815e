/*
 * Turns Retrofit calls into response bodies or ServiceException: sync executes on the calling
 * thread, while async and await run sync on the IO dispatcher for coroutines.
 */
package com.rallaria.fitness.utils

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

suspend fun <T> Call<T>.async(): Deferred<T> {
    val call = this
    // withContext returns only after its async child finishes, so the returned Deferred is already
    // complete.
    return withContext(Dispatchers.IO) {
        async { call.sync() }
    }
}

suspend fun <T> Call<T>.await(): T = async().await()

@Suppress("UNCHECKED_CAST")
fun <T> Call<T>.sync(): T {
    val resp = execute()
    if (resp.isSuccessful) {
        return resp.body() as T
    } else {
        // A non-JSON body or a missing msg or ret key falls back to the HTTP status code as ret.
        try {
            val result = JSONObject(resp.errorBody()!!.string())
            val msg = result.getString("msg")
            val ret = result.getString("ret")
            throw ServiceException(msg, ret)
        } catch (e: JSONException) {
            throw ServiceException("服务器开小差", resp.code().toString())
        }
    }
}
