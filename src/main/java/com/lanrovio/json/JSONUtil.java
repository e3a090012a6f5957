/*
 * Maps between JSON and objects by reflection. load creates the object through its no-argument
 * constructor, walks its class and superclasses, and fills each mapped field through convert,
 * which recurses into load for nested objects and into itself for list elements. dump goes through
 * toJSON, which recurses over maps, collections, arrays and fields. mapped and jsonName pick the
 * fields and names in both directions.
 */
package com.lanrovio.json;

import com.lanrovio.exception.TypeException;
import com.lanrovio.json.annotation.Ignore;
import com.lanrovio.json.annotation.JSON;
import com.lanrovio.json.annotation.JSONCollection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * JSON 与 Java 对象之间的转换。
 * <p>
 * 字段按名称对应（@JSON(name) 指定 JSON 中的名称），@Ignore 的字段、static 和 transient 字段不转换；
 * 父类的字段也转换，私有字段同样。JSON 中没有或为 null 的字段保持原值。值按字段类型转换：
 * String 收下任何值的文本（数字也是）；数字字段收下数字或数字文本（空文本保持原值）；
 * List 字段的元素类型由 @JSONCollection(type) 给出；其他类型的字段按嵌套对象转换。
 * 转换失败抛出 IllegalArgumentException（原因为 TypeException）。
 */
public class JSONUtil {

	/**
	 * JSONObject → clazz 的对象；json 为 null 时返回 null。clazz 要有无参构造方法。
	 */
	public static <T> T load(Class<T> clazz, JSONObject json) {
		if (json == null) {
			return null;
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			constructor.setAccessible(true);
			T bean = constructor.newInstance();
			// Subclass fields are handled first, then each superclass, stopping before Object.
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (!mapped(field)) {
						continue;
					}
					String name = jsonName(field);
					// isNull is true both for a missing name and for JSON null, so either case
					// leaves the field's initial value.
					if (json.isNull(name)) {
						continue;
					}
					Object value = convert(field.getType(), elementType(field), json.get(name));
					// A null result, such as from blank text in a numeric field, also keeps the
					// initial value.
					if (value != null) {
						field.setAccessible(true);
						field.set(bean, value);
					}
				}
			}
			return bean;
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw typeError(clazz.getName() + ": " + e);
		}
	}

	/**
	 * JSONArray → clazz 的对象列表；array 为 null 时返回空列表。
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> loadList(Class<T> clazz, JSONArray array) {
		List<T> list = new ArrayList<T>();
		if (array == null) {
			return list;
		}
		for (int i = 0; i < array.length(); i++) {
			// Each element goes through convert, so a JSONObject becomes a clazz object and a JSON
			// null element becomes a null entry.
			list.add((T) convert(clazz, null, array.opt(i)));
		}
		return list;
	}

	/**
	 * 对象 → JSON 文本：Map 为对象，Collection 和数组为数组，String、数字和 Boolean 原样，
	 * 其他对象按字段（与 load 同样的规则）。
	 */
	public static String dump(Object object) {
		return String.valueOf(toJSON(object));
	}

	private static Object toJSON(Object object) {
		try {
			if (object == null) {
				// Java null becomes JSON null, so null map values and null fields still appear
				// under their names.
				return JSONObject.NULL;
			}
			if (object instanceof String || object instanceof Number || object instanceof Boolean
					|| object instanceof JSONObject || object instanceof JSONArray) {
				return object;
			}
			if (object instanceof Map) {
				JSONObject json = new JSONObject();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
					json.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
				}
				return json;
			}
			if (object instanceof Collection) {
				JSONArray array = new JSONArray();
				for (Object item : (Collection<?>) object) {
					array.put(toJSON(item));
				}
				return array;
			}
			// Arrays, including primitive ones such as int[], are read element by element through
			// reflection.
			if (object.getClass().isArray()) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < java.lang.reflect.Array.getLength(object); i++) {
					array.put(toJSON(java.lang.reflect.Array.get(object, i)));
				}
				return array;
			}
			if (object instanceof Character || object instanceof Enum) {
				return object.toString();
			}
			JSONObject json = new JSONObject();
			// Uses the same field walk and names as load, so @JSON and @Ignore apply in both
			// directions.
			for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (mapped(field)) {
						field.setAccessible(true);
						json.put(jsonName(field), toJSON(field.get(object)));
					}
				}
			}
			return json;
		} catch (JSONException e) {
			throw typeError(e.toString());
		} catch (IllegalAccessException e) {
			throw typeError(e.toString());
		}
	}

	private static boolean mapped(Field field) {
		int modifiers = field.getModifiers();
		return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
				&& field.getAnnotation(Ignore.class) == null;
	}

	private static String jsonName(Field field) {
		JSON json = field.getAnnotation(JSON.class);
		return json != null ? json.name() : field.getName();
	}

	private static Class<?> elementType(Field field) {
		JSONCollection collection = field.getAnnotation(JSONCollection.class);
		return collection != null ? collection.type() : null;
	}

	/**
	 * One JSON value → type; null means leave the field as it is.
	 */
	private static Object convert(Class<?> type, Class<?> elementType, Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		// A value already of the field type is kept as is, so Object, JSONObject or JSONArray
		// fields receive the raw JSON value. Primitive types never match here and go on to
		// convertSimple.
		if (type.isInstance(value)) {
			return value;
		}
		if (type == String.class) {
			return value.toString();
		}
		if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			return convertSimple(type, value);
		}
		if (value instanceof JSONArray && (List.class.isAssignableFrom(type) || type == Collection.class)) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Without @JSONCollection the list holds the raw values from the array; otherwise
				// each element is converted.
				list.add(elementType == null ? array.opt(i) : convert(elementType, null, array.opt(i)));
			}
			return list;
		}
		// Any other field type takes a JSON object as a nested bean through load, which needs that
		// type's no-argument constructor.
		if (value instanceof JSONObject) {
			return load(type, (JSONObject) value);
		}
		throw typeError("cannot put " + value + " into " + type.getName());
	}

	private static Object convertSimple(Class<?> type, Object value) {
		if (type == boolean.class || type == Boolean.class) {
			// Any text other than "true", in any case, gives false, so "1" or the number 1 sets
			// false.
			return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
		}
		Number number;
		if (value instanceof Number) {
			number = (Number) value;
		} else {
			String text = value.toString().trim();
			if (text.length() == 0) {
				return null;
			}
			try {
				// BigDecimal accepts text such as "12.50" or "1e3". The narrowing below drops the
				// fraction, so "12.7" into an int gives 12, and out-of-range text keeps only the
				// low-order bits.
				number = new BigDecimal(text);
			} catch (NumberFormatException e) {
				throw typeError("cannot put " + value + " into " + type.getName());
			}
		}
		if (type == int.class || type == Integer.class) {
			return number.intValue();
		}
		if (type == long.class || type == Long.class) {
			return number.longValue();
		}
		if (type == double.class || type == Double.class) {
			return number.doubleValue();
		}
		if (type == float.class || type == Float.class) {
			return number.floatValue();
		}
		if (type == short.class || type == Short.class) {
			return number.shortValue();
		}
		if (type == byte.class || type == Byte.class) {
			return number.byteValue();
		}
		throw typeError("cannot put " + value + " into " + type.getName());
	}

	/**
	 * Every conversion error is an IllegalArgumentException whose cause is a TypeException
	 * carrying the message.
	 */
	private static IllegalArgumentException typeError(String msg) {
		return new IllegalArgumentException(new TypeException(msg));
	}

}
