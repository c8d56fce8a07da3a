/*
 * Turns a phone number and channel into an encrypted request token. signRequest collects a
 * timestamp, fixed app fields and the optional values into a map. buildQuery sorts the keys and
 * joins them as key=value pairs, and trimString strips each value. The UTF-8 bytes are
 * RSA-encrypted with an embedded public key in chunks of at most 117 bytes and returned as one
 * Base64 string. The three mutable fields are shared state that must be set before signing.
 */
package xw.fin.xw.signing

import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import java.util.Date
import java.util.Objects
import javax.crypto.Cipher

/**
 * Description:请求签名
 */

object RequestSigner {

         /**
          * APP_NAME, appVersion and PACKAGE_NAME must be assigned first, because signRequest
          * applies !! to the two strings and throws NullPointerException while they are null.
          */
         var APP_NAME: String? = null

         var appVersion: Int = 0

         var PACKAGE_NAME: String? = null

        fun signRequest(phone: String?, channel: String?): String {
            val param = HashMap<String, Any>()
            // Seconds since the epoch, narrowed to Int.
            param["time"] = Date().time.div(1000).toInt()
            param["entry"] = "android"
            param["appId"] = PACKAGE_NAME!!
            param["appName"] = APP_NAME!!
            param["version"] = appVersion
            // Null or empty phone and channel values are left out entirely, so no empty key=value
            // pair is sent.
            if (!phone.isNullOrEmpty()) {
                param["phone"] = phone
            }
            if (!channel.isNullOrEmpty()) {
                param["channel"] = channel
            }
            // buildQuery cannot return null here, because the map always holds at least five
            // entries.
            val buffer = buildQuery(param)!!.toByteArray(Charsets.UTF_8)
            val num = buffer.size
            val keyBase64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDKMHTrOH04E5o+IRwUeEFacMDO\n" +
                    "mA0EvOYVWCHBPP1cdyNNx26IVzLLcKc7oyHiv3/lDhKPm9yq5fWtF2spYESXP4SZ\n" +
                    "isxpl/xPw9501iPd5Qo1WeEzjMeUStQNjCZ7b+f7pKhLYjnhaGHLlVzPk7JdfKYW\n" +
                    "UBcJvhKjfwZufyoc2QIDAQAB"
            val keyBuffer = Base64.decode(keyBase64, Base64.NO_WRAP)
            val publicKeySpec = X509EncodedKeySpec(keyBuffer)
            val key = KeyFactory.getInstance("RSA").generatePublic(publicKeySpec)
            val rsa = Cipher.getInstance("RSA/None/PKCS1Padding")
            rsa.init(Cipher.ENCRYPT_MODE, key)
            //滚动位置
            var offset = 0
            //临时数据块大小
            var blockSize = 0
            //已加密的块数
            var blockIndex = 0

            val byteArrayOutputStream = ByteArrayOutputStream()

            // blockSize is set to the remaining byte count on every test. For a 250-byte query,
            // chunks of 117, 117 and 16 bytes are encrypted at offsets 0, 117 and 234. At offset
            // 351 the remainder is negative, which ends the loop.
            while (offset.let { num - it }.apply { blockSize = this } > 0) {
                val buf: ByteArray = if (blockSize > 117) {
                    rsa.doFinal(buffer, offset, 117)
                } else {
                    rsa.doFinal(buffer, offset, blockSize)
                }
                val len = buf.size
                byteArrayOutputStream.write(buf, 0, len)
                blockIndex++
                offset = 117.times(blockIndex)
            }
            val encrypted = byteArrayOutputStream.toByteArray()
            byteArrayOutputStream.close()

            // NO_WRAP keeps the token on one line with no line breaks.
            return String(Base64.encode(encrypted, Base64.NO_WRAP), Charsets.UTF_8)
        }

        /**
         * Removes leading and then trailing characters at or below space, the same rule
         * String.trim uses. For an all-blank input such as two spaces, start passes end and the
         * result is an empty string.
         */
        fun trimString(keyRef: String): String {
            val key = StringBuffer()
            var start = 0
            var end = keyRef.length - 1
            var startFlag = false
            while (start <= end) {
                val keyChar = if (startFlag) keyRef[end] else keyRef[start]
                if (!startFlag) {
                    if (!(keyChar <= ' ')) {
                        startFlag = true
                    } else {
                        start++
                    }
                } else {
                    if (!(keyChar <= ' ')) {
                        break
                    } else {
                        end--
                    }
                }
            }
            key.append(keyRef.subSequence(start, end + 1).toString())
            return key.toString()
        }

        /**
         * Returns null for a null or empty map. Otherwise keys are sorted in natural String order,
         * so {b=2, a=1} becomes "a=1&b=2" whatever the map's iteration order.
         */
        fun buildQuery(params: Map<String, Any>?): String? {
            if (params == null || params.isEmpty()) {
                return null
            }
            val buffer = StringBuilder()
            val keys = ArrayList(params.keys)
            keys.sort()
            for (key in keys) {
                // On API 19 and above a null value throws, while older versions skip that key.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                    buffer.append(key).append("=").append(trimString(Objects.requireNonNull(params[key]).toString())).append("&")
                } else {
                    if (params[key] != null) {
                        buffer.append(key).append("=").append(trimString(params[key].toString())).append("&")
                    }
                }
            }
            // Drops the trailing "&". The buffer is empty only when every entry was skipped.
            return if (buffer.isNotEmpty()) buffer.substring(0, buffer.length - 1) else buffer.toString()
        }

}
