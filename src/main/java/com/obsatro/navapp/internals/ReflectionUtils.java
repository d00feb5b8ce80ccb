package com.obsatro.navapp.internals;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains static methods to manipulate/inspect objects using
 * Java reflections.<br>
 *
 * Methods names should be self descriptive.<br>
 *
 */
public class ReflectionUtils {

	/** Logger tag */
	private static final String TAG = "ReflectionUtils";

	/**
	 * These run before sPrimtiveTypesMap is assigned, because static fields initialize in textual
	 * order, so each name here must load through Class.forName. A failure would reach the
	 * primitive fallback while the map is still null and abort class initialization.
	 */
	private static final Class<?> DATA_CLASS = getClassFromName("com.obsatro.navapp.internals.Data");
	private static final Class<?> INFO_CLASS = getClassFromName("com.obsatro.navapp.Info");
	private static final Class<?> DATA_OBJ_HANDLER_CLASS = getClassFromName("com.obsatro.navapp.internals.DataObjectInvocationHandler");

	private static final Class<?> CALLBACK_CLASS = getClassFromName("com.obsatro.navapp.internals.Callback");

	private static final Class<?> EXCEPTION_CLASS = getClassFromName("java.lang.Exception");
	private static final Class<?> RUNTIME_EXCEPTION_CLASS = getClassFromName("java.lang.RuntimeException");
	private static final Class<?> INTERNAL_EXCEPTION_CLASS = getClassFromName("com.obsatro.navui.api.NavAppInternalException");

	private static final Class<?> COLLECTION_CLASS = getClassFromName("java.util.Collection");
	private static final Class<?> COLLECTION_CLASS_LIST = getClassFromName("java.util.List");
	private static final Class<?> COLLECTION_CLASS_LIST_ARRAY = getClassFromName("java.util.ArrayList");

	private static final Class<?> JSON_CLASS = getClassFromName("org.json.JSONObject");
	private static final Class<?> JSON_ARRAY = getClassFromName("org.json.JSONArray");

	private static final Map<String, Class<?>> sPrimtiveTypesMap = new HashMap<String, Class<?>>();
	private static final List<Class<?>> sPrimtiveWrapperTypesList;

	/** Unique ID source */
	private static int sUID = 0;

	/** Turn on basic debug data object comparison... */
	@com.obsatro.navui.api.util.SuppressWarnings({"MS_SHOULD_BE_FINAL", "MS_CANNOT_BE_FINAL"})
	public static boolean DEBUG_DATA_OBJECT_COMPARISON = false;

	static {
		// Class.forName cannot load primitive names such as "int", so getClassFromName falls back
		// to this map. Both "bool" and "boolean" resolve to boolean.class.
		sPrimtiveTypesMap.put("int", int.class);
        sPrimtiveTypesMap.put("float", float.class);
		sPrimtiveTypesMap.put("long", long.class);
		sPrimtiveTypesMap.put("double", double.class);
		sPrimtiveTypesMap.put("bool", boolean.class);
		sPrimtiveTypesMap.put("byte", byte.class);
		sPrimtiveTypesMap.put("short", short.class);
		sPrimtiveTypesMap.put("char", char.class);
		sPrimtiveTypesMap.put("void", void.class);
		sPrimtiveTypesMap.put("boolean", boolean.class);

		sPrimtiveWrapperTypesList = new ArrayList<Class<?>>();
		sPrimtiveWrapperTypesList.add(Integer.class);
        sPrimtiveWrapperTypesList.add(Float.class);
		sPrimtiveWrapperTypesList.add(Long.class);
		sPrimtiveWrapperTypesList.add(Double.class);
		sPrimtiveWrapperTypesList.add(Boolean.class);
		sPrimtiveWrapperTypesList.add(Byte.class);
		sPrimtiveWrapperTypesList.add(Short.class);
		sPrimtiveWrapperTypesList.add(Character.class);
		sPrimtiveWrapperTypesList.add(Void.class);
	}

	/**
	 * Retrieves the request ID of a JSONOBject.
	 *
	 * @param json - JSONObject to work on
	 * @return The request ID
	 */
	public static int getRequestId(JSONObject json) {
		// Returns -1 when "request-id" is missing or not numeric.
		int requestId = json.optInt("request-id", -1);
		return requestId;
	}

	static void dumpObject(final String tag, final JSONObject json) {
		dumpObject(tag, "Dumping JSON object", json);
	}

	static void dumpObject(final String tag, final String msg, final JSONObject json) {
		if (Log.D) {
			Log.d(tag, msg);
		}
		try {
			if (Log.D) {
				Log.d(tag, json.toString(2));
			}
		} catch (JSONException e) {
			if (Log.E) {
				Log.e(tag, "dumpObject - failed formatting JSON object to dump", e);
			}
		}
	}

