/*
 * Bridges storage requests from script callers to native stores. call picks a branch by action
 * name, ignoring case: it reads, writes, removes or clears entries in the local storage from
 * StorageFactory, or it builds user fields read through SpFileUtil from the "APP_FILE"
 * preferences. Every outcome goes back through the callback as a code, a message and a payload,
 * where "0" with an empty message means success. Missing input gets the empty-params code. A
 * setItem parse or store failure gets the not-supported code, and any other exception is logged
 * and reported with the operate-fail code.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.megvii.idcard.utils.SpFileUtil;
import com.torlario.mobile.storage.StorageFactory;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;
import fox.core.util.JSONUtil;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 本地存储处理
 * JS 提供两个参数 key 和 value，每次操作均通过返回值返回相关信息
 */
public class StorageNative implements INative {

	private Logger logger = LoggerFactory.getLogger(StorageNative.class);

	@Override
	public void call(String action, String params, ICallback callback) {

		// The context is fetched on every call but is read only by the getLocalUserInfo branch.
		Context context = Platform.getInstance().getBaseContext();
		try
		{
			// getItem 获取 value ,则直接返回 value 即可

			if ("getItem".equalsIgnoreCase(action)
			)
			{

				// For getItem, params is the raw key itself, not JSON, so null or "" is turned
				// away before storage is touched.
				if (TextUtils.isEmpty(params))
				{

					callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage
							.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
					return;
				}
				// The stored value goes back unchanged as the payload, and whatever the storage
				// returns for an absent key is passed straight through.
				callback.run("0", "", StorageFactory
						.getInstance()
						.getLocalStorage().get(params));
			}

			// 设置 setItem 设置 key 和 value
			else if ("setItem".equalsIgnoreCase(action))
			{
				JSONObject jsonObject;
				try
				{
					// Putting "{}" in place of empty params lets the JSONObject build without
					// throwing, so an empty string and an object with no members both reach the
					// same empty-params reply; malformed JSON throws and goes to the inner catch.
					jsonObject = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
					if (TextUtils.isEmpty(params) || jsonObject.length() == 0)
					{
						callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage
								.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
						return;
					}

					// JS 调用的 key 可能是任意的字符串,因此此处采用 HashMap 接收
					HashMap<String, String> map = JSONUtil.toMap(jsonObject);

					String key = "";
					String value = "";

					// Each member is stored with its own set call, so {"a":"1","b":"2"} makes two
					// writes; if a later write throws, the earlier keys stay stored and the inner
					// catch still reports not-supported.
					Set<?> keySet = map.keySet();
					for (Object object : keySet)
					{
						key = object.toString();
						value = map.get(key);

						StorageFactory.getInstance().getLocalStorage().set(key, value);
					}

					// 成功返回调用逻辑
					callback.run("0", "", "");
				}
				catch (Exception e)
				{
					// json 参数解析或存储异常
					callback.run(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS, GlobalCode.Storage
							.getMsgByCode(GlobalCode.Storage.STORAGE_NOT_SUPPORT_PARAMS), "");

					// This catch handles the exception itself, so it never reaches the outer catch
					// and is not logged.
					return;
				}
			}

			// 移除 removeItem 移除本地 KEY 对应 VALUE
			else if ("removeItem".equalsIgnoreCase(action)
			)
			{
				if (TextUtils.isEmpty(params))
				{
					callback.run(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS, GlobalCode.Storage
							.getMsgByCode(GlobalCode.Storage.STORAGE_IS_EMPTY_PARAMS), "");
					return;
				}

				// removeItem also takes params as the raw key, and success is reported without
				// checking here whether the key existed.
				StorageFactory.getInstance().getLocalStorage().remove(params);

				// 成功返回调用逻辑
				callback.run("0", "", "");
			}

			// 清空本地存储的所有数据
			else if ("clear".equalsIgnoreCase(action))
			{
				// clear ignores params entirely.
				StorageFactory.getInstance().getLocalStorage().clear();
				// 成功返回调用逻辑
				callback.run("0", "", "");

			}

			// 获取本地用户信息
			else if ("getLocalUserInfo".equalsIgnoreCase(action))
			{

				// 用户ID
				String userId = SpFileUtil.getString(context, "APP_FILE", "userid", "");
				// 店铺名称
				String shopName = SpFileUtil.getString(context, "APP_FILE", "shop_name", "");
				// 头像链接地址
				String headUrl = SpFileUtil.getString(context, "APP_FILE", "head_url", "");
				// 电话
				String mTel = SpFileUtil.getString(context, "APP_FILE", "m_tel", "");
				// 店铺编号
				String shopId = SpFileUtil.getString(context, "APP_FILE", "shopid", "");
				// 手机号码
				String mobile = SpFileUtil.getString(context, "APP_FILE", "mobile", "");
				// 是否登录
				String isLogin = SpFileUtil.getString(context, "APP_FILE", "isLogin", "");

				// The result nests as {"state":{..., "userInfo":{"userId":...}}}; every preference
				// is read with default "", so a missing one shows up as an empty string and is not
				// left out.
				JSONObject resultJson = new JSONObject();
				JSONObject userInfo = new JSONObject();
				JSONObject LocalUserInfo = new JSONObject();

				LocalUserInfo.put("hasLogin", isLogin);
				LocalUserInfo.put("shopId", shopId);
				LocalUserInfo.put("ShopLogo", headUrl);
				LocalUserInfo.put("ShopName", shopName);
				LocalUserInfo.put("ShopTel", mTel);
				LocalUserInfo.put("shopMobile", mobile);
				// shopMes and shoped are always sent as empty strings.
				LocalUserInfo.put("shopMes", "");
				LocalUserInfo.put("shoped", "");

				userInfo.put("userId", userId);
				LocalUserInfo.put("userInfo", userInfo);

				resultJson.put("state", LocalUserInfo);

				// 成功返回调用逻辑
				callback.run("0", "", resultJson);
			}
			else
			{
				// Unknown actions reply with the literal code "2", not a GlobalCode.Storage
				// constant.
				callback.run("2", "unknown action", "");
			}
		}
		catch (Exception e)
		{
			// Exceptions from any branch other than setItem's inner block land here, for example
			// from JSONObject.put or from the storage calls.
			String message = e.getMessage();
			logger.error(message, e);

			callback.run(GlobalCode.Storage.STORAGE_OPERATE_FAIL, GlobalCode.Storage.getMsgByCode(GlobalCode.Storage
					.STORAGE_OPERATE_FAIL), "");
		}

	}
}
