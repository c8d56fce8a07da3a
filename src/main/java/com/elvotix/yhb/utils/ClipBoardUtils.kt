package com.elvotix.yhb.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.google.gson.Gson

object ClipBoardUtils {
    /**
     * 复制内容到剪贴板
     */
    fun set(context: Context, text: String?) {
        // The cast is nullable, so a missing clipboard service turns the copy into a no-op rather
        // than a crash.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("label", text)
        clipboard?.setPrimaryClip(clip)
    }

    /**
     * Only the first clip item is read, and the result is JSON-encoded as a quoted string, so
     * callers get the text wrapped in quotes; no text gives null.
     */
    fun get(context: Context): String {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        return Gson().toJson(clipboard?.primaryClip?.getItemAt(0)?.text?.toString())
    }
}
