/*
 * Bridges script calls that add or remove event listeners on the shared YUEventBus singleton, with
 * both call overloads going through one handler. The handler parses params into an EventObject.
 * For "addEventListener" it binds the callback id and callback to it, rejects duplicates and
 * unsupported names, and registers it. For "removeEventListener" it removes the listener by the id
 * carried in params. Registering or removing the net-change event also registers or unregisters
 * the device network receiver. A parsed request with any other action name gets no reply.
 */
package fox.core.proxy.system.natives;

import android.text.TextUtils;

import com.torlario.mobile.http.utils.gsonparse.ParseUtil;

import fox.core.ICallback;
import fox.core.cons.GlobalCode;
import fox.core.event.EventObject;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.exception.YUParamsException;
import fox.core.proxy.system.INative;
import fox.core.proxy.system.jsapi.DeviceInfo;
import fox.core.util.LogHelper;

/**
 * @desc js 事件回调监听器 
 */
public class EventListenerNative implements INative
{

	@Deprecated
	@Override
	public void call(String actionName, String params,
			ICallback icallback) throws YUParamsException
	{
		handlerEventCallback(actionName, params, null, icallback);

	}

	public void call(String actionName, String params, String callbackId, ICallback icallback) throws YUParamsException
	{
		handlerEventCallback(actionName, params, callbackId, icallback);
	}

	private void handlerEventCallback(final String actionName, String params, String callbackId, ICallback icallback)
	{
		// Without a callback id or params nothing is parsed and the caller gets code "2"; the
		// deprecated overload always passes a null id, so it always ends here.
		if(callbackId == null || params == null)
		{
			icallback.run("2", "failed", "{}");
			return;
		}
		
		// For removal the listener is found by the callback id inside params, not by the callback
		// id passed in; params that hold no event object get code "2" as well.
		EventObject event = (EventObject) ParseUtil.getParserFactory().getObjectOrNull(params, EventObject.class);
		if(event == null)
		{
			icallback.run("2", "failed", "{}");
			return;
		}
		if("addEventListener".equals(actionName))
		{
			event.setCallbackid(callbackId);
			event.setCallback(icallback);
			// The duplicate check runs before the name check, so a repeated request for an
			// unsupported name is answered with EVENT_HAS_EXIST rather than EVENT_NOT_SUPPORT.
			if(YUEventBus.getInstance().isHasExistEvent(event))
			{
				icallback.run(GlobalCode.EventType.EVENT_HAS_EXIST,GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_HAS_EXIST), "{}");
				return;
			}
			
			if(!isValidEvent(event))//判断事件名
			{
				icallback.run(GlobalCode.EventType.EVENT_NOT_SUPPORT,GlobalCode.EventType.getMsgByCode(GlobalCode.EventType.EVENT_NOT_SUPPORT), "{}");
				return;
			}
			
			boolean flag = YUEventBus.getInstance().addEventListener(event);
			LogHelper.info(getClass(), "addEventListener " + " action : " + actionName + " name " + event.getEventName());
			if(!flag)//添加事件失败
			{
				icallback.run("2", "failed", "{}");
				return;
			}
			else
			{
				// The network receiver is registered only after the bus accepted the listener, so
				// a failed add never starts it.
				if(TextUtils.equals(event.getEventName(), YUEventType.NET_CHANGE.getEventName()))
				{
					DeviceInfo.registerNetChangeRecver();
				}
			}
		}
		else if("removeEventListener".equals(actionName))
		{
			String key = event.getCallbackid();
			boolean flag = YUEventBus.getInstance().removeEventListener(key);
			if(flag)
			{
				icallback.run("0", "OK", "{}");
				// Whether the receiver is unregistered depends on the event name sent in params,
				// not on the listener the bus removed.
				if(TextUtils.equals(event.getEventName(), YUEventType.NET_CHANGE.getEventName()))
				{
					DeviceInfo.unregisterNetChangeRecver();
				}
			}
			else
			{
				icallback.run("2", "failed", "{}");
			}
		}
	}

	/**
	 * 判断事件名是否为支持的事件类型
	 */
	private boolean isValidEvent(EventObject event)
	{
		boolean flag = false;
		// Null or empty names count as unsupported before any scan.
		if(event == null || TextUtils.isEmpty(event.getEventName()))
		{
			return flag;
		}
		
		YUEventType[] eType = YUEventType.values();
		// The scan compares names case-sensitively against every YUEventType, so a name differing
		// only in letter case is rejected.
		for(int i = 0; i < eType.length; i++)
		{
			if(event.getEventName().equals(eType[i].getEventName()))
			{
				return true;
			}
		}
		return flag;
	}
}
