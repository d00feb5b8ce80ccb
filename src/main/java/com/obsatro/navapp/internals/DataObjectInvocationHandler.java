/*
 * Backs proxies of data interfaces with a JSONObject whose keys are the getter method names: a
 * getter reads its own name as key, and a setter writes under the getter name made by replacing
 * its first letter, so setName and getName share the key "getName". Attribute getters read from a
 * nested object stored under the getter name, looked up by a String key. When the protocol level
 * allows it, nested data objects and collections of them come back as further proxies built by
 * this class. Equality goes by uid, or by content when this object has no uid.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataObjectInvocationHandler implements InvocationHandler {
	private static final String TAG = "DataObjectInvocationHandler";

	/**
	 * Backing data; getters, setters, toString and equality all go through it.
	 */
	private final JSONObject mData;
	private final Class<?> mDataClass;
	/**
	 * Protocol level that decides whether api_level is written into the data and whether nested
	 * values become proxies.
	 */
	private final int mClientApiLevel;

	private static final String NO_KEY = "";

	/**
	 * Filled on first use by checkIfMethodExist and then reused for every later setter check.
	 */
	private Method[] mMethods = null;

	/**
	 * With data, the level is read from the parsed JSON and the clientApiLevel argument is
	 * ignored; without data, an empty object gets the given level. Unparsable JSON throws
	 * NavAppInternalException.
	 */
	private DataObjectInvocationHandler(Class<?> dataClazz, int clientApiLevel, String data) {
		if (data == null) {
			mData = new JSONObject();
			mClientApiLevel = clientApiLevel;
			mDataClass = dataClazz;
			init();
		} else {
			try {
				mData = new JSONObject(data);
				mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
				mDataClass = dataClazz;
				init();
			} catch (JSONException e) {
				throw new NavAppInternalException("Failed creating JSON from String");
			}
		}
	}

	/**
	 * Keeps the given JSONObject itself, so writes through this handler show up in the caller's
	 * object; the level is read from that data.
	 */
	public DataObjectInvocationHandler(Class<?> dataClazz, JSONObject data) {
		mData = data;
		mClientApiLevel = ReflectionUtils.dataObjectProtocolVersion(mData);
		mDataClass = dataClazz;
		init();
	}

	public DataObjectInvocationHandler(Class<?> dataClazz, int api) {
		this(dataClazz, api, null);
	}

	public DataObjectInvocationHandler(Class<?> dataClazz, String data) {
		this(dataClazz, 0, data);
	}

	/**
	 * Runs after the fields are set in every constructor; adds api_level to the data only when the
	 * level supports the new protocol.
	 */
	private void init() {
		if (mDataClass == null) {
			throw new NavAppInternalException("Data object need to have an associated class");
		}
		if (ReflectionUtils.isDataClass(mDataClass) == false) {
			throw new NavAppInternalException("Data object should be derived from Data class, check [" + mDataClass.getName() + "]");
		}
		if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
			try {
				mData.put("api_level", mClientApiLevel);
			} catch (JSONException e) {
				throw new NavAppInternalException("JSONException when trying to add API level", e);
			}
		}
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String methodName = m.getName();
		if (Log.V) {
			Log.v(TAG, "invoke() [" + methodName + "] api[" + mClientApiLevel + "]");
		}

		// The first matching branch wins, so attribute getters are tested before plain getters,
		// and setters only after the Object methods.
		if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
			return invokeMethodAttributeGetter(m, methodName, args);
		} else if (ReflectionUtils.isMethodGetter(methodName)) {
			return invokeMethodGetter(m, methodName);
		} else if (methodName.equals("toString")) {
			return mData.toString();
		} else if (methodName.equals("equals")) {
			return isSame(args[0]);
		} else if (methodName.equals("hashCode")) {
			// The uid, as equality goes by uid; objects without one, compared by content, share 0.
			return mData.optInt("uid");
		} else if (ReflectionUtils.isMethodSetter(methodName)) {
			// Setters store under the getter's name: setSpeed gives getSpeed. One argument is a
			// plain value; two are an attribute key and value; any other count is only logged and
			// nothing is written.
			String getMethodName = "g" + methodName.substring(1);
			if (args.length == 1) {
				setter(getMethodName, args[0]);
			} else if (args.length == 2) {
				setter(getMethodName, args[0], args[1]);
			} else {
				if (Log.E) {
					Log.e(TAG, "invoke() called with [" + args.length + "] number of arguments");
				}
			}
			return null;
		} else {
			throw new NavAppInternalException("Can't find implementation for [" + methodName + "]");
		}
	}

	/**
	 * The key in args[0] must be a String; a missing value falls back to args[1] if given, else to
	 * the return type's default, e.g. false for a boolean attribute getter with no fallback.
	 */
	private Object invokeMethodAttributeGetter(Method m, String methodName, Object[] args) {
		Object keyArg = args[0];
		Object fallback = null;
		if (args.length == 2) {
			fallback = args[1];
		}
		if (Log.V) {
			Log.v(TAG, "  invokeMethodAttributeGetter() methodName[" + methodName + "] " + "key[" + keyArg + "] fallback[" + fallback + "]");
		}
		if (String.class.isAssignableFrom(keyArg.getClass())) {
			Object ret = null;
			Class<?> type = m.getReturnType();
			String typeName = type.getName();
			JSONObject jsonObject = mData.optJSONObject(methodName);
			if (jsonObject != null) {
				ret = jsonObject.opt((String) keyArg);
			}
			if (ret != null) {
				return ret;
			} else if (fallback != null) {
				return fallback;
			} else {
				return returnNullValue(typeName);
			}
		} else {
			throw new NavAppInternalException("Attribute getter must have String key");
		}
	}

	/**
	 * Primitive default is false for boolean and the zero of its own type for every other
	 * primitive name, e.g. 0L for long.
	 */
	private static Object returnNullValue(String typeName) {
		if (ReflectionUtils.isTypeNamePrimitive(typeName)) {
			if (typeName.equals("boolean")) {
				return false;
			} else {
				return Array.get(Array.newInstance(ReflectionUtils.getClassFromName(typeName), 1), 0);
			}
		} else {
			return null;
		}
	}

	/**
	 * Missing keys give zero of the return type, '\0' for char and false for boolean. byte and
	 * short are read as int and narrowed, so a stored 300 read as byte gives 44; float is read as
	 * double and narrowed.
	 */
	private Object invokeMethodGetter(Method m, String methodName) {
		String typeName;
		Class<?> returnClass = m.getReturnType();
		typeName = returnClass.getName();
		if (typeName.equals("float")) {
			Double ret = mData.optDouble(methodName, 0d);
			return ret.floatValue();
		} else if (typeName.equals("double")) {
			return mData.optDouble(methodName, 0d);
		} else if (typeName.equals("long")) {
			return mData.optLong(methodName, 0L);
		} else if (typeName.equals("byte")) {
			int ret = mData.optInt(methodName, 0);
			return (byte) ret;
		} else if (typeName.equals("short")) {
			int ret = mData.optInt(methodName, 0);
			return (short) ret;
		} else if (typeName.equals("char")) {
			// Only the first character of the stored string is returned.
			String ret = mData.optString(methodName, "");
			if (ret != null && ret.length() > 0) {
				return ret.charAt(0);
			} else {
				return '\0';
			}
		} else if (typeName.equals("boolean")) {
			// A stored value is returned as it is, with no conversion to Boolean.
			Object ret = mData.opt(methodName);
			if (ret == null) {
				return false;
			} else {
				return ret;
			}
		} else { /*all other 'non-primitives'*/
			return invokeMethodGetterNonPrimitive(m, methodName, returnClass, typeName);
		}
	}

	/**
	 * Under the old protocol, or for a missing non-primitive key, the raw JSON value or null is
	 * returned.
	 */
	private Object invokeMethodGetterNonPrimitive(Method m, String methodName, Class<?> returnClass, String typeName) {
		Object ret = mData.opt(methodName);
		// Of the primitives only int lands here. A missing value gives Integer 0.
		if (ret == null && ReflectionUtils.isTypeNamePrimitive(typeName)) {
			return 0;
		} else if (ret != null && ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel)) {
			if (ReflectionUtils.isDataClass(returnClass)) {
				return createDataObject(returnClass, ret);
			} else if (ReflectionUtils.isCollectionClass(returnClass)) {
				return createCollection(returnClass, m, ret);
			}
		}
		return ret;
	}

	/**
	 * The nested handler keeps the nested JSONObject itself, so setters on the returned proxy
	 * change this object's data too; its level is read from the nested object.
	 */
	private Object createDataObject(Class<?> returnClass, Object ret) {
		if (ReflectionUtils.isJsonClass(ret.getClass()) == false) {
			throw new NavAppInternalException("Class [" + ret.getClass().getName() + "] is NOT JSON");
		}
		DataObjectInvocationHandler dataObjectInvocationHandler = new DataObjectInvocationHandler(returnClass, (JSONObject) ret);
		return dataObjectInvocationHandler.createProxyInstance();
	}

	/**
	 * Items are parsed from a string copy of the array, so changes made through item proxies do
	 * not reach this object's data. The element type is checked per item, so an empty array never
	 * checks it. On a JSONException, such as an element that is not an object, the error is
	 * printed and the items added so far are returned.
	 */
	private Object createCollection(Class<?> collectionClass, Method m, Object ret) {
		Object collection = ReflectionUtils.createCollection(collectionClass);
		try {
			JSONArray array = new JSONArray(ret.toString());
			for (int i = 0, len = array.length(); i < len; ++i) {
				JSONObject jsonObject = array.getJSONObject(i);
				Type generic = m.getGenericReturnType();
				if (generic instanceof ParameterizedType == false) {
					throw new NavAppInternalException("Not supported collection [" + m.getName() + "]. Only collections of Data objects are supported.");
				}
				ParameterizedType parameterizedType = (ParameterizedType) generic;
				Class<?> itemsClass = (Class<?>) parameterizedType.getActualTypeArguments()[0];
				if (ReflectionUtils.isDataClass(itemsClass) == false) {
					throw new NavAppInternalException("Not supported collection [" + itemsClass.getName() + "]. " + "Only collections of Data objects are supported.");
				}
				DataObjectInvocationHandler dataObjectInvocationHandler = new DataObjectInvocationHandler(itemsClass, jsonObject);
				Object proxyInstance = dataObjectInvocationHandler.createProxyInstance();
				ReflectionUtils.addObjectToCollection(collection, proxyInstance);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return collection;
	}

	/**
	 * Writes with no attribute key, which setterForInfoClassGetter rejects.
	 */
	public void setter(String methodName, Object arg) {
		setter(methodName, NO_KEY, arg);
	}

	/**
	 * methodName is a getter name, or uid or api_level, and must exist on the data class or among
	 * the info class methods, else NavAppInternalException.
	 */
	public void setter(String methodName, Object keyArg, Object arg) {
		if (Log.V) {
			Log.v(TAG, "setter() methodName[" + methodName + "] key[" + keyArg + "] value[" + arg + "] api[" + mClientApiLevel + "]");
		}
		if (!checkIfMethodExist(methodName)) {
			throw new NavAppInternalException("Method [" + methodName + "] does not exist in [" + mDataClass.getName() + "]");
		}
		if (ReflectionUtils.isMethodInfoClassAttributeGetter(mDataClass, methodName)) {
			setterForInfoClassGetter(methodName, keyArg, arg);
		} else if (ReflectionUtils.isMethodGetter(methodName)) {
			setterForMethodGetter(methodName, arg);
		} else if (methodName.equals("uid")) {
			ReflectionUtils.addUidToDataObject(mData, (Integer) arg);
		} else if (methodName.equals("api_level")) {
			try {
				mData.put(methodName, (Integer) arg);
			} catch (JSONException e) {
				throw new NavAppInternalException(
						"JSONException when calling setter[" + methodName
								+ "] arg[" + arg + "]", e);
			}
		} else {
			throw new NavAppInternalException("Should be called with getter name [" + methodName + "]");
		}
	}

	private void setterForMethodGetter(String methodName, Object arg) {
		try {
			// A data proxy argument is stored as its backing JSONObject, so it nests as an object
			// the getter can turn back into a proxy. Other values are put as they are; with
			// org.json a null value removes the key, so the getter then returns its default.
			if (ReflectionUtils.clientSupportsNewProtocol(mClientApiLevel) && arg != null && ReflectionUtils.isDataClass(arg.getClass())) {
				DataObjectInvocationHandler handler = (DataObjectInvocationHandler) Proxy.getInvocationHandler(arg);

				mData.put(methodName, handler.getData());
			} else {
				mData.put(methodName, arg);
			}
		} catch (JSONException e) {
			throw new NavAppInternalException("JSONException when calling setter[" + methodName + "] arg[" + arg + "]", e);
		}
	}

	private void setterForInfoClassGetter(String methodName, Object keyArg, Object arg) {
		if (NO_KEY.equals(keyArg)) {
			throw new NavAppInternalException("key for attribute setter is needed for attribute getter");
		}
		// Creates the nested object on first use and puts it back under the getter name after each
		// write.
		JSONObject subObject = mData.optJSONObject(methodName);
		if (subObject == null) {
			subObject = new JSONObject();
		}
		if (String.class.isAssignableFrom(keyArg.getClass())) {
			try {
				subObject.put((String) keyArg, arg);
				mData.put(methodName, subObject);
			} catch (JSONException e) {
				throw new NavAppInternalException("JSONException when calling attribute setter[" + methodName + "]" + " key[" + keyArg
						+ "] value[" + arg + "]", e);
			}
		} else {
			throw new NavAppInternalException("Attribute setter must have String key");
		}
	}

	/**
	 * Each call returns a new proxy over this same handler and data.
	 */
	public Object createProxyInstance() {
		Class<?>[] interfacesArray = {mDataClass};
		return Proxy.newProxyInstance(mDataClass.getClassLoader(), interfacesArray, this);
	}

	/**
	 * 0 when the data has no uid.
	 */
	public int getUid() {
		return mData.optInt("uid");
	}

	Class<?> getDataClass() {
		return mDataClass;
	}

	JSONObject getData() {
		return mData;
	}

	/**
	 * Matches by name only, so any overload counts. getDeclaredMethods returns only methods
	 * declared on the data class itself, not inherited ones; info classes add ReflectionUtils'
	 * info class methods.
	 */
	private boolean checkIfMethodExist(String methodName) {
		if (methodName.equals("uid")) {
			return true;
		}
		if (methodName.equals("api_level")) {
			return true;
		}
		if (mMethods == null) {
			mMethods = mDataClass.getDeclaredMethods();

			if (ReflectionUtils.isInfoClass(mDataClass)) {
				List<Method> methodArray = new ArrayList<Method>();
				methodArray.addAll(Arrays.asList(mMethods));
				methodArray.addAll(Arrays.asList(ReflectionUtils.getInfoClassMethods()));
				mMethods = methodArray.toArray(new Method[methodArray.size()]);
			}
		}

		for (Method m : mMethods) {
			if (methodName.equals(m.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True only for another proxy backed by this class. With a nonzero uid here, uids decide
	 * alone, e.g. uid 7 against uid 7 is equal whatever else differs; with uid 0 or none here, the
	 * two are compared by content even if the other has a uid.
	 */
	private boolean isSame(Object obj) {
		if (obj != null && Proxy.isProxyClass(obj.getClass()) &&
				DataObjectInvocationHandler.class.isAssignableFrom(Proxy.getInvocationHandler(obj).getClass())) {
			DataObjectInvocationHandler dataObjectInvocationHandler = (DataObjectInvocationHandler) Proxy.getInvocationHandler(obj);

			int myUid = mData.optInt("uid");
			if (myUid != 0) {
				int hisUid = dataObjectInvocationHandler.mData.optInt("uid");
				if (myUid == hisUid) {
					return true;
				} else {
					return false;
				}
			} else {
				return ReflectionUtils.compareTwoDataObjects((Data) this.createProxyInstance(), (Data) dataObjectInvocationHandler.createProxyInstance());
			}
		} else {
			return false;
		}
	}
}
