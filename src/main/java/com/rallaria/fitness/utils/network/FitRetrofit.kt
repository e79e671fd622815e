/*
 * Builds a Retrofit proxy for an API interface whose FitHost annotation supplies the base URL,
 * sharing the single OkHttp client and Gson conversion.
 */
package com.rallaria.fitness.utils.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

fun <T> createRetrofit(clazz: Class<T>): T {
    /**
     * 获取FitHost的注解,如果没有则抛出异常
     */
    val hostAnno: FitHost
    if (clazz.isAnnotationPresent(FitHost::class.java)) {
        // The !! cannot fail because isAnnotationPresent was checked just above.
        hostAnno = clazz.getAnnotation<FitHost>(FitHost::class.java)!!
    } else {
        throw RuntimeException("Must has @FitHost")
    }

    /**
     * 生成Retrofit实例
     */
    val retrofit = Retrofit.Builder()
        .baseUrl(hostAnno.value.host)
        .client(OkHttpHelper.mInstances.mClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    return retrofit.create(clazz)
}
