/*
 * Turns push SDK answers to tag, tag-check, alias and mobile-number requests into log lines. The
 * constructor is private and the companion builds one eager instance, so every caller shares it.
 * The four public callbacks ignore their context and differ only in the action word passed to log.
 */
package com.obnozo.jpush

import android.content.Context
import cn.jpush.android.api.JPushMessage
import fox.core.util.LogHelper

/**
 * 处理 tag/alias 操作结果：errorCode 为 0 时成功，其余记录失败
 */
class TagAliasOperatorHelper private constructor() {

    companion object {
        private const val TAG = "TagAliasOperatorHelper"
        private val instance = TagAliasOperatorHelper()

        fun getInstance(): TagAliasOperatorHelper = instance
    }

    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("tag", jPushMessage)

    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("check tag", jPushMessage)

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) = log("alias", jPushMessage)

    fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) = log("mobile number", jPushMessage)

    /**
     * Any non-zero errorCode counts as failure. The success line always prints the alias, even for
     * tag and mobile-number answers.
     */
    private fun log(action: String, message: JPushMessage) {
        if (message.errorCode == 0) {
            LogHelper.info(TAG, "$action ok, sequence=${message.sequence}, alias=${message.alias}")
        } else {
            LogHelper.err(TAG, "$action failed, sequence=${message.sequence}, errorCode=${message.errorCode}")
        }
    }
}
