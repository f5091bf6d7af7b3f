/*
 * Maps between JSON and plain objects by reflection, using only fields marked with Params.Key,
 * whose value names the JSON key. Reading walks the target class and its superclasses, creates an
 * instance through ReflectUtil and recurses into nested objects and arrays. Writing does the
 * reverse, turning lists into arrays and other non-simple values into objects. Boxed primitives
 * and String count as simple and pass through unchanged. Parse and put errors are logged, not
 * thrown.
 */
package cn.tornevia.sdk.shell.util;

import android.text.TextUtils;
import android.util.Log;

import cn.tornevia.sdk.shell.param.Params;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
    private static final String TAG = JsonMapper.class.getSimpleName();

    public static <T> T fromJson(String jsonStr, Class<T> clazz) {
        // Empty or invalid text becomes an empty JSONObject, so the result is a fresh instance
        // with nothing mapped rather than null.
        JSONObject jsonObject = parseJsonObject(jsonStr);
        return fromJsonObject(jsonObject, clazz);
    }

    public static <T> T fromJsonObject(JSONObject jsonObj, Class<T> clazz) {
        List<Field> fields = declaredFields(clazz);
        // Needs a no-argument constructor. If creation fails, clazzObj is null, each setFieldValue
        // call fails and logs, and null is returned.
        T clazzObj = ReflectUtil.newInstance(clazz, null, null);

        for (Field field : fields) {
            if (field.isAnnotationPresent(Params.Key.class)) {
                Params.Key annoKey = field.getAnnotation(Params.Key.class);
                String key = annoKey.value();

                // A missing key gives null. Setting null, or a value that does not fit, such as a
                // Long into an int field, fails inside setFieldValue and leaves the field's
                // default.
                Object value = jsonObj.opt(key);

                if (value instanceof JSONArray) {
                    // The element class comes from the field's generic type, so for a List<Foo>
                    // field each JSONObject element is mapped to a Foo.
                    value = fromJsonArray((JSONArray) value, ReflectUtil.getListElementType(field));
                } else if (value instanceof JSONObject) {
                    // A String field receives the nested object's raw JSON text instead of a
                    // mapped object.
                    if(String.class.equals(field.getType())){
                        value = value.toString();
                    }else{
                        value = fromJsonObject((JSONObject) value, field.getType());
                    }
                }

                ReflectUtil.setFieldValue(clazzObj, field, value);
            }
        }

        return clazzObj;
    }

    public static <T> List<T> fromJsonArray(JSONArray jsonArr, Class<T> clazz) {
        List<T> list;

        if (jsonArr != null) {
            int size = jsonArr.length();
            list = new ArrayList<T>(size);

            for (int i = 0; i < size; i++) {
                Object o = jsonArr.opt(i);

                // Simple element types are added exactly as JSON returned them; nested arrays are
                // mapped with the same element class, giving lists of lists.
                if (!isSimpleType(clazz)) {
                    if (o instanceof JSONObject) {
                        o = fromJsonObject((JSONObject) o, clazz);
                    } else if (o instanceof JSONArray) {
                        o = fromJsonArray((JSONArray) o, clazz);
                    }
                }

                // Unchecked cast: an element whose JSON type does not match clazz is still added
                // and fails only when the caller reads it as T.
                list.add((T) o);
            }
        } else {
            // A null array yields an empty list, never null.
            list = new ArrayList<T>(0);
        }

        return list;
    }

    public static JSONArray toJsonArray(List object) {
        Iterator iterator = object.iterator();

        JSONArray jsonArray = new JSONArray();
        while (iterator.hasNext()) {
            Object bean = iterator.next();

            // Boxed primitives and Strings are added directly; every other element is converted
            // field by field.
            if (!isSimpleType(bean.getClass())) {
                bean = toJsonObject(bean);
            }

            jsonArray.put(bean);
        }

        return jsonArray;
    }

    public static JSONObject toJsonObject(Object bean) {
        JSONObject jsonObject = new JSONObject();

        // A null bean yields an empty JSON object.
        if (bean != null) {
            // Fields come subclass first, so when a superclass field uses the same key, its value
            // is put later and wins.
            List<Field> fields = declaredFields(bean.getClass());

            for (Field field :fields) {
                if (field.isAnnotationPresent(Params.Key.class)) {
                    Params.Key annoKey = field.getAnnotation(Params.Key.class);
                    String key = annoKey.value();
                    Object value = ReflectUtil.getFieldValue(bean, field);
                    if (value != null) {
                        if (value instanceof List) {
                            value = toJsonArray((List) value);
                        } else if (!isSimpleType(value.getClass())) {
                            value = toJsonObject(value);
                        }
                    }

                    // org.json removes the key when the value is null, so null fields are left out
                    // of the output.
                    putSafely(jsonObject, key, value);
                }
            }
        }

        return jsonObject;
    }

    public static JSONObject parseJsonObject(String jsonStr) {
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                return new JSONObject(jsonStr);
            } catch (JSONException e) {
                Log.w(TAG, "buildJson", e);
            }
        }

        return new JSONObject();
    }

    // 本类及父类声明的字段
    private static List<Field> declaredFields(Class<?> clazz) {
        // Collects private and inherited fields up to, but not including, Object; callers then
        // skip the fields without Params.Key.
        List<Field> fields = new ArrayList<Field>();

        Class<?> spClass = clazz;

        while(spClass != null && spClass != Object.class) {
            fields.addAll(Arrays.asList(spClass.getDeclaredFields()));
            spClass = spClass.getSuperclass();
        }

        return fields;
    }

    private static void putSafely(JSONObject jsonObj, String key, Object value) {
        try {
            jsonObj.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "put", e);
        }
    }

    private static boolean isSimpleType(Class<?> clazz) {
        // A boxed type counts as simple when toPrimitiveType turns it into a primitive class;
        // primitive class objects themselves also count.
        return ReflectUtil.toPrimitiveType(clazz).isPrimitive()
                || String.class.equals(clazz);
    }
}