	public static void addNewUidToDataObject(DataObjectInvocationHandler handler) {
		setUidToDataObject(handler, getNewUid());
	}

	/**
	 * Writes the \a uid into the JSON containing the data object.
	 * The UID is considered a special organic JSON Attribute of an Object that
	 * is part of a shared model and so is considered low enough to be managed
	 * by this engine layer.
	 *
	 * @param handler - the Proxy invocation handler to add uid to
	 * @param uid - the uid to add
	 */
	public static void setUidToDataObject(DataObjectInvocationHandler handler, int uid) {
		// Zero is reserved to mean "no UID", so it can be neither assigned nor already present.
		if (uid == 0) {
			throw new NavAppInternalException("UID cannot be zero - class[" + handler.getDataClass().getName() + "]");
		}

		if (handler.getUid() != 0) {
			throw new NavAppInternalException("DataObject ("
											  + handler.getDataClass().getName()
											  + ") already contains a UID (check possible error in impl class)");
		}

		handler.setter("uid", Integer.valueOf(uid));
	}



	/**
	 * @Deprecated
	 *
	 * This method has been deprecated in favor of the New Data Objects.
	 * Ref setUidToDataObject(DataObjectInvocationHandler handler, int uid)
	 *
	 * Adds the \a uid to the JSON containing the data object.
	 * The UID is considered a special organic JSON Attribute of an Object that
	 * is part of a shared model and so is considered low enough to be managed
	 * by this engine layer.
	 *
	 * @param json - JSON object to add uid
	 * @param uid - the uid to add
	 */
	static void addUidToDataObject(final JSONObject json, int uid) {
		if (uid == 0) {
			throw new NavAppInternalException("Trying to remove UID from DataObject");
		}

		// optInt yields 0 both for a missing key and for a stored 0, so either counts as having no
		// UID.
		if (json.optInt("uid") != 0) {
			throw new NavAppInternalException("DataObject already contains a UID");
		}

		try {
			json.put("uid", uid);
		} catch (JSONException e) {
			throw new NavAppInternalException("JSONException when trying to add UID", e);
		}
	}

	/**
	 * Creates a new unique valid id.
	 * An UID should be valid if not ZERO.
	 *
	 * @return the new non-zero UID
	 */
	private static synchronized int getNewUid() {
		// Synchronized so concurrent callers never get the same value. The counter wraps from
		// Integer.MAX_VALUE to Integer.MIN_VALUE and climbs through the negatives, and 0 is
		// skipped (-1 is followed by 1). Values therefore repeat only after 2^32 - 1 calls.
		if (++sUID == 0) {
			++sUID;
		}

		return sUID;
	}

	static String getInterfaceName(JSONObject json) {
		// Returns null, not an empty string, when the key is missing.
		String iface = json.optString("interface", null);
		return iface;
	}

	static String getMethodName(JSONObject json) {
		String methodName;

		methodName = json.optString("method", null);
		return methodName;
	}

	/**
	 * Names come from Class.getName, so primitives appear as "int" and arrays in JVM form such as
	 * "[I".
	 */
	static JSONArray getMethodParamsAsArray(Method method) {
		JSONArray ret = new JSONArray();
		Class<?>[] params = method.getParameterTypes();
		for (Class<?> param : params) {
			ret.put(param.getName());
		}
		return ret;
	}

	/**
	 * Each element must be a JSONObject whose key is a type name. Only the first key the iterator
	 * yields is used, so an element should carry exactly one key, and an empty one is rejected.
	 */
	static Class<?>[] getMethodParamsTypes(JSONArray args) {
		try {
			final int len = args.length();
			Class<?>[] paramsArray = new Class<?>[len];

			for (int i = 0; i < len; i++) {
				JSONObject jsonArg = args.getJSONObject(i);

				Iterator<String> keys = jsonArg.keys();
				if (!keys.hasNext()) {
					throw new NavAppInternalException("Malformatted JSONObject");
				}

				String paramTypeName = String.valueOf(keys.next());
				Class<?> paramTypeClass = getClassFromName(paramTypeName);

				paramsArray[i] = paramTypeClass;
			}

			return paramsArray;
		} catch (JSONException e) {
			throw new NavAppInternalException("Cannot extract arguments", e);
		}
	}

	/**
	 * The map lookup runs only after Class.forName fails. A name that is neither a loadable class
	 * nor a key in the map throws NavAppInternalException.
	 */
	static Class<?> getClassFromName(String implName) {
		Class<?> implClass;

		try {
			implClass = Class.forName(implName);
		} catch (ClassNotFoundException e) {
			if (Log.V) {
				Log.v("ReflectionUtils.getClassFromName", "Cannot find class["+ implName + "] trying to find a Primitive type instead...");
			}
	        if (!sPrimtiveTypesMap.containsKey(implName)) {
	            throw new NavAppInternalException("Cannot find class[" + implName + "]");
	        }
			implClass = sPrimtiveTypesMap.get(implName);
		}

		return implClass;
	}

