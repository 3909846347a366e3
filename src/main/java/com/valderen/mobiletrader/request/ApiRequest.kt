/*
 * Base for signed HTTP calls: a subclass supplies the endpoint, the method mode and the raw
 * parameters, and send builds an OkHttp request from them, enqueues it on the shared client and
 * routes the reply back through ApiCallback. Parameters, signature and URL are each computed
 * lazily once per instance and share the timestamp taken at construction, so all three describe
 * one snapshot. The session's environment flags choose both the base URL and the credentials
 * placed in the headers. Results are handled on the main handler, where the stored callback runs
 * once and is cleared before app-wide handling of certain response codes.
 */
package com.valderen.mobiletrader.request

import com.valderen.mobiletrader.R
import com.valderen.mobiletrader.core.AppSession
import com.valderen.mobiletrader.core.DataLoader
import com.valderen.mobiletrader.common.AppLogger
import com.valderen.mobiletrader.common.AppUiHelper
import com.valderen.mobiletrader.data.HttpResponseException
import com.valderen.mobiletrader.event.OperationResult
import com.valderen.mobiletrader.network.result.MexCallBack
import com.valderen.mobiletrader.network.result.Response
import com.valderen.mobiletrader.util.FragmentUtil
import com.valderen.mobiletrader.util.HashUtils
import com.valderen.mobiletrader.util.HttpClientHolder
import com.google.gson.GsonBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

abstract class ApiRequest : RawParamsRequest() {
    /**
     * Set by setCallback before send; the main-thread handlers call it once and then null it, so a
     * request instance reports at most once.
     */
    @JvmField protected var callback: MexCallBack? = null

    /**
     * Lazy so the getRawParams override is not called during base construction, when subclass
     * properties are not yet assigned; the first use happens inside send.
     */
    private val paramsLazy = lazy { filterNonEmpty() }
    private val signLazy = lazy { computeSignature() }
    private val urlLazy = lazy { buildFullUrl() }

    /**
     * Taken when the instance is created, not when it is sent; the ts header and the signed string
     * both read it, so they match even if send runs later.
     */
    private var timestamp: Long = System.currentTimeMillis()

    abstract fun getEndpoint(): String

    // 0 = GET with query string, 1 = form POST, 2 = multipart upload
    abstract fun getHttpMethod(): Int

    /**
     * Empty values are dropped, so an empty field is left out of the query, the form body and the
     * signature alike; for example, id="" yields an empty map.
     */
    private fun filterNonEmpty(): Map<String, String> =
        getRawParams().filterValues { it.isNotEmpty() }

    private fun getParams(): Map<String, String> = paramsLazy.value

    private fun getSign(): String = signLazy.value

    private fun getUrl(): String = urlLazy.value

    private fun buildFullUrl(): String {
        val baseUrl = buildBaseUrl()
        // Only mode 0 puts parameters in the URL, e.g. assetId=7 gives base?assetId=7; the POST
        // modes keep the bare base URL, which is also what the duplicate check matches.
        return if (getHttpMethod() == 0 && getParams().isNotEmpty()) {
            val query = buildString {
                getParams().entries.forEachIndexed { i, e ->
                    if (i > 0) append("&")
                    append("${e.key}=${e.value}")
                }
            }
            "$baseUrl?$query"
        } else {
            baseUrl
        }
    }

    private fun buildFormBody(): FormBody {
        val builder = FormBody.Builder()
        getParams().forEach { builder.add(it.key, it.value) }
        return builder.build()
    }

    private fun buildMultipartBody(): RequestBody {
        val mediaType = "application/octet-stream".toMediaTypeOrNull()
        // The file path comes from the uploadFile parameter and is sent under a fixed part name
        // and filename; depositId is added only when it survived empty filtering.
        val fileRequestBody = File(getParams()["uploadFile"] ?: "").asRequestBody(mediaType)
        return MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("file", "profile.jpg", fileRequestBody)
            .apply {
                getParams()["depositId"]?.let { addFormDataPart("depositId", it) }
            }
            .build()
    }

    private fun buildBaseUrl(): String {
        // Primary is checked before exchange, so an endpoint listed for both takes the primary
        // prefix; buildHeaders picks userId and token in the same order.
        val prefix = when {
            isPrimaryEnv() -> "https://apapi.example"
            isExchangeEnv() -> "https://expapi.example"
            else -> AppSession.instance.apiBaseUrl
        }
        return AppSession.instance.serverUrl(prefix) + getEndpoint()
    }

