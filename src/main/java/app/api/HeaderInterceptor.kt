/*
 * OkHttp interceptor that copies each request with three app headers added and passes the copy
 * down the chain.
 */
package app.api

import lib.base.app.BaseApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 每个请求加上应用的公共请求头: 包名, 版本名, 渠道
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Needs BaseApplication.onCreate to have run first; each header call replaces any header
        // of the same name already set.
        val app = BaseApplication.baseInstance
        val request = chain.request().newBuilder()
            .header("pkg", app.packageName)
            .header("versionName", app.versionName)
            .header("channel", app.channel)
            .build()
        return chain.proceed(request)
    }
}
