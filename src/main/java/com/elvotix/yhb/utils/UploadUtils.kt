/*
 * Sends one file plus optional text fields as a hand-built multipart/form-data POST over
 * HttpURLConnection, wrapped in Observable.create so the request runs on each subscription and on
 * whatever scheduler subscribes. The body holds the text fields from params, then a single file
 * part whose field name is type, then the closing boundary. The whole response body is then read
 * and emitted as one string. The random boundary made per call ties the Content-Type header to
 * every delimiter in the body.
 */
package com.elvotix.yhb.utils

import android.util.Log
import io.reactivex.Observable
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID

object UploadUtils {
    /**
     * Milliseconds, so 20 seconds, used for both the connect and the read timeout.
     */
    const val TIME_OUT = 20 * 1000 // 超时时间

    const val CHARSET = "utf-8" // 设置编码

    const val PREFIX = "--"

    const val LINE_END = "\r\n"

    fun uploadFile(
        type: String,
        host: String?,
        file: File?,
        headerParams: Map<String, String>?,
        params: Map<String, String>?
    ): Observable<String> = Observable.create { emitter ->
        val boundary = UUID.randomUUID().toString() // 边界标识 随机生成
        var conn: HttpURLConnection? = null
        val reader: BufferedReader
        try {
            val url = URL(host)
            conn = url.openConnection() as HttpURLConnection
            conn.readTimeout = TIME_OUT
            conn.connectTimeout = TIME_OUT
            conn.requestMethod = "POST"
            conn.setRequestProperty("Charset", CHARSET)
            conn.setRequestProperty("connection", "keep-alive")
            conn.setRequestProperty(
                "Content-Type",
                "multipart/form-data;boundary=$boundary"
            )
            // Applied after the fixed headers, so a same-named key here replaces them, including
            // the Content-Type that carries the boundary.
            if (headerParams != null) {
                for ((key, value) in headerParams) {
                    conn.setRequestProperty(key, value)
                }
            }
            conn.doInput = true
            // Without doOutput, asking for conn.outputStream below throws.
            conn.doOutput = true
            conn.useCaches = false
            // 上传文件
            if (file != null) {
                // Nothing is written or read when file is null, so the Observable then completes
                // without a value.
                val os: OutputStream = conn.outputStream
                val dos = DataOutputStream(os)
                val sb = StringBuilder()
                // Each field part is a boundary line, three headers, a blank line, the value and
                // CRLF; for params of id to 7 this yields the boundary line, the headers, an empty
                // line, then 7.
                sb.append(LINE_END)
                if (params != null) {
                    for ((key, value) in params) {
                        sb.append(PREFIX).append(boundary).append(LINE_END)
                        sb.append("Content-Disposition: form-data; name=\"")
                            .append(key).append("\"").append(LINE_END)
                        sb.append("Content-Type: text/plain; charset=utf-8")
                            .append(LINE_END)
                        sb.append("Content-Transfer-Encoding: 8bit")
                            .append(LINE_END)
                        sb.append(LINE_END)
                        sb.append(value).append(LINE_END)
                    }
                }

                // 普通参数之后接文件部分的头信息
                val fileHead = sb.toString() + PREFIX + boundary + LINE_END +
                        "Content-Disposition: form-data; name=\"" + type + "\"; filename=\"" + file.name + "\"" +
                        LINE_END + "Content-Type: application/octet-stream; charset=utf-8" + LINE_END + LINE_END
                // Kotlin's toByteArray defaults to UTF-8, matching the charset named in the part
                // headers.
                dos.write(fileHead.toByteArray())
                //file
                // 创建输入流来读取文件的内容
                val input = FileInputStream(file)
                // 每次写入1024bytes
                val bytes = ByteArray(1024)
                var len = 0
                Log.i("cky", "total=${file.length()}")
                try {
                    // len holds the count read on each pass, so only those bytes are written; a
                    // 2500-byte file goes out as 1024, 1024 and 452.
                    while (input.read(bytes).also { len = it } != -1) {
                        dos.write(bytes, 0, len)
                    }
                } finally {
                    // Runs even if a socket write throws, so the file handle is not left open.
                    input.close() // 关闭输入流
                }
                dos.write(LINE_END.toByteArray())
                // The closing delimiter is the boundary with a trailing --, placed after the CRLF
                // that ends the file bytes.
                val endBoundary = PREFIX + boundary + PREFIX + LINE_END
                dos.write(endBoundary.toByteArray())
                // 请求完成后刷新输出流
                dos.flush()
                //读取文件上传后的返回信息
                sb.setLength(0)
                // An HTTP error status makes conn.inputStream throw an IOException, which goes to
                // onError instead of emitting the error body.
                reader = BufferedReader(
                    InputStreamReader(
                        conn.inputStream
                    )
                )
                var line: String? = null
                // readLine strips line breaks, so a multi-line response is emitted joined with no
                // separators.
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                reader.close()
                emitter.onNext(sb.toString())
            }
            emitter.onComplete()
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            // Every failure reaches the subscriber through onError; a success completes the
            // stream.
            emitter.onError(e)
        } catch (e: IOException) {
            e.printStackTrace()
            emitter.onError(e)
        } finally {
            // Runs after onComplete or onError, releasing the connection on both paths.
            conn?.disconnect()
        }
    }
}
