/*
 * Catalogue of error codes in which each constant pairs a string code, a message and an ErrorType
 * category. Codes are strings rather than numbers, so negative values like "-2006" sit beside
 * letter-prefixed ones like "SPXT00002" and must be compared as text. Callers read the three
 * values through the getters; nothing here looks a constant up by its code.
 */
package fox.core.exception;

/**
 * @description 异常枚举类
 */
public enum  YUExceptionCode {
    //本地handler异常
    YU_ERR_JSFUNC_NAME("-2006", "JS name error!", ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_ACTION("-2007", "JS action error!",ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_CALLBACKID("-2005", "JS callback error!",ErrorType.NATIVE_ERROR),
    YU_ERR_JSFUNC_PARAM("-2008", "JS params error!",ErrorType.NATIVE_ERROR),
    YU_ERR_JSON_OBJECT("-2009", "transform JSON->OBJ  error!",ErrorType.NATIVE_ERROR),
    YU_ERR_INVOKE_NATIVE("-2012", "Native-> Call ->JS  error!",ErrorType.NATIVE_ERROR),
    //JS端异常
    YU_ERR_JS_EXECUTE("-2013", "JavaScript execute error!",ErrorType.JS_ERROR),
    //网络请求参数异常
    YU_NETWORK_PARAMS("50001","网络请求参数异常",ErrorType.NATIVE_ERROR),
    //整包升级接口结果异常
    YU_PACKAGE_UPGRADE_APP("SPXT00002", "请求整包升级接口失败,请联系管理员", ErrorType.BUSINESS_ERROR),
    YU_PACKAGE_UPGRADE_H5("SPXT00003", "请求H5包升级接口失败,请联系管理员", ErrorType.BUSINESS_ERROR),
    YU_PACKAGE_UPGRADE_APP_DATA("SPXT00004", "整包升级接口返回参数异常,请联系管理员", ErrorType.BUSINESS_ERROR),
    YU_PACKAGE_UPGRADE_H5_DATA("SPXT00005", "H5包升级接口返回参数异常,请联系管理员", ErrorType.BUSINESS_ERROR),
    /**
     * From this entry on, the codes start with an underscore, so a match on the code must include
     * it.
     */
    YU_PACKAGE_UPGRADE_H5_MD5("_SPXT00006", "MD5检验失败,请联系管理员", ErrorType.BUSINESS_ERROR),
    //阿里云OOS初始化失败
    YU_ALIYUN_OOS_fail("_SPXT00007", "初始化影像平台失败,请联系管理员", ErrorType.BUSINESS_ERROR),
    //阿里云OOS未初始化OSS平台
    YU_ALIYUN_OOS_INIT("_SPXT00008", "未初始化影像平台,请调用初始化方法", ErrorType.BUSINESS_ERROR),
    //阿里云OOS无效的文件路径
    YU_ALIYUN_FILE_PAHT("_SPXT00009","指定的文件路径不合法或文件不存在",ErrorType.BUSINESS_ERROR),
    //阿里云OOS 参数空
    YU_ALIYUN_PARAM_NULL("_SPXT00010","所需参数为空，请重新赋值",ErrorType.BUSINESS_ERROR),
    //阿里云OOS Json参数格式错误
    YU_ALIYUN_PARAM_JSON_FORMAT("_SPXT00011","Json参数格式错误!",ErrorType.BUSINESS_ERROR),
    //阿里云OOS 本地错误异常
    YU_ALIYUN_ERROR("_SPXT00012","本地错误异常!",ErrorType.BUSINESS_ERROR),
    //阿里云OOS 影像服务器异常
    YU_ALIYUN_SERVER_ERROR("_SPXT00013","影像服务异常!",ErrorType.BUSINESS_ERROR),

    YU_CURRENT_PARAM_NULL("_SPX00014", "所需参数为空", ErrorType.BUSINESS_ERROR),
    YU_CURRENT_PARAM_JSON_FORMAT("_SPXT00015", "Json参数格式错误", ErrorType.BUSINESS_ERROR);

    /**
     * Coarse category attached to each constant, separating failures in JavaScript, in native code
     * and in business interfaces.
     */
    public enum ErrorType{
        JS_ERROR,NATIVE_ERROR,DEGRAD_ERROR,BUSINESS_ERROR;
    }
    /**
     * Assigned only in the constructor and never changed, so each constant keeps the values from
     * its declaration.
     */
    private String errorCode;
    private String message;
    private ErrorType errorType;

    /**
     * Enum constructors are implicitly private; every constant must pass all three values.
     */
    YUExceptionCode(String errorCode, String message,ErrorType errorType) {
        this.errorCode = errorCode;
        this.message = message;
        this.errorType = errorType;
    }

    /**
     * Returns the string code; for YU_ERR_JSFUNC_NAME that is "-2006", and the leading minus is
     * part of the text.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the declared text unchanged; messages mix English and Chinese, so callers that show
     * them get whichever language the entry was written in.
     */
    public String getMessage() {
        return message;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

}
