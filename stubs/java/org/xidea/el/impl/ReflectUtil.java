/* Replacement for the xidea Lite JSON/reflection library (not served), over the served Gson. */
package org.xidea.el.impl;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

public class ReflectUtil {

    /**
     * The index-th type argument that type gives to its generic supertype generic, e.g. String for
     * a class implementing Callback&lt;String&gt;.
     */
    public static Type getParameterizedType(Type type, Class<?> generic, int index) {
        return $Gson$Types.resolve(type, $Gson$Types.getRawType(type), generic.getTypeParameters()[index]);
    }
}
