/*
 * Packs one call on a manager interface into a request JSON; packValue converts each argument, and
 * any JSONException comes out wrapped in NavAppInternalException.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON of a service request from a call on a manager interface:
 * "request-id", "interface", "method" and "args", an array holding one object per parameter that
 * maps the parameter's type name to the value.
 */
public class ReflectionObjectBuilder {

	static JSONObject packJSONObject(int requestId, Method m, Object[] args) {
		JSONObject json = new JSONObject();
		try {
			json.put("request-id", requestId);
			json.put("interface", ReflectionUtils.extractInterfaceNameFromMethod(m));
			json.put("method", m.getName());
			JSONArray paramTypes = ReflectionUtils.getMethodParamsAsArray(m);
			JSONArray jsonArgs = new JSONArray();
			// args and the parameter-type array are read at the same index, so args needs one
			// entry per parameter; planTrip(dest, listener) with id 7 gives
			// {"request-id":7,...,"method":"planTrip","args":[{t0: dest's JSON},{t1: null}]},
			// where t0 and t1 are the type names.
			for (int i = 0; i < args.length; i++) {
				JSONObject jsonArg = new JSONObject();
				jsonArg.put(paramTypes.getString(i), packValue(args[i]));
				jsonArgs.put(jsonArg);
			}
			json.put("args", jsonArgs);
		} catch (JSONException e) {
			throw new NavAppInternalException("Failed packing request [" + m.getName() + "]", e);
		}
		return json;
	}

	/**
	 * A Data object goes as its backing JSON. A listener stays with the client (the request id
	 * stands for it), so it goes as null like a null argument.
	 */
	private static Object packValue(Object arg) {
		// A null argument and a listener both become JSONObject.NULL, so the entry keeps its
		// type-name key and still holds exactly one key.
		if (arg == null || ReflectionUtils.isListenerClass(arg.getClass())) {
			return JSONObject.NULL;
		} else if (ReflectionUtils.isDataClass(arg.getClass())) {
			// A Data argument is a proxy, so its handler's JSON goes in its place.
			return ((DataObjectInvocationHandler) Proxy.getInvocationHandler(arg)).getData();
		}
		return arg;
	}
}
