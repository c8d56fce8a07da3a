/*
 * Keeps one shared instance whose open method hands a copy of the given parameters to
 * OpenBank.userLogin, using the context that Platform returns; the result is only logged.
 */
package fox.yubox.zxing;

import com.pridetra.openbank.h5sdk.OpenBank;
import com.pridetra.openbank.h5sdk.myInterface.OnContentListener;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开OpenBank开通卡SDK（ZXBalanceEnquiry模块调用）
 */
public class OPenBankManger {
    public static OPenBankManger mInstance = new OPenBankManger();

    public static OPenBankManger getmInstance() {
        return mInstance;
    }

    /**
     * 以当前页面发起开通卡申请，结果写入日志
     */
    public void open(Map data) {
        // data must not be null, because the HashMap copy constructor throws on null; its entries
        // are copied as they are.
        OpenBank.userLogin(Platform.getInstance().getContext(), new HashMap<String, Object>(data), new OnContentListener() {
            @Override
            public void onResult(boolean isTrue, String message) {
                LogHelper.info("OpenBank", isTrue + " " + message);
            }
        });
    }
}
