/*
 * Holds build-time switches for environment, logging, package switching and offline H5 loading,
 * plus a pair of service URLs for each of the SIT, UAT and production environments.
 */
package fox.core;

public class Constant {

    /**
     * PRO, UAT and SIT are independent flags; nothing here enforces that exactly one is true, so
     * choosing between the URL pairs is left to the code that reads them.
     */
    public static final boolean PRO = true; // 是否开启 生产环境

    public static final boolean UAT = false; // 是否开启 开发环境

    public static final boolean SIT = false;// 是否开启 测试环境
    public static final String SIT_H5_URL = "http://test.service.example/smpayapp/v3/bcoupon/getOfflineByClient";
    public static final String UAT_H5_URL = "http://192.168.36.82:8099/auth/app/getByClient";
    public static final String PRO_H5_URL = "http://prod.service.example/smpayapp/v3/bcoupon/getOfflineByClient";

    public static final String SIT_MOVE_URL = "http://test.service.example/smpayapp/v3/bcoupon/getByClient";
    public static final String UAT_MOVE_URL = "http://203.0.113.10:10001/smpayapp/v3/bcoupon/getByClient";
    public static final String PRO_MOVE_URL = "http://prod.service.example/smpayapp/v7/bcoupon/getByClient";

    public final static boolean isSwitch = true;  //是否自动切包网
    public final static boolean isProd = true;    // 是否是生产环境  true生产环境， false测试环境
    public final static boolean isErrLog = true;  //是否打印日志

    //是否离线 true：走资源包中的 H5  ，false：走拉 版本更新包下来的本地 H5
    public final static boolean isOffline = true;

}