	/**
	 * Retrieves the interface implementation from a service
	 *
	 * @param iface - interface class
	 */
	static Object getInterfaceImplFromObject(final Object obj, String iface) {
		Object implObj = null;
		if (obj != null) {
			Class<?> iFaceClass = getClassFromName(iface);
			Method[] methods = obj.getClass().getMethods();

			// find right method
			for (Method m : methods) {
				if (m.getReturnType() == iFaceClass) {
					implObj = invokeMethod(m, obj);
					break;
				}
			}
		}

		return implObj;
	}

	/**
	 * A failure reaching the method (bad arguments, no access) becomes NavAppInternalException. An
	 * exception thrown by the method itself arrives wrapped in a plain RuntimeException, so
	 * callers catching only NavAppInternalException let it through.
	 */
	static Object invokeMethod(Method mtd, Object object, Object... args) {
		try {
			return mtd.invoke(object, args);
		} catch (IllegalArgumentException e) {
			throw new NavAppInternalException(e);
		} catch (IllegalAccessException e) {
			throw new NavAppInternalException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		}
	}

	static boolean isTypeNamePrimitive(String className) {
		return (sPrimtiveTypesMap.containsKey(className));
	}

	/**
	 * All listed wrappers are final, so this matches only the exact wrapper classes. Number and
	 * other supertypes are not matched.
	 */
	static boolean isPrimitiveWrapper(Class<?> clz) {
		for (Class<?> type : sPrimtiveWrapperTypesList)
			if (type.isAssignableFrom(clz))
				return true;

		return false;
	}

	// check against a non array type from Class.getName()
	static boolean isPrimitiveOrStringClass(Class<?> clz) {
		// Array classes fail this test, since String[] is named "[Ljava.lang.String;".
		return (clz.isPrimitive() || (clz.getName().equals("java.lang.String")));
	}

	static boolean isEnumClass(Class<?> clz) {
		return clz.isEnum();
	}

	static boolean isDataClass(Class<?> clz) {
		return DATA_CLASS.isAssignableFrom(clz);
	}

	static boolean isInfoClass(Class<?> clz) {
		return INFO_CLASS.isAssignableFrom(clz);
	}

	static Method[] getInfoClassMethods() {
		return INFO_CLASS.getDeclaredMethods();
	}

	/**
	 * Tries a public no-argument method first. For Info types it falls back to the Info method of
	 * that name taking a single String. Any other type rethrows the original
	 * NoSuchMethodException.
	 */
	static Method getMethodOrInfoClassMethod(Class<?> typeClass, String methodName) throws NoSuchMethodException {
		Method method;

		try {
			method = typeClass.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			// Some classes may belong to the Info interface, so we should not
			// give up here...
			if (isInfoClass(typeClass)) {
				final Class<?>[] GET_ATTRIBUTE_SIG = { String.class };
				method = INFO_CLASS.getMethod(methodName, GET_ATTRIBUTE_SIG);
			} else {
				throw e;
			}
		}

		return method;
	}

	/**
	 * Returns true if the \a clz is implemented as a JSONObject otherwise false.
	 *
	 * @param clz
	 * @return
	 */
	static boolean isJsonClass(Class<?> clz) {
		return JSON_CLASS.isAssignableFrom(clz);
	}

	static boolean isJsonArray(Class<?> clz) {
		return JSON_ARRAY.isAssignableFrom(clz);
	}

	static boolean isListenerClass(Class<?> clz) {
		return CALLBACK_CLASS.isAssignableFrom(clz);
	}

	static boolean isExceptionClass(Class<?> clz) {
		return EXCEPTION_CLASS.isAssignableFrom(clz);
	}

	public static boolean isInternalException(Class<?> clz) {
		return INTERNAL_EXCEPTION_CLASS.isAssignableFrom(clz);
	}

	static boolean isRuntimeExceptionClass(Class<?> clz) {
		return RUNTIME_EXCEPTION_CLASS.isAssignableFrom(clz);
	}

	static boolean isCollectionClass(Class<?> clz) {
		return COLLECTION_CLASS.isAssignableFrom(clz);
	}

	static Iterator<?> getCollectionIterator(Object collection) {
		return ((Collection<?>)collection).iterator();
	}

