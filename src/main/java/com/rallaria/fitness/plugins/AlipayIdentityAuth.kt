/*
 * Bridges a Flutter method channel to Alipay identity verification. A call named
 * "alipayIdentityAuth" stores its reply handle in the shared
 * AlipayIdentityAuthProvider.alipayIdentityAuthResult field, then hands the certifyUrl argument to
 * doVerify. If any activity handles the alipays scheme, doVerify opens Alipay with the encoded URL
 * and leaves the stored reply unanswered. Otherwise it fails the reply with "UNAVAILABLE" and
 * clears the field.
 */
package com.rallaria.fitness.plugins

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.rallaria.fitness.AlipayIdentityAuthProvider

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.net.URLEncoder

object AlipayIdentityAuth {
    private const val alipayIdentityAuth = "com.rallaria.fitness/alipayIdentityAuth"

    fun registerAlipayIdentityAuth(flutterEngine: FlutterEngine, context: Context) {
        val methodChannel = MethodChannel(flutterEngine.dartExecutor, alipayIdentityAuth)
        methodChannel.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            if (call.method == "alipayIdentityAuth") {
                // This must be set before doVerify, because its else branch dereferences the field
                // with !!.
                AlipayIdentityAuthProvider.alipayIdentityAuthResult = result
                val arguments = call.arguments as HashMap<*, *>
                val certifyUrl = arguments["certifyUrl"] as String?

                doVerify(certifyUrl, context)
            }
        }
    }

    fun doVerify(url: String?, context: Context) {
        if (hasApplication(context)) {
            // The certify URL is percent-encoded because it is nested as the value of the url
            // query parameter.
            val encodeResult = URLEncoder.encode(url, "UTF-8")

            val intent = Intent("android.intent.action.VIEW")
            val data: Uri = Uri.parse("alipays://platformapi/startapp?appId=20000067&url=${encodeResult}")
            intent.data = data
            context.startActivity(intent)
        } else {
            // The message asks the user to install Alipay first. Nulling the field afterwards
            // stops this reply from being answered twice.
            AlipayIdentityAuthProvider.alipayIdentityAuthResult!!.error("UNAVAILABLE", "请先安装支付宝", "")
            AlipayIdentityAuthProvider.alipayIdentityAuthResult = null
        }
    }

    private fun hasApplication(context: Context): Boolean {
        val packageManager = context.packageManager
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("alipays://")
        val list =
            packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)
        // An empty query result means no installed app resolves alipays links.
        return list != null && list.isNotEmpty()
    }
}
