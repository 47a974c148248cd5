/*
 * Turns an object graph into JSON by reflection. objectToJson walks the declared fields of the
 * object's class and every superclass, keeps only fields marked with JsonName, and stores each
 * non-null value under the key from jsonKeyOf. Numbers, strings, booleans and enums go in
 * unchanged. Maps, iterables and other objects are converted recursively through mapToJsonObject,
 * toJsonArray and objectToJson. toJson renders the finished JSONObject as text.
 */
package com.garleno.sdk.commons.json;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialize Java beans to JSON
 * In order to be serialized, fields need to be annotated with {@link JsonName}
 * This class iterates and serialized annotated fields of super classes as well as
 * current class fields
 * Fields not annotated with {@link JsonName} will be skipped
 */
public class JsonSerializer {

    public static String toJson(Object object) throws JSONException {
        return objectToJson(object).toString();
    }

    private static String jsonKeyOf(Field field) {
        // The annotation is never null here, because the only caller checks isAnnotationPresent
        // first. For example, @JsonName(name = "id") on userId gives "id", and a bare @JsonName on
        // count gives "count".
        final String name = field.getAnnotation(JsonName.class).name();
        if (!name.isEmpty()) {
            return name;
        }
        return field.getName();
    }

    private static JSONArray toJsonArray(Iterable<?> iterable) throws JSONException {
        final JSONArray jsonArray = new JSONArray();
        for (Object e : iterable) {
            // Null elements become JSONObject.NULL so that later elements keep their indices,
            // unlike null fields, which are left out.
            if (e == null) {
                jsonArray.put(JSONObject.NULL);
                continue;
            }
            final Class<?> objectClass = e.getClass();
            // Maps are tested before Iterable, so nested maps and lists inside a list are
            // converted recursively.
            if (Map.class.isAssignableFrom(objectClass)) {
                e = mapToJsonObject((Map<?, ?>) e);
            } else if (Iterable.class.isAssignableFrom(objectClass)) {
                e = toJsonArray((Iterable<?>) e);
            } else if (!isPlainValue(objectClass)) {
                e = objectToJson(e);
            }
            jsonArray.put(e);
        }
        return jsonArray;
    }

    private static JSONObject mapToJsonObject(Map<?, ?> map) throws JSONException {
        final JSONObject json = new JSONObject();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            final Object value = entry.getValue();
            if (value != null) {
                // Keys and values are both stored as toString text and null values are dropped, so
                // {1: 2.5} becomes {"1":"2.5"} and nested maps are not expanded.
                json.put(entry.getKey().toString(), value.toString());
            }
        }
        return json;
    }

    private static boolean isPlainValue(Class<?> objectClass) {
        return Number.class.isAssignableFrom(objectClass)
               || String.class.isAssignableFrom(objectClass)
               || Boolean.class.isAssignableFrom(objectClass)
               || Enum.class.isAssignableFrom(objectClass);
    }

    private static List<Field> getAllFields(Class<?> objectClass) {
        final ArrayList<Field> fields = new ArrayList<Field>();
        Class<?> c = objectClass;
        // Subclass fields come first and the loop stops after Object. If two levels map to the
        // same key, the superclass field is put later and its value wins.
        while (c != null) {
            fields.addAll(Arrays.<Field>asList(c.getDeclaredFields()));
            c = c.getSuperclass();
        }
        return fields;
    }

    private static JSONObject objectToJson(Object object) throws JSONException {
        try {
            final JSONObject json = new JSONObject();
            for (Field field : getAllFields(object.getClass())) {
                // Access is enabled on every field before the annotation check, so private fields
                // can be read.
                field.setAccessible(true);
                if (field.isAnnotationPresent(JsonName.class)) {
                    final String jsonKey = jsonKeyOf(field);
                    Object value = field.get(object);
                    // A null field adds no key at all.
                    if (value != null) {
                        final Class<?> valueClass = value.getClass();
                        if (!isPlainValue(valueClass)) {
                            if (Map.class.isAssignableFrom(valueClass)) {
                                value = mapToJsonObject(((Map<?, ?>) value));
                            } else if (Iterable.class.isAssignableFrom(valueClass)) {
                                value = toJsonArray(((Iterable<?>) value));
                            } else {
                                // Any other object is serialized by the same annotated-field rule,
                                // one level deeper.
                                value = objectToJson(value);
                            }
                        }
                        json.put(jsonKey, value);
                    }
                }
            }
            return json;
        } catch (IllegalAccessException e) {
            // The access failure is rethrown as JSONException, keeping only its message.
            throw new JSONException(e.getMessage());
        }
    }
}