	/**
	 * Returns the \a Collection type name from the Class \a clz.</br>
	 *
	 * Supported Collection: List.</br>
	 *
	 * @param clz
	 * @return \a Collection type name, otherwise an exception is thrown.
	 */
	static String getCollectionType(Class<?> clz) {
		// Only List and its subtypes pass, and the result is always "java.util.List", whatever
		// concrete class clz is.
		if (!isCollectionClass(clz) || !COLLECTION_CLASS_LIST.isAssignableFrom(clz)) {
			// TODO add and support other collection type
			throw new NavAppInternalException("getCollectionType - non supported Collection type [" + clz.getName() + "]");
		}

		return COLLECTION_CLASS_LIST.getName();
	}

	/**
	 * Creates and \a Collection @see getCollectionType.
	 *
	 * @param clz
	 * @return Colletion object or exception otherwise.
	 */
	static Object createCollection(Class<?> clz) {
		// Any List type is accepted, but an ArrayList is always returned, even when clz names
		// another List implementation.
		if (!isCollectionClass(clz) || !COLLECTION_CLASS_LIST.isAssignableFrom(clz)) {
			// TODO add and support other collection type
			throw new NavAppInternalException("getCollectionType - non supported Collection type [" + clz.getName() + "]");
		}

		try {
			// Always create the List Array collection.
			// TODO change to support other type Collections.
			return COLLECTION_CLASS_LIST_ARRAY.newInstance();
		} catch (InstantiationException e) {
			throw new NavAppInternalException("Failed instantiating [" + COLLECTION_CLASS_LIST_ARRAY.getName() + "]", e);
		} catch (IllegalAccessException e) {
			throw new NavAppInternalException("Can't access constructor for [" + COLLECTION_CLASS_LIST_ARRAY.getName() + "]", e);
		}
	}

	/**
	 * Adds an \a Object to an \a Collection.
	 *
	 * A \a Collection MUST be previously created or otherwise Exception will be thrown.
	 *
	 * @param collection - created @createCollection Object
	 * @param obj - an object to add
	 */
	static boolean addObjectToCollection(Object collection, Object obj) {
		// collection must not be null, since getClass is called on it first.
		if (!isCollectionClass(collection.getClass())) {
			throw new NavAppInternalException("addObjectToCollection - NOT a collection [" + collection.getClass().getName() + "]");
		}

		@SuppressWarnings("unchecked")
		Collection<Object> col = (Collection<Object>)collection;
		return col.add(obj);
	}

	static boolean isDataObjectHandlerClass(Class<?> clz) {
		return DATA_OBJ_HANDLER_CLASS.isAssignableFrom(clz);
	}

	static Class<?> getDataClassFromHandler(Object obj) {
		if (!isDataObjectHandlerClass(obj.getClass())) {
			throw new NavAppInternalException("getDataClassFromHandler - Object (" + obj.getClass().getName() + ") is NOT a DataObjectInvocationHandler");
		}

		DataObjectInvocationHandler doH = DataObjectInvocationHandler.class.cast(obj);
		return doH.getDataClass();
	}

	/**
	 * Check if a given parameter type name is listener.
	 *
	 * Note: This implementation is simple.
	 *
	 * @param paramTypeName - parameter type name to check
	 */
	static boolean isListener(String paramTypeName) {
		// Suffix test only: any type name ending in "Listener" matches.
		return paramTypeName.endsWith("Listener");
	}

	static boolean isMethodGetter(String methodName) {
		// Prefix test only, so "getaway" counts as a getter, just as "settle" counts as a setter
		// below.
		return methodName.startsWith("get");
	}

	/**
	 * Checks if the \a clz class and \a methodName are an Info Attribute getter,
	 *
	 * Info Attribute getter are identified by:
	 * - Assignable from the Info class (their type must inherit the Info.class type)
	 * - method name starting with "getAttribute"
	 *
	 * @param clz - Class to check
	 * @param methodName - method name to check
	 * @return true if the method is an Info Attribute Getter otherwise false.
	 */
	static boolean isMethodInfoClassAttributeGetter(Class<?> clz, String methodName) {
		return isInfoClass(clz) && methodName.startsWith("getAttribute");
	}

	static boolean isMethodSetter(String methodName) {
		return methodName.startsWith("set");
	}

	/**
	 * Extracts the Class name from its \a packageName.
	 *
	 * @param packageName - java package in string format
	 */
	static String extractClassName(String packageName) {
		// Example: "a.b.Foo" becomes "Foo". A name without a dot is returned unchanged.
		int index = packageName.lastIndexOf(".");
		if (index != -1) {
			return packageName.substring(index + 1);
		}

		return packageName;
	}

	/**
	 * Returns the interface package name from the \a method.
	 *
	 * @param method - Java method object
	 * @return Interface package name
	 */
	static String extractInterfaceNameFromMethod(Method method) {
		return method.getDeclaringClass().getName();
	}

