/*
 * Reflection helpers used by JsonMapper: finding the element class of a List field, creating
 * objects through any declared constructor, reading and writing fields whatever their access, and
 * mapping wrapper classes to primitive ones. Failures are logged and turned into null or false
 * instead of being thrown.
 */
package cn.tornevia.sdk.shell.util;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.List;

public class ReflectUtil {
    private static final String TAG = ReflectUtil.class.getSimpleName();

    /** 获取List字段的泛型元素类型 */
    public static Class<?> getListElementType(Field f) {
        // Non-List fields give null, and so does a raw List, whose generic type is not
        // parameterized.
        if (! List.class.isAssignableFrom(f.getType())) {
            return null;
        }
        Type fc = f.getGenericType();

        if (fc instanceof ParameterizedType) { // 如果是List类型，得到其Generic的类型
            ParameterizedType pt = (ParameterizedType) fc;
            // Examples: List<String> gives String, List<? extends Foo> gives Foo, List<List<Foo>>
            // gives List, and a type variable such as List<T> gives Object.
            Type arg = pt.getActualTypeArguments()[0];
            if (arg instanceof WildcardType) { // List<? extends X>，取其上界
                arg = ((WildcardType) arg).getUpperBounds()[0];
            }
            if (arg instanceof ParameterizedType) { // List<List<X>>，取其原始类型
                arg = ((ParameterizedType) arg).getRawType();
            }
            return arg instanceof Class ? (Class<?>) arg : Object.class; // 得到泛型里的class类型对象。
        }

        return null;
    }

    /**
     * 创建实例
     */
    public static <T> T newInstance(Class<T> clazz, Class<?>[] paramTypes,
                                    Object[] params) {

        T object = null;

        if (clazz != null) {
            try {
                // A null paramTypes selects the no-argument constructor; private constructors also
                // work because access is forced below.
                Constructor<T> constructor = clazz
                        .getDeclaredConstructor(paramTypes);

                constructor.setAccessible(true);

                object = constructor.newInstance(params);
            } catch (Throwable t) {
                // Any failure, including an exception thrown by the constructor itself, is logged
                // and null is returned.
                Log.w(TAG, "construct", t);
            }
        }

        return object;
    }

    /**
     * Returns false instead of throwing when the field cannot be set, the target is null for an
     * instance field, or val does not fit the field type.
     */
    public static boolean setFieldValue(Object target, Field field, Object val) {
        boolean ret = false;

        try {
            field.setAccessible(true);

            field.set(target, val);

            ret = true;
        } catch (Throwable t) {
            Log.w(TAG, "setField", t);
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFieldValue(Object target, Field field) {
        if (field != null) {
            try {
                field.setAccessible(true);
                // Unchecked cast: a wrong T shows up as a ClassCastException at the caller, not
                // here.
                return (T) field.get(target);
            } catch (Throwable t) {
                Log.w(TAG, "getFieldValue", t);
            }
        }
        return null;
    }

    /**
     * 转换为原生类型
     */
    public static Class<?> toPrimitiveType(Class<?> type) {
        // Only the eight wrapper classes change; for example, Integer.class becomes int.class. Any
        // other type, including String and the primitives, is returned as it is.
        if (type.equals(Boolean.class)) {
            type = Boolean.TYPE;
        } else if (type.equals(Integer.class)) {
            type = Integer.TYPE;
        } else if (type.equals(Float.class)) {
            type = Float.TYPE;
        } else if (type.equals(Double.class)) {
            type = Double.TYPE;
        } else if (type.equals(Short.class)) {
            type = Short.TYPE;
        } else if (type.equals(Long.class)) {
            type = Long.TYPE;
        } else if (type.equals(Byte.class)) {
            type = Byte.TYPE;
        } else if (type.equals(Character.class)) {
            type = Character.TYPE;
        }

        return type;
    }
}
