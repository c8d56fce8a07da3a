/*
 * Defines the result codes that native modules answer the page with, grouped one class per module,
 * and looks up each code's localized message text. In each group, a constant is declared by
 * calling put on that group's private Messages table. That call both records the code's string
 * resource and returns the code as the constant's value. getMsgByCode in each group searches only
 * that group's table, so the same code string can sit in two groups with different meanings.
 * WebankCode instead fills a plain map of already-resolved texts.
 */
package fox.core.cons;

import com.mini.proxy.R;

import fox.core.util.ResourseUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes that native modules answer the page with, one group a module, each with its message.
 */
public class GlobalCode {

    /**
     * The codes of one group and the string resource of each one's message.
     */
    static final class Messages {
        /**
         * Keyed by the code string; a second put of the same code replaces the earlier resource
         * id.
         */
        private final Map<String, Integer> ids = new HashMap<>();

        /**
         * Returns the code unchanged so a static constant can be both registered and initialized
         * in one expression.
         */
        String put(String code, int resId) {
            ids.put(code, resId);
            return code;
        }

        /**
         * An unknown code, or one registered in a different group, yields "" rather than null. A
         * known code's text is fetched from ResourseUtil on each call, not stored.
         */
        String get(String code) {
            Integer id = ids.get(code);
            return id == null ? "" : ResourseUtil.getStringById(id);
        }
    }

    public static final class BridgeCode {
        /**
         * Each group's table must be declared before its constants: static initializers run in
         * text order, so put would otherwise be called on a null M.
         */
        private static final Messages M = new Messages();
        public static final String BRIDGE_CALL_SUCCESS = M.put("0", R.string.status_success);
        public static final String BRIDGE_EXCEPTION_ACTION = M.put("10001", R.string.bridge_exception_action);
        public static final String BRIDGE_EXCEPTION_DATA = M.put("10002", R.string.bridge_exception_data);
        public static final String BRIDGE_GENERAL_CANCEL = M.put("10003", R.string.bridge_general_cancel);

        /**
         * Only codes registered in this group resolve; for example, getMsgByCode("20001") here
         * gives "", even though Storage knows that code.
         */
        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Storage {
        private static final Messages M = new Messages();
        public static final String STORAGE_IS_EMPTY_PARAMS = M.put("20001", R.string.storage_is_empty_params);
        public static final String STORAGE_NOT_SUPPORT_PARAMS = M.put("20002", R.string.storage_not_support_params);
        public static final String STORAGE_OPERATE_FAIL = M.put("20003", R.string.storage_operate_fail);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Contact {
        private static final Messages M = new Messages();
        public static final String CONTACT_GET_FAIL = M.put("21001", R.string.contact_get_fail);
        public static final String CONTACT_PERMISSION_IS_NOT_ENABLED = M.put("21002", R.string.contact_permission_is_not_enabled);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Push {
        private static final Messages M = new Messages();
        /** Every push event goes to its listener as progress, so the listener stays registered. */
        public static final String PUSH_EVENT_CALLBACK = M.put("1", R.string.push_event_callback);
        public static final String PUSH_EXCEPTION_PARAMS = M.put("22001", R.string.push_exception_params);
        public static final String PUSH_EXCEPTION_ALAIS = M.put("22002", R.string.push_exception_alais);
        public static final String PUSH_EXCEPTION_NO_NOTIFICATION = M.put("22003", R.string.push_exception_no_notification);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Voice {
        private static final Messages M = new Messages();
        public static final String VOICE_MAST_PARAM_EMPTY = M.put("23001", R.string.iflytek_voice_mast_param_empty);
        public static final String VOICE_COMPOSITE_FAIL = M.put("23002", R.string.iflytek_voice_play_fail);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class HttpCode {
        private static final Messages M = new Messages();
        public static final String HTTP_PARAM_ERROR = M.put("24001", R.string.http_param_error);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class EventType {
        private static final Messages M = new Messages();
        public static final String EVENT_HAS_EXIST = M.put("25001", R.string.event_has_exist);
        public static final String EVENT_NOT_SUPPORT = M.put("25002", R.string.event_not_support);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class ApplicationCode {
        private static final Messages M = new Messages();
        /**
         * "0" is registered again here, separately from BridgeCode's "0", so
         * ApplicationCode.getMsgByCode("0") finds its own entry.
         */
        public static final String APPLICATIO_DIAL_OK = M.put("0", R.string.status_success);
        public static final String APPLICATIO_MAST_PARAM_EMPTY = M.put("26001", R.string.applicatio_mast_param_empty);
        public static final String APPLICATIO_PARAM_ERROR = M.put("26002", R.string.applicatio_param_error);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class WebViewCode {
        private static final Messages M = new Messages();
        public static final String WEBVIEW_PARAMS_EMPTY = M.put("27001", R.string.webview_params_empty);
        public static final String WEBVIEW_PARAM_EXCEPTION = M.put("27002", R.string.webview_param_exception);
        public static final String WEBVIEW_NO_EXISTS = M.put("27003", R.string.webview_no_exists);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Screen {
        private static final Messages M = new Messages();
        public static final String SCREEN_IS_EMPTY_PARAMS = M.put("28001", R.string.screen_is_empty_params);
        public static final String SCREEN_EXCEPTION_ERROR_PARAMS = M.put("28002", R.string.screen_exception_error_params);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Location {
        private static final Messages M = new Messages();
        public static final String LOCATION_PARAMS_ERROR = M.put("29001", R.string.location_params_error);
        public static final String LOCATION_PERMISSION_IS_NOT_ENABLED = M.put("29002", R.string.location_permission_is_not_enabled);
        public static final String LOCATION_EXCEPTION_ERROR = M.put("29003", R.string.location_exception_error);
        public static final String LOCATION_LISTENING_PARAM_NOT_EMPTY = M.put("29004", R.string.location_listening_param_not_empty);
        public static final String LOCATION_LISTENING_IS_NOT_SET = M.put("29005", R.string.location_listening_is_not_set);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class OCR {
        private static final Messages M = new Messages();
        public static final String OCR_EXCEPTION_RECOGNIZE = M.put("30001", R.string.ocr_exception_recognize);

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class Permission {
        private static final Messages M = new Messages();

        static {
            M.put("52003", R.string.permission_call_phone_refused);
            M.put("52004", R.string.permission_storage_refused);
        }

        public static String getMsgByCode(String code) {
            return M.get(code);
        }
    }

    public static final class WebankCode {
        /**
         * Unlike the other groups, this map holds message texts fetched once, when the class
         * initializes, rather than resource ids. It is public and mutable, and lookups go straight
         * through it.
         */
        public static final Map<String, String> webBankMap = new HashMap<>();

        static {
            webBankMap.put("111000", ResourseUtil.getStringById(R.string.webank_face_fail));
            webBankMap.put("111001", ResourseUtil.getStringById(R.string.webank_face_not_passed));
        }
    }
}