	/**
	 * Constructs the full class name \a of an implementation given \a packageName and \a className.
	 *
	 * @param packageName - Java package name
	 * @param className - Java class name
	 */
	static String constructFullClassNameImpl(String packageName, String className) {
		// Example: ("com.x", "Foo") becomes "com.x.FooImpl".
		return packageName + "." + className + "Impl";
	}

	/**
	 * Decides whether the client that called the server-method needs to have the introspective response filtered
	 * based on the API level of the client.
	 *
	 * @param clientApiLevel, the API level of the client.
	 * @return boolean, true if we need to filter the response, otherwise false.
	 */
	public static boolean clientNeedApiFiltering(int clientApiLevel) {
		return !clientSupportsNewProtocol(clientApiLevel);
	}

	/**
	 * Decides whether the client supports the new protocol. The new protocol uses the new Data Object and allows for
	 * efficient communication between the NavEngine and the client.
	 *
	 * @param clientApiLevel, the API level of the client
	 * @return boolean, true if the client supports the new protocol, false otherwise.
	 */
	public static boolean clientSupportsNewProtocol(int clientApiLevel) {
		// Level 3 is the threshold for the new protocol. clientNeedApiFiltering is its exact
		// negation, so levels 0 to 2 get filtered responses.
		return clientApiLevel >= 3;
	}

	/**
	 * Decides whether a Data Object uses the new protocol. The new protocol uses the new Data Object and allows for
	 * efficient communication between the NavEngine and the client.
	 *
	 * @param json the JSON to check the API_LEVEL field from.
	 * @return boolean, true if the Data Object uses the new protocol, false otherwise.
	 */
	static boolean dataObjectWithNewProtocol(JSONObject json) {
		// A missing "api_level" defaults to 0, so such objects are treated as the old protocol.
		final int dataApiLevel = json.optInt("api_level", 0);
		return dataApiLevel >= 3;
	}

	/**
	 * Returns the protocol version (API level) of the Data Object, 0 if not set.
	 *
	 * @param json
	 * @return
	 */
	static int dataObjectProtocolVersion(JSONObject json) {
		return json.optInt("api_level", 0);
	}

	/**
	 * Creates a RuntimeException using the provided class and message
	 *
	 * @param exceptionClass - RuntimeException class
	 * @param msg - exception message
	 * @return RunTimeException object or null otherwise
	 */
	public static RuntimeException createRuntimeExceptionFromClass(Class<?> exceptionClass, String msg) {
		// Returns null rather than throwing when the class is not a RuntimeException, has no
		// public (String) constructor, or construction fails. Those cases are only logged.
		RuntimeException exceptionObj = null;

		if (isRuntimeExceptionClass(exceptionClass)) {
			final Class<?>[] CONSTRUCTOR_SIG = { String.class };

			try {
				Constructor<?> exceptionClassConstructor = exceptionClass.getConstructor(CONSTRUCTOR_SIG);

				try {
					exceptionObj = (RuntimeException)exceptionClassConstructor.newInstance(msg);
				} catch (IllegalArgumentException e) {
					if (Log.E) {
						Log.e(TAG, "createRuntimeExceptionFromClass wrong arguments [" + msg + "]", e);
					}
				} catch (InstantiationException e) {
					if (Log.E) {
						Log.e(TAG, "createRuntimeExceptionFromClass failed instantiating", e);
					}
				} catch (IllegalAccessException e) {
					if (Log.E) {
						Log.e(TAG, "createRuntimeExceptionFromClass failed accessing", e);
					}
				} catch (InvocationTargetException e) {
					if (Log.E) {
						Log.e(TAG, "createRuntimeExceptionFromClass failed invoking", e);
					}
				}
			} catch (NoSuchMethodException e) {
				if (Log.E) {
					Log.e(TAG, "createRuntimeExceptionFromClass failed finding contructor", e);
				}
			}
		} else {
			if (Log.D) {
				Log.d(TAG, "createRuntimeExceptionFromClass this IS NOT a RuntimeException");
			}
		}

		return exceptionObj;
	}

