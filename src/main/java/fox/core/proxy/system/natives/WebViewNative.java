/*
 * Drives named web views for script callers. params is parsed once into a WebParams, then the
 * action name selects a web view manager call that creates, opens, shows, hides, reloads, closes,
 * looks up, lists or pushes a window. Most replies carry only the id_wvobj that was passed in,
 * while "all" replies with every id under "webs". Create and open require url and id and accept an
 * optional style whose width and height must parse to positive integers, and show, hide and close
 * also require the id to exist already. Any thrown exception is logged and its message is returned
 * with code "2".
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.proxy.system.INative;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 布局实例化本地 WEBVIEW
 * 控制 WEBVIEW 的显示与隐藏
 * 通过 id_wvobj 以及 url 和 style 创建显示 WEBVIEW
 * 此处对 style 样式仅仅判断参数是否为空，不接受动态布局
 */
public class WebViewNative implements INative {

	private static Logger logger = LoggerFactory.getLogger(ZipNative.class);

	@Override
	public void call(String actionId, String params, ICallback callback) {

		try
		{
			// The parse runs before the action is checked, so every branch shares this object, and
			// a parser exception on bad input goes to the outer catch.
			WebParams webParams = (WebParams) ParseUtil.getParserFactory().getObject(params, WebParams.class);

			// 仅仅关乎于对应 WEBVIEW 操作的 ID 返回
			JsonObject returnObject = new JsonObject();
			// id_wvobj is echoed only when it is non-empty, so a success reply can be an empty
			// object.
			if (params != null && !TextUtils.isEmpty(webParams.getId_wvobj()))
			{
				returnObject.addProperty("id_wvobj", webParams.getId_wvobj());
			}

			if ("create".equalsIgnoreCase(actionId))
			{
				// Creation needs both a url and an id_wvobj.
				if (params == null || TextUtils.isEmpty(webParams.getUrl()) || TextUtils.isEmpty(webParams
						.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				// style is optional, but when it is present both width and height must be given.
				if (webParams.getStyle() != null)
				{
					// 判别 style 节点中内容是否符合要求
					String width = webParams.getStyle().get("width");
					String height = webParams.getStyle().get("height");

					if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height))
					{

						callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
								(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
						return;
					}

					// Starting at 0 makes a non-numeric size fail the positive check below, and
					// the empty catch relies on this: width "100px" throws in parseInt, so iWidth
					// stays 0 and the param-exception code is returned; with width "100" and
					// height "abc", iHeight stays 0 and is rejected the same way.
					int iWidth = 0;
					int iHeight = 0;
					try
					{
						iWidth = Integer.parseInt(width);
						iHeight = Integer.parseInt(height);
					}
					catch (NumberFormatException e)
					{
					}
					// Zero and negative sizes such as "0" or "-5" are rejected here as well.
					if (iWidth < 1 || iHeight < 1)
					{
						callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode
								.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
						return;
					}
				}

				// The style map is passed on as given, so width and height reach the manager as
				// strings; this code only checks that they are valid.
				Platform.getInstance().getWebViewManager().createWebView(webParams.getUrl(), webParams.getId_wvobj(),
						webParams.getStyle());
				// 创建完成返回调用方 MD 信息
				callback.run("0", "OK", returnObject);
			}
			else if ("show".equalsIgnoreCase(actionId))
			{
				// WebView 显示
				if (params == null || TextUtils.isEmpty(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				// Checking existence first turns an unknown id into the no-exists code before the
				// manager is asked to show it.
				if (!Platform.getInstance().getWebViewManager().webViewIsExist(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
					return;
				}

				Platform.getInstance().getWebViewManager().showWebView(webParams.getId_wvobj());
				// 执行显示返回调用方 MD 信息
				callback.run("0", "OK", returnObject);

			}
			else if ("hide".equalsIgnoreCase(actionId))
			{
				// WebView 隐藏
				if (params == null || TextUtils.isEmpty(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				if (!Platform.getInstance().getWebViewManager().webViewIsExist(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
					return;
				}
				Platform.getInstance().getWebViewManager().hideWebView(webParams.getId_wvobj());
				// 执行隐藏返回调用方 MD 信息
				callback.run("0", "OK", returnObject);

			}

			else if ("reload".equalsIgnoreCase(actionId))
			{

				// Unlike show, hide and close, reload passes the id to the manager without
				// checking that it is set or exists.
				Platform.getInstance().getWebViewManager().reloadWebView(webParams.getId_wvobj());

				// 执行刷新返回调用方 MD 信息
				callback.run("0", "OK", returnObject);
			}
			else if ("close".equalsIgnoreCase(actionId))
			{

				// WebView 关闭
				if (params == null || TextUtils.isEmpty(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				if (!Platform.getInstance().getWebViewManager().webViewIsExist(webParams.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_NO_EXISTS), "");
					return;
				}
				Platform.getInstance().getWebViewManager().closeWebView(webParams.getId_wvobj());
				// 执行关闭返回调用方 MD 信息
				callback.run("0", "OK", returnObject);

			}
			else if ("open".equalsIgnoreCase(actionId))
			{

				// WebView 打开
				if (params == null || TextUtils.isEmpty(webParams.getUrl()) || TextUtils.isEmpty(webParams
						.getId_wvobj()))
				{
					callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
							(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
					return;
				}

				// The style rules here are the same as the ones create applies.
				if (webParams.getStyle() != null)
				{
					// 判别 style 节点中内容是否符合要求
					String width = webParams.getStyle().get("width");
					String height = webParams.getStyle().get("height");

					if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height))
					{

						callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY, GlobalCode.WebViewCode.getMsgByCode
								(GlobalCode.WebViewCode.WEBVIEW_PARAMS_EMPTY), "");
						return;
					}

					int iWidth = 0;
					int iHeight = 0;
					try
					{
						iWidth = Integer.parseInt(width);
						iHeight = Integer.parseInt(height);
					}
					catch (NumberFormatException e)
					{
					}
					if (iWidth < 1 || iHeight < 1)
					{
						callback.run(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION, GlobalCode.WebViewCode
								.getMsgByCode(GlobalCode.WebViewCode.WEBVIEW_PARAM_EXCEPTION), "");
						return;
					}
				}

				// Apart from the validation, open differs from create only in the manager method
				// it calls.
				Platform.getInstance().getWebViewManager().openWebView(webParams.getUrl(), webParams.getId_wvobj(),
						webParams.getStyle());
				// 打开 WebView 完成返回调用方 MD 信息
				callback.run("0", "OK", returnObject);
			}
			else if ("getWebViewById".equalsIgnoreCase(actionId))
			{

				// 按 ID 获取 WebView
				Platform.getInstance().getWebViewManager().getWebViewById(webParams
						.getId_wvobj());

				callback.run("0", "OK", returnObject);
			}
			else if ("all".equalsIgnoreCase(actionId))
			{

				// 返回所有 WebView 的 ID
				ArrayList<String> allKeys = Platform.getInstance().getWebViewManager().getAllWebView();

				// Ids are copied in the order getAllWebView returns them, and an empty list gives
				// {"webs":[]}.
				JSONArray jsonArrays = new JSONArray();
				for (String s : allKeys)
				{
					jsonArrays.put(s);
				}

				JSONObject json = new JSONObject();
				json.put("webs", jsonArrays);
				callback.run("0", "OK", json);
			}
			else if ("pushNewWeb".equalsIgnoreCase(actionId))
			{
				// pushNewWeb uses only url and animation, neither checked here; id_wvobj matters
				// only for the echoed reply.
				Platform.getInstance().getWebViewManager().pushNewWebWindow(webParams.getUrl(), webParams.getAnimation());
				// 打开新 Web 窗口完成返回调用方 MD 信息
				callback.run("0", "OK", returnObject);
			}
			else
			{
				callback.run("2", "unknown action", "");
			}

		}
		catch (Exception e)
		{
			// getMessage can be null, and whatever it returns becomes the callback message.
			String message = e.getMessage();
			logger.error(message, e);
			callback.run("2", message, "");
		}

	}

	/**
	 * WEBVIEW 参数对象
	 */
	class WebParams
	{
		private String url;
		private String id_wvobj;
		private String animation;
		/**
		 * Values are strings; create and open read its width and height keys.
		 */
		private HashMap<String, String> style;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getId_wvobj() {
			return id_wvobj;
		}

		public void setId_wvobj(String id_wvobj) {
			this.id_wvobj = id_wvobj;
		}

		public HashMap<String, String> getStyle() {
			return style;
		}

		public void setStyle(HashMap<String, String> style) {
			this.style = style;
		}

		public String getAnimation() {
			return animation;
		}

		public void setAnimation(String animation) {
			this.animation = animation;
		}

	}
}
