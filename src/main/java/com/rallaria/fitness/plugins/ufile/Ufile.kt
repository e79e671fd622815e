/*
 * Exposes a Flutter "upload" method that puts a local file into a UCloud UFile bucket and replies
 * with a public URL. configure installs a global client config through UfileClient.configure, with
 * a wrapped single-thread executor and pass-through interceptors. The channel handler casts the
 * call arguments and hands them to uploadAsync. uploadAsync builds a remote authorization from the
 * bucket public key and two signing-server URLs, starts a non-blocking put, and answers on the UI
 * thread. upload is a blocking variant of the same steps, and getMimeType derives the content type
 * from the file extension.
 */
package com.rallaria.fitness.plugins.ufile

import android.app.Activity
import android.text.TextUtils
import android.webkit.MimeTypeMap

import cn.ucloud.ufile.UfileClient
import cn.ucloud.ufile.api.ApiError
import cn.ucloud.ufile.api.`object`.ObjectConfig
import cn.ucloud.ufile.auth.ObjectAuthorization
import cn.ucloud.ufile.auth.ObjectRemoteAuthorization
import cn.ucloud.ufile.auth.UfileObjectRemoteAuthorization
import cn.ucloud.ufile.bean.PutObjectResultBean
import cn.ucloud.ufile.bean.UfileErrorBean
import cn.ucloud.ufile.http.HttpClient
import cn.ucloud.ufile.http.ProgressConfig
import cn.ucloud.ufile.http.UfileCallback

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

import okhttp3.Request

object Ufile {
    private const val ufile = "com.rallaria.fitness/UFile"
    /**
     * Holds the channel from the latest registerUFile call; registering again replaces it.
     */
    private var methodChannel: MethodChannel? = null

    fun configure() {
        val config = HttpClient.Config()
        // Uses one worker thread, wrapped in UFileExecutorService and given to the client config
        // as its executor.
        val originExecutor = Executors.newSingleThreadExecutor()
        //在config中配置线程池
        val resultConfig = config.setExecutorService(UFileExecutorService(originExecutor))
            .addInterceptor(UFileInterceptor())
            .addNetInterceptor(UFileInterceptor())

        //初始化Client
        UfileClient.configure(UfileClient.Config(resultConfig))
    }

    fun registerUFile(flutterEngine: FlutterEngine, activity: Activity) {
        methodChannel = MethodChannel(flutterEngine.dartExecutor, ufile)
        // Only "upload" is handled; any other method name leaves result unanswered.
        methodChannel?.setMethodCallHandler { call: MethodCall, result: MethodChannel.Result ->
            if (call.method == "upload") {
                val arguments = call.arguments as HashMap<*, *>
                // Each argument is cast with as String, so a missing or non-string value throws
                // inside the handler before any upload starts.
                val filePath = arguments["filePath"] as String
                val uFileName = arguments["uFileName"] as String
                val bucketName = arguments["bucketName"] as String
                val bucketPublicKey = arguments["bucketPublicKey"] as String
                val fileAddressEncryptServer =
                    arguments["fileAddressEncryptServer"] as String
                val fileOperateEncryptServer =
                    arguments["fileOperateEncryptServer"] as String
                val imageBaseUrl =
                    arguments["imageBaseUrl"] as String
                val proxySuffix =
                    arguments["proxySuffix"] as String
                val region =
                    arguments["region"] as String

                Ufile.uploadAsync(
                    filePath,
                    uFileName,
                    bucketName,
                    bucketPublicKey,
                    fileAddressEncryptServer,
                    fileOperateEncryptServer,
                    imageBaseUrl,
                    proxySuffix,
                    region,
                    result,
                    activity
                )
            }
        }
    }