	/**
	 * Create a RuntimeException for a JSONObject
	 *
	 * @param throwable
	 * @param json
	 * @param calledClass
	 * @return
	 */
	public static RuntimeException createExceptionForInvokeError(Throwable throwable, JSONObject json, String calledClass) {
		// throwable must not be null: the loop would leave topLevelCause null and getMessage would
		// fail. The loop keeps the last non-null link of the cause chain.
		final String methodName = getMethodName(json);

		Throwable e = throwable;
		// Find root cause.
		Throwable topLevelCause = e;
		while (e != null) {
			topLevelCause = e;
			e = e.getCause();
		}

		// Example message: "when calling 'start' on class 'Foo', message 'boom'".
		final StringBuilder msg = new StringBuilder();
		msg.append("when calling '");
		msg.append(methodName);
		msg.append("' on class '");
		msg.append(calledClass);
		msg.append("', message '");
		msg.append(topLevelCause.getMessage());
		msg.append("'");

		StackTraceElement[] causeTraceElements = topLevelCause.getStackTrace();

		final String exceptionName = topLevelCause.getClass().getName();
		if (Log.D) {
			Log.d(TAG, "createExceptionForInvokeError - topLevelCause name[" + exceptionName + "] creating Exception with message[" + msg.toString() + "]");
		}

		// The root cause's class must be loadable here, otherwise getClassFromName throws
		// NavAppInternalException out of this method.
		final Class<?> exceptionClass = getClassFromName(exceptionName);
		RuntimeException exceptionObj = createRuntimeExceptionFromClass(exceptionClass, msg.toString());
		if (exceptionObj != null) {
			exceptionObj.setStackTrace(causeTraceElements);
		} else {
			// The fallback exception is a plain RuntimeException, so the original type name is
			// prefixed to keep it visible. Both branches carry the root cause's stack trace.
			msg.insert(0, topLevelCause.getClass().getName() + " ");
			exceptionObj = new RuntimeException(msg.toString());

			exceptionObj.setStackTrace(causeTraceElements);
		}

		return exceptionObj;
	}

	/**
	 * Create a RuntimeException based on a JSONObject
	 *
	 * @param throwable
	 * @param json
	 * @return
	 */
	public static RuntimeException createExceptionForInvokeError(Throwable throwable, JSONObject json) {
		final String calledClass = getInterfaceName(json);
		return createExceptionForInvokeError(throwable, json, calledClass);
	}

	/**
	 * Compares recursively two \a Data Object.
	 *
	 * @param obj1 - First Data object
	 * @param obj2 - Second Data object
	 */
	public static boolean compareTwoDataObjects(Data obj1, Data obj2) {
		if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
			Log.v(TAG, ">> compareTwoDataObjects obj1[" + obj1 + "] obj2[" + obj2 + "]");
		}

		// On NULL check simple reference
		if ((obj1 != null) && (obj2 != null)) {
			if (!isDataClass(obj1.getClass())) {
				if (Log.V) {
					Log.v(TAG, "compareTwoDataObjects fail arg 1 [" + obj1 + "] is not a Data object");
				}
				return false;
			}

			if (!isDataClass(obj2.getClass())) {
				if (Log.V) {
					Log.v(TAG, "compareTwoDataObjects fail arg 2 [" + obj2 + "] is not a Data object");
				}
				return false;
			}

			// Same class is required, so for proxies both objects must share one proxy class.
			if (!obj1.getClass().equals(obj2.getClass())) {
				if (Log.V) {
					Log.v(TAG, "compareTwoDataObjects fail Data objects are not the same class");
				}
				return false;
			}


			final Method[] methods2 = obj2.getClass().getMethods();
			final Method[] methods1 = obj1.getClass().getMethods();

			if (methods1.length!=methods2.length) {
				if (Log.V) {
					Log.v(TAG, "compareTwoDataObjects fail different number of methods [" + methods1.length + "][" + methods2.length + "]");
				}
				return false;
			}

			// compare the values returned by the getters of both objs
			for (Method m : methods1) {
				final String methodName = m.getName();

				// We only compare getters that belong to the Data type and not to Proxy
				if (isMethodGetter(methodName) && !isProxyMethod(methodName)) {
					if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
						Log.v(TAG, "   > methodName[" + methodName + "]");
					}

					final Class<?> retTypeClass = m.getReturnType();
	        		// Attribute getters take a parameter and cannot be invoked without arguments.
	        		// The stored attribute JSON is compared instead.
	        		if (isMethodInfoClassAttributeGetter(obj1.getClass(), methodName)) {

	        			if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
	        				Log.v(TAG, "     isAttributeGetter");
	        			}

	        			// if this is an Attribute getter then compare attributes
	        			if (!compareTwoAttributeGetterMethods(obj1, obj2, m, methodName)) {
	        				return false;
	        			}
	        		} else {
	        			Object ret1 = null;
	        			Object ret2 = null;

	                	try {
	                		// Invoked with no arguments. A getter needing arguments fails with
	                		// NavAppInternalException and leaves null on both sides, so such
	                		// getters compare equal. A getter's own exception arrives wrapped in a
	                		// RuntimeException and leaves null as well.
	                		ret1 = invokeMethod(m, obj1);
	                	} catch (RuntimeException e) {
	                		// its possible that a getter to be called has side
	                		// effects such as throw an exception
	                		// in this case ret1 will remain null
	                	}

	                	try {
	                		ret2 = invokeMethod(m, obj2);
	                	} catch (RuntimeException e) {
	                		// read comment above
	                	}

	        			if (isDataClass(retTypeClass)) {
	        				if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
	        					Log.v(TAG, "     isDataClass[" + retTypeClass + "]");
	        				}

	        				// Nested Data objects are followed without tracking visited ones, so
	        				// the object graph must be acyclic or this recursion never ends.
	        				if (!compareTwoDataObjects((Data)ret1, (Data)ret2)) {
	        					return false;
	        				}
	        			} else if (isJsonClass(retTypeClass)) {
	        				if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
	        					Log.v(TAG, "     isJsonClass[" + retTypeClass + "]");
	        				}

	        				if (!compareTwoJSONObjects((JSONObject)ret1, (JSONObject)ret2)) {
	        					return false;
	        				}
	        			} else {
	        				if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
	        					Log.v(TAG, "     comparing [" + ret1 + "][" + ret2 + "]");
	        				}