    /**
     * Each of sign, userId and Authorization is either set or removed with removeAll, so the
     * builder never carries an empty value, nor one it already held, for these headers.
     */
    private fun buildHeaders(): Headers.Builder {
        val builder = HttpClientHolder.getLazyRequestBuilder()
        AppSession.instance.apply {
            builder["Accept-Language"] = language
            builder["ts"] = timestamp.toString()
            // The first getSign call runs computeSignature, which in turn fills the params lazy.
            getSign().takeIf { it.isNotEmpty() }?.let {
                builder["sign"] = getSign()
            } ?: run { builder.removeAll("sign") }
            val userId = when {
                isPrimaryEnv() -> demoUserId
                isExchangeEnv() -> expeUserId
                else -> user.userId
            }
            userId?.takeIf { it.isNotEmpty() }?.let {
                builder["userId"] = it
            } ?: run { builder.removeAll("userId") }
            val token = when {
                isPrimaryEnv() -> demoToken
                isExchangeEnv() -> expeToken
                else -> user.token
            }
            token?.takeIf { it.isNotEmpty() }?.let {
                builder["Authorization"] = "Bearer $token"
            } ?: run { builder.removeAll("Authorization") }
        }
        return builder
    }

    /**
     * && binds tighter than ||, so this is true when demo is logged in and demoApis lists the
     * endpoint, or whenever activityPaths lists it, regardless of login; a null demoApis counts as
     * not listed.
     */
    private fun isPrimaryEnv(): Boolean = AppSession.instance.let {
        it.isDemoLoggedIn && it.demoApis?.contains(getEndpoint()) == true ||
                it.activityPaths.contains(getEndpoint())
    }

    private fun isExchangeEnv(): Boolean = AppSession.instance.let {
        it.isExpeLoggedIn && it.expeApis?.contains(getEndpoint()) == true
    }

    /**
     * Substring match of getUrl against running, then queued, calls. For GET the query is part of
     * the URL, so the same endpoint with other parameters is not a duplicate; in the POST modes
     * any call to the same endpoint is one, whatever its body.
     */
    private fun isDuplicateRequest(): Boolean {
        val client = HttpClientHolder.getClient()
        if (client.dispatcher.runningCalls().find {
                it.request().url.toString().contains(getUrl())
            } != null) {
            AppLogger.logError("Rovak_network", "${getUrl()} is calling, ignore")
            return true
        }
        if (client.dispatcher.queuedCalls().find {
                it.request().url.toString().contains(getUrl())
            } != null) {
            AppLogger.logError("Rovak_network", "${getUrl()} is queued, ignore")
            return true
        }
        return false
    }

    /**
     * url is the request path from ApiCallback, without host or query, which is the form
     * orderPaths is compared against.
     */
    private fun handleFailure(url: String, e: Exception) {
        AppLogger.logError("Rovak_network", "$url failed with error: ${e.message}")
        // Posted to the main handler because OkHttp runs callbacks on its own threads, while
        // dialog, fragment and callback work is UI-side.
        AppSession.instance.mainHandler.postDelayed({
            AppUiHelper.dismissLoadingDialog()
            AppUiHelper.getCurrentFragment()?.stopRefreshing()
            callback?.onFailure(e)
            callback = null
            // A toast appears only in the test environment or for order paths; otherwise the
            // failure reaches only the callback.
            if (AppSession.instance.isTestEnv || orderPaths.contains(url)) {
                if (e.message != null) {
                    AppUiHelper.showToast(e.message!!)
                } else {
                    AppUiHelper.showShortToast(R.string.network_error)
                }
            }
        }, 0)
    }

