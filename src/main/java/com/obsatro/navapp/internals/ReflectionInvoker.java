/*
 * Turns one reply JSON into a reflective call on a listener. It reads the target interface and
 * method names, converts each entry of "args" to its parameter class, looks up the method by name
 * and those classes, and invokes it on the listener. A missing method is reported as
 * NavAppInternalException.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands a reply of the navigation app to the client's listener. The reply is built like a request
 * (see ReflectionObjectBuilder): "interface" and "method" name the listener method and "args" holds
 * its arguments; Data arguments become proxies over their JSON, enums come by name.
 */
public class ReflectionInvoker {
	private static final String TAG = "ReflectionInvoker";

	static void invokeReply(JSONObject reply, Object listener, int clientApiLevel) {
		String interfaceName = ReflectionUtils.getInterfaceName(reply);
		String methodName = ReflectionUtils.getMethodName(reply);
		if (Log.V) {
			Log.v(TAG, "invokeReply() [" + interfaceName + "." + methodName + "] api[" + clientApiLevel + "]");
		}
		JSONArray jsonArgs = reply.optJSONArray("args");
		Class<?>[] paramTypes = ReflectionUtils.getMethodParamsTypes(jsonArgs);
		// The parameter classes come from the args array itself, and they set both the argument
		// count and the overload looked up below.
		Object[] args = new Object[paramTypes.length];
		for (int i = 0; i < paramTypes.length; i++) {
			JSONObject jsonArg = jsonArgs.optJSONObject(i);
			// Each arg object holds a single key, the type name, so the value under its first key
			// is the argument; for [{"<type>":"PLAN_OK"}] with parameter class Trip.PlanResult,
			// unpackValue gives PlanResult.PLAN_OK.
			args[i] = unpackValue(paramTypes[i], jsonArg.opt(jsonArg.keys().next()));
		}
		Method m;
		try {
			m = ReflectionUtils.getClassFromName(interfaceName).getMethod(methodName, paramTypes);
		} catch (NoSuchMethodException e) {
			throw new NavAppInternalException("No method [" + methodName + "] in [" + interfaceName + "]", e);
		}
		ReflectionUtils.invokeMethod(m, listener, args);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object unpackValue(Class<?> type, Object value) {
		// A JSON null and an absent value both become a Java null, which any reference parameter
		// accepts.
		if (value == null || value == JSONObject.NULL) {
			return null;
		} else if (ReflectionUtils.isDataClass(type)) {
			// A Data parameter gets a proxy over the JSON object itself, so the value must be a
			// JSON object for the cast.
			return new DataObjectInvocationHandler(type, (JSONObject) value).createProxyInstance();
		} else if (ReflectionUtils.isEnumClass(type)) {
			// Enums travel by constant name, and Enum.valueOf throws IllegalArgumentException for
			// a name the class lacks.
			return Enum.valueOf((Class<Enum>) type, (String) value);
		}
		return value;
	}
}