	        				if ((ret1 != null) && (ret2 != null)) {
	        					if (!ret1.equals(ret2)) {
	        						if (Log.V) {
	        							Log.v(TAG, "compareTwoDataObjects fail method[" + methodName + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
	        						}
	        						return false;
	        					}
	        				} else {
	        					// both null then ref to the same object
	        					if (ret1 != ret2) {
	        						if (Log.V) {
	        							Log.v(TAG, "compareTwoDataObjects fail method[" + methodName + "] ret1[" + ret1 + "] ret2[" + ret2 + "]");
	        						}
	        						return false;
	        					}
	        				}
	        			}
	        		}
				}
			}

			return true;
		} else if (obj1 != obj2) {
			if (Log.V) {
				Log.v(TAG, "compareTwoDataObjects fail obj1[" + obj1 + "] obj2[" + obj2 + "]");
			}
			return false;
		}

		return true;
	}

	private static boolean isProxyMethod(String methodName) {
		final Method[] methods = Proxy.class.getMethods();
		for (Method m : methods) {
			if (methodName.equals(m.getName())) {
				return true;
			}
		}

		return false;
	}

	private static boolean compareTwoAttributeGetterMethods(Data obj1, Data obj2, Method method, String methodName) {
		if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
			Log.v(TAG, ">> compareTwoAttributeGetterMethods methodName[" + methodName + "]");
		}

		if (!isMethodInfoClassAttributeGetter(obj1.getClass(), methodName)) {
			if (Log.V) {
				Log.v(TAG, "compareTwoAttributeGetterMethods fail arg 1 [" + obj1 + "] is not a AttributeGetter object");
			}
			return false;
		}

		if (!isMethodInfoClassAttributeGetter(obj2.getClass(), methodName)) {
			if (Log.V) {
				Log.v(TAG, "compareTwoAttributeGetterMethods fail arg 2 [" + obj2 + "] is not a AttributeGetter object");
			}
			return false;
		}

		// The getAttribute methods are not invoked; the stored attribute JSON
		// of both objects is compared instead.
		final Class<?>[] params = method.getParameterTypes();
		if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
			Log.v(TAG, "   > params[" + params.length + "]");
		}

		// Only single-parameter attribute getters are compared, keyed in each handler's JSON by
		// the method name. Any other arity counts as equal. Both objects must be proxies, or
		// getInvocationHandler throws.
		if (params.length == 1) {
			final DataObjectInvocationHandler handler1 = (DataObjectInvocationHandler) Proxy.getInvocationHandler(obj1);
			final JSONObject json1 = handler1.getData().optJSONObject(methodName);

			final DataObjectInvocationHandler handler2 = (DataObjectInvocationHandler) Proxy.getInvocationHandler(obj2);
			final JSONObject json2 = handler2.getData().optJSONObject(methodName);

			if (!compareTwoJSONObjects(json1, json2)) {
				return false;
			}
		}

		return true;
	}

	private static boolean compareTwoJSONObjects(JSONObject obj1, JSONObject obj2) {
		if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
			Log.v(TAG, ">> compareTwoJSONObjects obj1[" + obj1 + "] obj2[" + obj2 + "]");
		}

		// On NULL check simple reference
		if ((obj1 != null) && (obj2 != null)) {
			if (!isJsonClass(obj1.getClass())) {
				if (Log.V) {
					Log.v(TAG, "compareTwoJSONObjects fail arg 1 [" + obj1 + "] is not a JSONObject");
				}
				return false;
			}

			if (!isJsonClass(obj2.getClass())) {
				if (Log.V) {
					Log.v(TAG, "compareTwoJSONObjects fail arg 2 [" + obj2 + "] is not a JSONObject");
				}
				return false;
			}

			// Equal key counts, plus every key of obj1 being found in obj2, means both hold the
			// same key set. opt returns null for a key missing from obj2, which fails the
			// comparison below.
			if (obj1.length() != obj2.length()) {
				if (Log.V) {
					Log.v(TAG, "compareTwoJSONObjects fail different number of keys [" + obj1.length() + "][" + obj2.length() + "]");
				}
				return false;
			}

			Iterator<?> keys1 = obj1.keys();
			while (keys1.hasNext()) {
				String key1 = (String)keys1.next();

				if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
					Log.v(TAG, "   > json-key[" + key1 + "]");
				}

				Object val1 = obj1.opt(key1);
				Object val2 = obj2.opt(key1);

				if ((val1 != null) && (val2 != null)) {
					if (isJsonClass(val1.getClass())) {
						if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
							Log.v(TAG, "     isJsonClass[" + val1.getClass() + "]");
						}

						if (!compareTwoJSONObjects((JSONObject)val1, (JSONObject)val2)) {
							return false;
						}
					} else {
						if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
							Log.v(TAG, "     comparing [" + val1 + "][" + val2 + "]");
						}

						// Values compare with equals, so numbers of different boxed types, such as
						// Integer 1 and Long 1, are unequal.
						if (!val1.equals(val2)) {
							if (Log.V) {
								Log.v(TAG, "compareTwoJSONObjects fail method[" + key1 + "] ret1[" + val1 + "] ret2[" + val2 + "]");
							}
							return false;
						}
					}
				} else {
					if (DEBUG_DATA_OBJECT_COMPARISON && Log.V) {
						Log.v(TAG, "     comparing [" + val1 + "][" + val2 + "]");
					}

					if (val1 != val2) {
						if (Log.V) {
							Log.v(TAG, "compareTwoJSONObjects fail method[" + key1 + "] ret1[" + val1 + "] ret2[" + val2 + "]");
						}
						return false;
					}
				}
			}

			return true;
		} else if (obj1 != obj2) {
			if (Log.V) {
				Log.v(TAG, "compareTwoJSONObjects fail obj1[" + obj1 + "] obj2[" + obj2 + "]");
			}
			return false;
		}

		if (Log.V) {
			Log.v(TAG, "compareTwoJSONObjects both are null");
		}
		return true;
	}

	/**
	 * paramObj must be a proxy whose handler is a DataObjectInvocationHandler. Fields are removed
	 * from the JSON returned by handler.getData(). Methods are matched by name only, not by
	 * signature.
	 */
	public static void filterOutNewAPIs(Class<?> dataTypeClass, Object paramObj) {
		if (paramObj != null) {
			final DataObjectInvocationHandler handler = (DataObjectInvocationHandler) Proxy.getInvocationHandler(paramObj);
			final JSONObject paramData = handler.getData();
			final String dataTypeClassName = dataTypeClass.getName();

			Class<?> compatibilityClass;
			try {
				compatibilityClass = getCompatibilityClass(dataTypeClassName);
			} catch (NavAppInternalException e) {
				// No compatibility class, so nothing can be filtered.
				if (Log.I) {
					Log.i(TAG, "filterOutNewAPIs can't find [" + dataTypeClassName + "]");
				}
				return;
			}
			final Method[] compatibilityMethods = compatibilityClass.getMethods();

			final Method[] methods = dataTypeClass.getMethods();
			for (Method m : methods) {
				final String methodName = m.getName();
				// Fields whose methods are missing from the compatibility class are removed
				if (!checkIfMethodExist(compatibilityMethods, methodName)) {
					try {
						if (Log.I) {
							Log.i(TAG, "filterOutNewAPIs is removing [" + methodName + "] from [" + dataTypeClassName + "]");
						}
						// In org.json, putting null removes the key.
						paramData.put(methodName, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// See if its a data class. ie something that might need filtering.

					final Class<?> returnTypeClass = m.getReturnType();
					if (isDataClass(returnTypeClass)) {
						// Only methods kept by the compatibility class are descended into, and
						// each nested object is fetched by a no-argument call.
						Object nestedObj = invokeMethod(m, paramObj);
						if (nestedObj != null) {
							filterOutNewAPIs(returnTypeClass, nestedObj);
						}
					}
				}
			}
		}
	}

	private static boolean checkIfMethodExist(Method[] methods, String methodName) {
		for (Method m : methods) {
			if (methodName.equals(m.getName())) {
				return true;
			}
		}
		return false;
	}

	private static Class<?> getCompatibilityClass(String dataTypeClassName) {
		// Example: "com.x.Route" becomes "com.obsatro.navapp.compatibility.apilevel1.Route". A name
		// without a dot is used whole, since lastIndexOf returns -1 and substring starts at 0.
		String compatibilityClassName = "com.obsatro.navapp.compatibility.apilevel1."+ dataTypeClassName.substring(dataTypeClassName.lastIndexOf('.')+1);
		return getClassFromName(compatibilityClassName);
	}
}