    private fun handleResponse(response: Response) {
        AppSession.instance.mainHandler.postDelayed({
            AppUiHelper.dismissLoadingDialog()
            AppUiHelper.getCurrentFragment()?.stopRefreshing()
            callback?.onResponse(response)
            callback = null
            // Runs after the caller's callback; codes not listed trigger nothing further.
            when (response.code) {
                20001, 40002, 40004 -> AppSession.instance.postResult(OperationResult())
                20004, 40003 -> AppSession.instance.postError(response.code, response.msg ?: "")
                // Calls switchEnv with 1 if demo is logged in and with 2 if exchange is logged in,
                // so both run when both flags are set, then pops to home.
                40005 -> {
                    AppSession.instance.clearTempCredentials()
                    if (AppSession.instance.isDemoLoggedIn) {
                        DataLoader.switchEnv(1, null)
                    }
                    if (AppSession.instance.isExpeLoggedIn) {
                        DataLoader.switchEnv(2, null)
                    }
                    FragmentUtil.popToHome()
                }
                30000 -> DataLoader.loadAccountDetails()
            }
        }, 0)
    }

    /**
     * Signs METHOD + endpoint + "?" + key-sorted "k=v&" pairs + uuid, ts and tz, then hashes it
     * with the salt appended; e.g. mode 1, endpoint /e, params b=2,a=1 gives
     * "POST/e?a=1&b=2&uuid=…&ts=…&tz=…". Every mode except 0 signs as POST.
     */
    private fun computeSignature(): String {
        val sb = StringBuilder()
        sb.append(if (getHttpMethod() == 0) "GET" else "POST")
        sb.append(getEndpoint())
        sb.append('?')
        getParams().entries.sortedWith { o1, o2 -> o1.key.compareTo(o2.key) }.associate { it.key to it.value }.forEach {
            sb.append(it.key)
            sb.append("=")
            sb.append(it.value)
            sb.append("&")
        }
        sb.append("uuid=${AppUiHelper.getPrivacyUrl()}&ts=$timestamp&tz=${AppUiHelper.getDeviceId()}")
        val sign = HashUtils.hash("$sb${AppUiHelper.getSalt()}")
        AppLogger.logDebug("Rovak", "sign computed for ${getEndpoint()}")
        return sign
    }

    /**
     * Every outcome, including HTTP errors, empty bodies and parse exceptions, ends in
     * handleResponse or handleFailure on the outer request.
     */
    class ApiCallback(private val requestModel: Class<out Response>, private val request: ApiRequest) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            val path = call.request().url.toUrl().path
            request.handleFailure(path, e)
        }

        override fun onResponse(call: Call, response: okhttp3.Response) {
            try {
                // A non-2xx status becomes HttpResponseException and is caught below, so it takes
                // the same failure path as network errors.
                if (!response.isSuccessful) {
                    response.close()
                    throw HttpResponseException(response.code)
                }
                val json = response.body?.string() ?: ""
                // Gson returns null for an empty body, which is turned into an IOException; the
                // target type is the class passed to send.
                val jsonResponse = GsonBuilder().disableHtmlEscaping().create().fromJson(json, requestModel)
                    ?: throw IOException("Empty response body")
                response.close()
                request.handleResponse(jsonResponse)
            } catch (e: Exception) {
                val path = call.request().url.toUrl().path
                request.handleFailure(path, e)
            }
        }
    }

    fun <T : Response> send(requestModel: Class<T>) {
        // A duplicate returns silently: nothing is enqueued and the callback is not invoked for
        // this call.
        if (isDuplicateRequest()) return
        val builder = Request.Builder()
            .tag(requestModel)
            .url(getUrl())
            .headers(buildHeaders().build())
        // Modes 1 and 2 attach a POST body; any other value keeps the builder's default GET.
        when (getHttpMethod()) {
            1 -> builder.post(buildFormBody())
            2 -> builder.post(buildMultipartBody())
        }
        HttpClientHolder.getClient().newCall(builder.build()).enqueue(ApiCallback(requestModel, this))
    }

    fun setCallback(back: MexCallBack?) {
        callback = back
    }

    fun setTimeout(timeout: Long) {
        HttpClientHolder.setTimeouts(timeout)
    }

    /**
     * Runs on every construction, so a different timeout must be set after the request is built.
     */
    init {
        setTimeout(20L)
    }

    /**
     * Request paths whose failures always show a toast, even outside the test environment.
     */
    private val orderPaths = listOf(
        "/rest/v2/placeOrder",
        "/rest/v2/updatePosition",
        "/rest/v1/closePosition",
        "/crypto/rest/v1/contract/create",
        "/crypto/rest/v1/spot/create"
    )

    companion object
}
