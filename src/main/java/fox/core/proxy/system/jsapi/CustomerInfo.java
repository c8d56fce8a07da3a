/*
 * Starts the customer-service session through CustomerManage.initService from JSON bridge params.
 * startService first requires six connection values (sdkToken, customerToken, type, domain, AppId,
 * Appkey). It then reads merchant, bank and organisation fields, converts two coded fields into
 * display text and five epoch-millisecond timestamps into "yyyy-MM-dd HH:mm:ss", and hands
 * everything to initService. Any parse, conversion or init exception returns "2" with its message;
 * otherwise the callback gets "0".
 */
package fox.core.proxy.system.jsapi;

import android.content.Context;
import android.text.TextUtils;

import com.core.customer.service.CustomerManage;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.exception.YUExceptionCode;
import fox.core.util.JSONUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 客服
 */
public class CustomerInfo {
    /**
     * 打开客服
     * @param params 参数
     * @param iCallBack 回调
     */
    public static void startService (String params, final ICallback iCallBack) {
        String sdkToken;
        String customerToken;
        String appKey;
        String appId;
        String domain;
        String type;

        // 客服工单系统的扩展字段
        String maintainName;  // 维护人经理姓名
        String registerCompany; // 注册公司
        String netSuccessTime; // 联网时间-时间戳
        String creditCode; // 社会统一信用代码
        String shopName; // 商户名
        String headTel; // 商户电话
        String shopAddress; // 商户地址
        String netType; // 1执照，2身份证
        String cityName; // 城市名称
        String districtName; // 区县名称
        String shopType; // 商户类型
        String activatedTime; // 激活时间
        String shopHead; // 商户负责人
        String name = null; // 代理人名称
        String smTypeId; // 行业
        String realName; // 商户实际名称
        String bankCardPhone; // 手机号
        String maintainAccount; // 维护人ID
        String accountName; // 账号名
        String cardNum; // 银行卡号
        String cardId; // 银行卡
        String onlineStatus; // 在线状态
        String qrCode; // 二支二维码
        String priOrganization; // 一级组织机构
        String secOrganization; // 二级组织机构
        String developId; // 发展人编号
        String developName; // 发展人名称
        String bankAcctName; // 开户行
        String checkSuccessTime; // 审核通过时间
        String getTime; // 领用时间
        String provinceName; // 省--名称
        String sdmerId; // 商店Id
        String equipmentCode; // 设备编码
        String createTime; // 申请时间
        String bankName; // 所属总行
        String branchName; // 开户支行

        String sdInsideShopCode;  //id
        Context context;
        try {
            // Uses the application base context rather than an activity, so no visible screen is
            // needed to start the service.
            context = Platform.getInstance().getApplicationBaseContext();
            JSONObject jsParams = new JSONObject(params);
            // Lookup keys are case-sensitive and mixed in style ("AppId", "Appkey", "ShopName",
            // "registercompany"), so the caller's JSON must use these exact spellings.
            sdkToken = JSONUtil.getString(jsParams, "sdkToken");
            customerToken = JSONUtil.getString(jsParams, "customerToken");
            type = JSONUtil.getString(jsParams, "type");
            domain = JSONUtil.getString(jsParams, "domain");
            appId = JSONUtil.getString(jsParams, "AppId");
            appKey = JSONUtil.getString(jsParams, "Appkey");
            // If any of the six values is null or empty, the method returns the
            // YU_ALIYUN_PARAM_NULL code and message and never calls initService.
            if (TextUtils.isEmpty(customerToken) || TextUtils.isEmpty(sdkToken)
                    || TextUtils.isEmpty(type) || TextUtils.isEmpty(domain)
                    || TextUtils.isEmpty(appId)
                    || TextUtils.isEmpty(appKey)) {
                iCallBack.run(YUExceptionCode.YU_ALIYUN_PARAM_NULL.getErrorCode(), YUExceptionCode.YU_ALIYUN_PARAM_NULL.getMessage(), "");
                return;
            }
            maintainName = JSONUtil.getString(jsParams, "maintainName");
            registerCompany = JSONUtil.getString(jsParams, "registercompany");
            netSuccessTime = JSONUtil.getString(jsParams, "netsuccesstime");
            creditCode = JSONUtil.getString(jsParams, "creditcode");
            shopName = JSONUtil.getString(jsParams, "ShopName");
            headTel = JSONUtil.getString(jsParams, "HeadTel");
            shopAddress = JSONUtil.getString(jsParams, "ShopAddress");
            netType = JSONUtil.getString(jsParams, "netType");
            cityName = JSONUtil.getString(jsParams, "CityName");
            districtName = JSONUtil.getString(jsParams, "DistrictName");
            shopType = JSONUtil.getString(jsParams, "ShopType");
            activatedTime = JSONUtil.getString(jsParams, "activatedTime");
            shopHead = JSONUtil.getString(jsParams, "ShopHead");
            name = JSONUtil.getString(jsParams, "name");
            smTypeId = JSONUtil.getString(jsParams, "SMTypeID");
            realName = JSONUtil.getString(jsParams, "RealName");
            bankCardPhone = JSONUtil.getString(jsParams, "bankcardphone");
            maintainAccount = JSONUtil.getString(jsParams, "maintainAccount");
            accountName = JSONUtil.getString(jsParams, "AccountName");
            cardNum = JSONUtil.getString(jsParams, "cardnum");
            cardId = JSONUtil.getString(jsParams, "cardid");
            onlineStatus = JSONUtil.getString(jsParams, "OnlineStatus");
            qrCode = JSONUtil.getString(jsParams, "qrcode");
            priOrganization = JSONUtil.getString(jsParams, "priOrganization");
            secOrganization = JSONUtil.getString(jsParams, "secOrganization");
            developId = JSONUtil.getString(jsParams, "developid");
            developName = JSONUtil.getString(jsParams, "developname");
            bankAcctName = JSONUtil.getString(jsParams, "bankacctname");
            checkSuccessTime = JSONUtil.getString(jsParams, "checksuccesstime");
            getTime = JSONUtil.getString(jsParams, "gettime");
            provinceName = JSONUtil.getString(jsParams, "ProvinceName");
            sdmerId = JSONUtil.getString(jsParams, "sdmerid");
            equipmentCode = JSONUtil.getString(jsParams, "equipmentcode");
            createTime = JSONUtil.getString(jsParams, "createTime");
            bankName = JSONUtil.getString(jsParams, "bankname");
            branchName = JSONUtil.getString(jsParams, "branchname");
            sdInsideShopCode = JSONUtil.getString(jsParams, "sdinsideshopcode");
            // Only "1" and "2" are translated to 执照 and 身份证; any other value, including null, is
            // forwarded unchanged.
            if ("1".equals(netType)) {
                netType = "执照";
            } else if ("2".equals(netType)) {
                netType = "身份证";
            }
            // "0", "1" and "2" become 等待上线, 上线 and 下线; other values pass through as given.
            if ("0".equals(onlineStatus)) {
                onlineStatus = "等待上线";
            } else if ("1".equals(onlineStatus)) {
                onlineStatus = "上线";
            } else if ("2".equals(onlineStatus)) {
                onlineStatus = "下线";
            }

            // A single formatter serves all five timestamps below and uses the device's default
            // locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //客服ID
            Map<String, String> userInfo = new HashMap<String, String>();
            // userInfo carries identity for the chat session, and fields carries the work-order fields
            // keyed by TextField id.
            userInfo.put("sdk_token", sdkToken);
            userInfo.put("customer_token", customerToken);

            // nick_name reuses the same name value that is sent as TextField_205254 below.
            userInfo.put("nick_name", name);
            // 工单扩展
            Map<String, String> fields = new HashMap<String, String>();
            // Every key below is put even when its value is null or empty, since HashMap accepts
            // null values, so the form always receives the full key set.
            fields.put("TextField_205254", name); // 代理人
            fields.put("TextField_205264", cardId); // 银行卡
            fields.put("TextField_205284", cardNum); // 银行卡号
            fields.put("TextField_205294", bankName); // 所属总行
            fields.put("TextField_205314", onlineStatus); // 在线状态
            fields.put("TextField_205244", qrCode); // 二支码 qrCode
            fields.put("TextField_205234", equipmentCode); // 设备编号
            fields.put("TextField_205304", branchName); // 开户支行
            fields.put("TextField_202671", sdInsideShopCode); // 商店Id
            fields.put("TextField_202661", shopName); // 商店名
            fields.put("TextField_204384", registerCompany); // 注册公司
            fields.put("TextField_204514", shopHead); // 商户负责人
            fields.put("TextField_204394", cityName); // 城市
            fields.put("TextField_204414", districtName); // 区县
            fields.put("TextField_204424", shopAddress); // 商铺地址
            fields.put("TextField_204504", shopType); // 商铺类型
            fields.put("TextField_204434", smTypeId); // 行业 smTypeId
            fields.put("TextField_204524", netType); // 登陆类型
            fields.put("TextField_204534", creditCode); // 统一信用代码
            fields.put("TextField_204554", bankCardPhone); // 收银台手机号
            fields.put("TextField_204584", maintainAccount); // 维护人账号
            fields.put("TextField_204594", maintainName); // 维护人名称
            fields.put("TextField_204604", accountName); // 账户名
            fields.put("TextField_204614", realName); // 客户真实姓名
            fields.put("TextField_204454", provinceName); // 省份
            fields.put("TextField_204624", priOrganization); // 一级组织机构
            fields.put("TextField_204634", secOrganization); // 二级组织机构
            fields.put("TextField_204564", developId); // 发展人
            fields.put("TextField_204574", developName); // 发展人名称
            fields.put("TextField_204544", bankAcctName); // 开户行名
            fields.put("TextField_212924", headTel); // 商户电话 headTel

            // 有值再做处理
            if (!TextUtils.isEmpty(createTime))
                fields.put("TextField_205274", formatter.format(new Date(Long.valueOf(createTime)))); // 申请时间
            if (!TextUtils.isEmpty(netSuccessTime))
                fields.put("TextField_205194", formatter.format(new Date(Long.valueOf(netSuccessTime)))); // 联网时间
            if (!TextUtils.isEmpty(getTime))
                fields.put("TextField_205204", formatter.format(new Date(Long.valueOf(getTime)))); // 领取时间
            if (!TextUtils.isEmpty(checkSuccessTime))
                fields.put("TextField_205214", formatter.format(new Date(Long.valueOf(checkSuccessTime)))); // 审核成功时间
            if (!TextUtils.isEmpty(activatedTime))
                fields.put("TextField_205224", formatter.format(new Date(Long.valueOf(activatedTime)))); // 激活时间

            // initService runs only after every read and conversion above has succeeded.
            CustomerManage.initService(context, sdkToken, customerToken, type, domain, appId, appKey, userInfo, fields);
        } catch (Exception e) {
            // Any exception from parsing, conversion or initService is reported as "2" with its
            // message, and the method returns before the success callback.
            iCallBack.run("2", e.getMessage(), "");
            return;
        }
        // Success is reported once initService returns without throwing; if the success callback
        // itself throws, the same callback is invoked again with "2".
        try {
            iCallBack.run("0", "customer initService success", "");
        } catch (Exception e) {
            iCallBack.run("2", e.getMessage(), "");
        }
    }
}
