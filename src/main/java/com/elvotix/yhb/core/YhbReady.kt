/*
 * A builder that collects a base URL, a phone and a channel, then builds a signed page URL and
 * opens it in YhbWebActivity. The setters return this for chaining, except that imageEngine writes
 * a companion field shared by every instance. Each go method adds the value
 * RequestSigner.signRequest returns for phone and channel as signData, placed before the #/
 * fragment so it stays in the query string.
 */
package com.elvotix.yhb.core

import android.content.Context
import com.elvotix.yhb.rximagepicker.rximagepicker_extension.engine.ImageEngine
import xw.fin.xw.util.showToast
import xw.fin.xw.signing.RequestSigner

/**
 * 用于拼接url,启动YhbWebActivity
 */
class YhbReady(val context: Context) {
    private var baseUrl: String? = null
    private var phone: String? = null
    private var channel: String? = null

    fun baseUrl(url: String): YhbReady {
        this.baseUrl = url
        return this
    }

    fun phone(phone: String): YhbReady {
        this.phone = phone
        return this
    }

    fun channel(channel: String): YhbReady {
        this.channel = channel
        return this
    }

    fun imageEngine(imageEngine: ImageEngine): YhbReady {
        Companion.imageEngine = imageEngine
        return this
    }

    /**
     * ticket 模式
     */
    fun goWithTicket(ticket: String) {
        // With baseUrl B, signature S and ticket T, this gives
        // B?appKey=h5_market&signData=S&ticket=T#/; go then refuses it if baseUrl is null.
        val stringBuilder = StringBuilder("$baseUrl?appKey=h5_market")
        val sign = RequestSigner.signRequest(phone, channel)
        stringBuilder.append("&signData=")
        stringBuilder.append(sign)
        stringBuilder.append("&ticket=$ticket#/")
        go(stringBuilder.toString())
    }

    /**
     * token 模式
     */
    fun goWithToken(token: String) {
        // This gives B?signData=S#/?token=T, so the token goes in the hash route rather than the
        // server query.
        val stringBuilder = StringBuilder("$baseUrl")
        val sign = RequestSigner.signRequest(phone, channel)
        stringBuilder.append("?signData=")
        stringBuilder.append(sign)
        stringBuilder.append("#/?token=$token")
        go(stringBuilder.toString())
    }

    /**
     * url 模式
     */
    fun goWithUrl(url: String) {
        // String.replace rewrites every #/ in the URL; for a#/x with no ? before it, the result is
        // a?signData=S#/x.
        if (url.contains("#/")) {
            val substring = url.substring(0, url.indexOf("#/"))
            if (substring.contains("?")) {
                //已经有?号，用&
                YhbWebActivity.withUrl(context, url.replace("#/", "&signData=${RequestSigner.signRequest(phone, channel)}#/"))
            } else {
                YhbWebActivity.withUrl(context, url.replace("#/", "?signData=${RequestSigner.signRequest(phone, channel)}#/"))
            }
        } else {
            // A URL without #/ opens unsigned only if it contains test/index; any other URL is
            // rejected with a toast.
            if (url.contains("test/index")) {
                YhbWebActivity.withUrl(context, url)
            } else {
                context.showToast("地址错误")
            }
        }
    }

    private fun go(url: String) {
        // An unset baseUrl means the built URL has no host, so a toast is shown and nothing opens.
        if (baseUrl == null) {
            context.showToast("地址错误，请传入域名")
        } else {
            YhbWebActivity.withUrl(context, url)
        }
    }

    companion object {
        const val TAG = "XWFT_YHB"
        //全局设置
        lateinit var imageEngine: ImageEngine
    }
}
