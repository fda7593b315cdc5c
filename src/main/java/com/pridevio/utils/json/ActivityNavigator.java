package com.pridevio.utils.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps JSON text onto model objects (a(json, Class)), like a JSON library's fromJson. Each JSON
 * key is matched to a one-argument setter setKey or else to a field named key (any visibility,
 * inherited too); the match ignores case and underscores, and keys with no match are skipped.
 * Values are converted to the property's type: strings, numbers, booleans, enums, nested
 * objects, lists, sets, arrays and maps, element types taken from the generic declarations
 * (type variables of generic superclasses included). A JSON null leaves the property as it is.
 */
public class ActivityNavigator {

	/** Properties by normalized key, per model class. */
	private static final Map<Class<?>, Map<String, Property>> PROPERTIES = new ConcurrentHashMap<Class<?>, Map<String, Property>>();

	/**
	 * The object of class cls read from json; null for empty text.
	 *
	 * @throws IllegalArgumentException when the text is not JSON or does not fit the class
	 */
	public static <T> T a(String json, Class<T> cls) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			Object value = new JSONTokener(json).nextValue();
			return cls.cast(convert(value, cls));
		} catch (JSONException e) {
			throw new IllegalArgumentException("bad JSON for " + cls.getName() + ": " + e.getMessage(), e);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot fill " + cls.getName() + ": " + e, e);
		}
	}

	private static Object convert(Object value, Type type) throws JSONException, ReflectiveOperationException {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		Class<?> raw = rawClass(type);
		if (raw == Object.class) {
			return plain(value);
		}
		if (raw == String.class || raw == CharSequence.class) {
			return String.valueOf(value);
		}
		if (raw == int.class || raw == Integer.class) {
			return toNumber(value).intValue();
		}
		if (raw == long.class || raw == Long.class) {
			return toNumber(value).longValue();
		}
		if (raw == double.class || raw == Double.class) {
			return toNumber(value).doubleValue();
		}
		if (raw == float.class || raw == Float.class) {
			return toNumber(value).floatValue();
		}
		if (raw == short.class || raw == Short.class) {
			return toNumber(value).shortValue();
		}
		if (raw == byte.class || raw == Byte.class) {
			return toNumber(value).byteValue();
		}
		if (raw == boolean.class || raw == Boolean.class) {
			return toBoolean(value);
		}
		if (raw == char.class || raw == Character.class) {
			String text = String.valueOf(value);
			return text.length() == 0 ? null : text.charAt(0);
		}
		if (raw == JSONObject.class || raw == JSONArray.class) {
			return raw.isInstance(value) ? value : new JSONTokener(String.valueOf(value)).nextValue();
		}
		if (raw.isEnum()) {
			return toEnum(raw, String.valueOf(value));
		}
		if (raw.isArray()) {
			Type component = type instanceof GenericArrayType
					? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
			JSONArray array = toArray(value);
			Object result = Array.newInstance(rawClass(component), array.length());
			for (int i = 0; i < array.length(); i++) {
				Object item = convert(array.opt(i), component);
				if (item != null) {
					Array.set(result, i, item);
				}
			}
			return result;
		}
		if (Collection.class.isAssignableFrom(raw)) {
			Type element = typeArgument(type, 0);
			JSONArray array = toArray(value);
			Collection<Object> result = newCollection(raw);
			for (int i = 0; i < array.length(); i++) {
				result.add(convert(array.opt(i), element));
			}
			return result;
		}
		if (Map.class.isAssignableFrom(raw)) {
			Type valueType = typeArgument(type, 1);
			JSONObject object = toObject(value);
			Map<String, Object> result = raw.isInterface() ? new LinkedHashMap<String, Object>() : newInstance(raw);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				result.put(key, convert(object.opt(key), valueType));
			}
			return result;
		}
		return fill(newInstance(raw), toObject(value), type);
	}

	/** Sets the object's properties from the JSON object; type may carry its type arguments. */
	private static Object fill(Object target, JSONObject json, Type type) throws JSONException, ReflectiveOperationException {
		Map<TypeVariable<?>, Type> bindings = new HashMap<TypeVariable<?>, Type>();
		bind(type, bindings);
		Map<String, Property> properties = properties(target.getClass());
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Property property = properties.get(normalize(key));
			if (property == null) {
				continue;
			}
			Type propertyType = resolve(property.type, bindings);
			Object value = convert(json.opt(key), propertyType);
			if (value == null) {
				continue;
			}
			property.set(target, value);
		}
		return target;
	}

	/** Records the type arguments of type and of all its generic superclasses. */
	private static void bind(Type type, Map<TypeVariable<?>, Type> bindings) {
		while (type != null && type != Object.class) {
			Class<?> raw = rawClass(type);
			if (type instanceof ParameterizedType) {
				Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
				TypeVariable<?>[] variables = raw.getTypeParameters();
				for (int i = 0; i < variables.length && i < arguments.length; i++) {
					bindings.put(variables[i], resolve(arguments[i], bindings));
				}
			}
			type = raw.getGenericSuperclass();
		}
	}

	/** The type with the bound type variables replaced (List<T> → List<Foo>). */
	private static Type resolve(Type type, final Map<TypeVariable<?>, Type> bindings) {
		if (type instanceof TypeVariable) {
			Type bound = bindings.get(type);
			return bound != null ? bound : Object.class;
		}
		if (type instanceof ParameterizedType) {
			final ParameterizedType parameterized = (ParameterizedType) type;
			Type[] arguments = parameterized.getActualTypeArguments();
			final Type[] resolved = new Type[arguments.length];
			boolean changed = false;
			for (int i = 0; i < arguments.length; i++) {
				resolved[i] = resolve(arguments[i], bindings);
				changed |= resolved[i] != arguments[i];
			}
			if (!changed) {
				return type;
			}
			return new ParameterizedType() {
				@Override
				public Type[] getActualTypeArguments() {
					return resolved.clone();
				}

				@Override
				public Type getRawType() {
					return parameterized.getRawType();
				}

				@Override
				public Type getOwnerType() {
					return parameterized.getOwnerType();
				}
			};
		}
		if (type instanceof GenericArrayType) {
			Type component = resolve(((GenericArrayType) type).getGenericComponentType(), bindings);
			return Array.newInstance(rawClass(component), 0).getClass();
		}
		if (type instanceof WildcardType) {
			Type[] upper = ((WildcardType) type).getUpperBounds();
			return upper.length > 0 ? resolve(upper[0], bindings) : Object.class;
		}
		return type;
	}

	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof GenericArrayType) {
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		if (type instanceof WildcardType) {
			Type[] upper = ((WildcardType) type).getUpperBounds();
			return upper.length > 0 ? rawClass(upper[0]) : Object.class;
		}
		return Object.class;
	}

	private static Type typeArgument(Type type, int index) {
		if (type instanceof ParameterizedType) {
			Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
			if (index < arguments.length) {
				return arguments[index];
			}
		}
		return Object.class;
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> newCollection(Class<?> raw) throws ReflectiveOperationException {
		if (!raw.isInterface() && !Modifier.isAbstract(raw.getModifiers())) {
			return (Collection<Object>) newInstance(raw);
		}
		if (Set.class.isAssignableFrom(raw)) {
			return new LinkedHashSet<Object>();
		}
		return new ArrayList<Object>();
	}

	@SuppressWarnings("unchecked")
	private static <T> T newInstance(Class<?> cls) throws ReflectiveOperationException {
		Constructor<?> constructor = cls.getDeclaredConstructor();
		constructor.setAccessible(true);
		return (T) constructor.newInstance();
	}

	/** JSON objects and arrays as maps and lists, other values as they are. */
	private static Object plain(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<String, Object> map = new LinkedHashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object item = object.get(key);
				map.put(key, item == JSONObject.NULL ? null : plain(item));
			}
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				list.add(item == JSONObject.NULL ? null : plain(item));
			}
			return list;
		}
		return value;
	}

	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		String text = String.valueOf(value).trim();
		if (text.length() == 0) {
			return 0;
		}
		if (text.indexOf('.') < 0 && text.indexOf('e') < 0 && text.indexOf('E') < 0) {
			return Long.parseLong(text);
		}
		return Double.parseDouble(text);
	}

	private static Boolean toBoolean(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		String text = String.valueOf(value).trim();
		return "true".equalsIgnoreCase(text) || "1".equals(text);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static Object toEnum(Class<?> raw, String name) {
		for (Object constant : raw.getEnumConstants()) {
			if (((Enum) constant).name().equalsIgnoreCase(name)) {
				return constant;
			}
		}
		return null;
	}

	private static JSONArray toArray(Object value) throws JSONException {
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			return new JSONArray((String) value);
		}
		JSONArray single = new JSONArray();
		single.put(value);
		return single;
	}

	private static JSONObject toObject(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		return new JSONObject(String.valueOf(value));
	}

	private static String normalize(String name) {
		return name.replace("_", "").toLowerCase(Locale.ROOT);
	}

	/** The settable properties of a class: setters first, then fields. */
	private static Map<String, Property> properties(Class<?> cls) {
		Map<String, Property> properties = PROPERTIES.get(cls);
		if (properties != null) {
			return properties;
		}
		properties = new HashMap<String, Property>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()) {
					continue;
				}
				String key = normalize(field.getName());
				if (!properties.containsKey(key)) {
					field.setAccessible(true);
					properties.put(key, new Property(field, null, field.getGenericType()));
				}
			}
		}
		for (Method method : cls.getMethods()) {
			String name = method.getName();
			if (name.length() > 3 && name.startsWith("set") && method.getParameterTypes().length == 1
					&& !Modifier.isStatic(method.getModifiers())) {
				properties.put(normalize(name.substring(3)),
						new Property(null, method, method.getGenericParameterTypes()[0]));
			}
		}
		PROPERTIES.put(cls, properties);
		return properties;
	}

	/** A field or a setter, with its declared type. */
	private static class Property {
		final Field field;
		final Method setter;
		final Type type;

		Property(Field field, Method setter, Type type) {
			this.field = field;
			this.setter = setter;
			this.type = type;
		}

		void set(Object target, Object value) throws ReflectiveOperationException {
			if (setter != null) {
				setter.invoke(target, value);
			} else {
				field.set(target, value);
			}
		}
	}
}