    /**
     * Blocks the calling thread until the put finishes, then answers result on that same thread.
     */
    fun upload(
        pathName: String,
        uFileName: String,
        mBucketName: String,
        mBucketPublicKey: String,
        mFileAddressEncryptServer: String,
        mFileOperateEncryptServer: String,
        mImageBaseUrl: String,
        mProxySuffix: String,
        mRegion: String,
        result: MethodChannel.Result,
    ) {
        val uploadFile = File(pathName)
        /*使用UCloud提供的默认Authorization实现*/
        val authorization: ObjectAuthorization = UfileObjectRemoteAuthorization(
            mBucketPublicKey,
            ObjectRemoteAuthorization.ApiConfig(
                mFileOperateEncryptServer,
                mFileAddressEncryptServer
            )
        )

        //配置OSS_Host
        val config = ObjectConfig(mRegion, mProxySuffix)

        //创建请求对象
        var putObjectResultBean: PutObjectResultBean? = null
        // If execute throws, putObjectResultBean is still null, so the error code falls back to
        // "EXCEPTION" and the message to e.message.
        try {
            putObjectResultBean = UfileClient.`object`(authorization, config
            ).putObject(uploadFile, getMimeType(uploadFile))
                .nameAs(uFileName)
                /*需在调用api之前确认bucket与region相符，i.e.bucket在region上*/
                .toBucket(mBucketName)
                /*打开md5校验*/
                .withVerifyMd5(true)
                /*传入一个回调函数用来查看上传进度*/
                .withProgressConfig(ProgressConfig.callbackWithPercent(1))
                .setOnProgressListener { bytesWritten, contentLength -> }
                .execute()
            // The reply URL is the base URL, a slash and the object key; for example, base "B" and
            // key "k.png" give "B/k.png". The returned bean is not inspected.
            val url = "$mImageBaseUrl/$uFileName"
            result.success(url)
        } catch (e: Exception) {
            e.printStackTrace()
            result.error(
                putObjectResultBean?.retCode?.toString() ?: "EXCEPTION",
                putObjectResultBean?.message ?: e.message,
                e.toString()
            )
        }
    }

    /**
     * Called by the channel handler. It returns at once, and result is answered later from the SDK
     * callbacks.
     */
    fun uploadAsync(
        filePath: String,
        uFileName: String,
        mBucketName: String,
        mBucketPublicKey: String,
        mFileAddressEncryptServer: String,
        mFileOperateEncryptServer: String,
        mImageBaseUrl: String,
        mProxySuffix: String,
        mRegion: String,
        result: MethodChannel.Result,
        activity: Activity
    ) {
        val uploadFile = File(filePath)
        /*使用UCloud提供的默认Authorization实现*/
        val authorization: ObjectAuthorization = UfileObjectRemoteAuthorization(
            mBucketPublicKey,
            ObjectRemoteAuthorization.ApiConfig(
                mFileOperateEncryptServer,
                mFileAddressEncryptServer
            )
        )

        val config = ObjectConfig(mRegion, mProxySuffix)
        // Callbacks arrive off the main thread. Each one posts through activity.runOnUiThread,
        // because Flutter requires MethodChannel.Result replies on the platform thread.
        UfileClient.`object`(authorization, config)
            .putObject(uploadFile, getMimeType(uploadFile)).nameAs(uFileName)
            /*需在调用api之前确认bucket与region相符，i.e.bucket在region上*/
            .toBucket(mBucketName)
            /*打开md5校验*/
            .withVerifyMd5(true)
            /*传入一个回调函数用来查看上传进度*/
            .withProgressConfig(ProgressConfig.callbackWithPercent(1))
            .executeAsync(object : UfileCallback<PutObjectResultBean?>() {

                // Success ignores the bean and builds the same base-plus-key URL as upload.
                override fun onResponse(bean: PutObjectResultBean?) {
                    activity.runOnUiThread(Runnable {
                        val url = "$mImageBaseUrl/$uFileName"
                        result.success(url)
                    })
                }

                // The error code is always "EXCEPTION". The details carry the server's errMsg, or
                // null when no error bean came back.
                override fun onError(
                    request: Request?,
                    error: ApiError?,
                    response: UfileErrorBean?
                ) {
                    activity.runOnUiThread(Runnable {
                        result.error(
                            "EXCEPTION",
                            "上传失败，服务器返回错误",
                            response?.errMsg
                        )
                    })
                }

                // Progress is ignored here as well.
                override fun onProgress(bytesWritten: Long, contentLength: Long) {
                }
            })
    }

    /**
     * Returns the lowercased text after the last dot, such as "jpg" for "Photo.JPG" or "gz" for
     * "a.tar.gz". It returns null for a missing file, a directory, a name without a dot, or a name
     * ending in a dot.
     */
    private fun getSuffix(f: File?): String? {
        var suffix: String? = null
        if (f != null && f.exists() && !f.isDirectory) {
            val fileName = f.name
            if (fileName != "" && !fileName.endsWith(".")) {
                val index = fileName.lastIndexOf(".")
                if (index != -1) suffix = fileName.substring(index + 1).lowercase(Locale.US)
            }
        }
        return suffix
    }

    private fun getMimeType(file: File): String {
        val suffix = getSuffix(file)
        if (suffix != null) {
            var single = MimeTypeMap.getSingleton()
            var type = single.getMimeTypeFromExtension(suffix)
            if (TextUtils.isEmpty(type)) {
                type = "file/*"
            }
            return type
        }
        return "file/*"
    }
}
