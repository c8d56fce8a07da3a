/*
 * Lets the web page pick images from the gallery once storage permission is granted, and returns
 * them through the JS callback. The parsed JSON option chooses one of two paths. The multi-select
 * path copies results to files, compresses them on the io scheduler and returns base64 data URIs.
 * The single-image path encodes its one result at the requested quality. Failures and a denied
 * permission reach the page as error messages through JsErrorHelper, and a null callback turns
 * every reply into a no-op.
 */
package com.elvotix.yhb.core

import android.util.Base64
import com.google.gson.Gson
import com.elvotix.yhb.model.AlbumOption
import com.elvotix.yhb.model.Image
import com.elvotix.yhb.rximagepicker.MyImagePicker
import com.elvotix.yhb.rximagepicker.core.RxImagePicker
import com.elvotix.yhb.rximagepicker.entity.Result
import com.elvotix.yhb.rximagepicker.rximagepicker_extension.MimeType
import com.elvotix.yhb.rximagepicker.rximagepicker_extension_wechat.WechatConfigrationBuilder
import com.elvotix.yhb.rximagepicker.rximagepicker_extension_wechat.WechatImagePicker
import com.elvotix.yhb.utils.FileUtil
import com.elvotix.yhb.utils.checkStoragePermission
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.elvotix.yhb.jsbridge.JsCallback
import com.elvotix.yhb.jsbridge.JsMessageHandler
import xw.fin.xw.util.toBase64
import xw.fin.xw.util.toJson
import core.compress.ImageCompressor
import app.jsbridge.JsErrorHelper

/**
 * The activity serves both as the host that opens the pickers and as the context for file copying,
 * compression and base64 encoding.
 */
class AlbumHandler(private val activity: YhbWebActivity) : JsMessageHandler {
    override fun handler(data: String?, callback: JsCallback?) {
        // Nothing below runs until the storage permission result arrives; a false result skips the
        // pickers and sends the permission error instead.
        checkStoragePermission(activity).subscribe(Consumer {
            if (it) {
                // Gson yields null for a null or empty data string, so option may be null here;
                // the checks below then choose the single picker and pass a null quality.
                val option = Gson().fromJson(data, AlbumOption::class.java)

                // A count above one forces the multi-select picker even without type "multi"; a
                // null option falls back to a count of 1.
                if (option?.type == "multi" || option?.count ?: 1 > 1) {
                    // Images only, no capture entry, three grid columns and numbered selection,
                    // capped at option.count, so a count of 5 allows up to five images.
                    RxImagePicker.create(WechatImagePicker::class.java)
                        .openGallery(
                            activity, WechatConfigrationBuilder(
                                MimeType.ofImage(), false
                            )
                                .capture(false)
                                .maxSelectable(option?.count ?: 1)
                                .countable(true)
                                .spanCount(3)
                                .build()
                        )
                        .toList()
                        .subscribe(Consumer<List<Result>> {
                            // toList gathers every emitted Result into one list, so this runs once
                            // after the picker completes; an empty selection sends no reply at
                            // all.
                            if (it.isNotEmpty()) {
                                // Each picked uri goes through FileUtil.from into the form that
                                // ImageCompressor loads.
                                val uris = it.map { result ->
                                    FileUtil.from(
                                        activity, result.uri
                                    )
                                }
                                // Compression runs on the io scheduler; the images go back
                                // through callback as a list of Image.
                                Flowable.just(uris)
                                    .observeOn(Schedulers.io())
                                    .map {
                                        (ImageCompressor.with(activity).load(it).compress()).map { file ->
                                            Image("data:image/jpg;base64," + Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
                                        }
                                    }
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(Consumer { images ->
                                        callback?.onCallBack(images.toJson())
                                    }, Consumer {
                                        // Reached when compression or reading a compressed file's
                                        // bytes fails.
                                        callback?.let { JsErrorHelper.callbackWithError("选择图片失败", it) }
                                    })
                            }
                        }, Consumer {
                            // Errors raised by the multi-select picker itself.
                            callback?.let {
                                JsErrorHelper.callbackWithError(
                                    "选择图片失败", it
                                )
                            }
                        })
                } else {
                    // Single selection returns the image as base64 at option.quality, wrapped in
                    // Image and serialized with toJson.
                    RxImagePicker.create(MyImagePicker::class.java).openGallery(activity)
                        .subscribe(Consumer<Result> { result ->
                            result.uri.toBase64(activity, option?.quality).subscribe(
                                Consumer { base64 ->
                                    callback?.onCallBack(Image(base64).toJson())
                                },
                                Consumer {
                                    // Reached when converting the picked uri to base64 fails.
                                    callback?.let { callback ->
                                        JsErrorHelper.callbackWithError("获取相片失败", callback)
                                    }
                                }
                            )
                        })
                }
            } else {
                // Permission denied, so no picker opens.
                callback?.let {
                    JsErrorHelper.callbackWithError("获取手机读写存储权限失败", it)
                }
            }
        }, Consumer {
            // An unparsable option, or a picker that cannot open, is reported through the callback.
            callback?.let { JsErrorHelper.callbackWithError("选择图片失败", it) }
        })
    }

}
