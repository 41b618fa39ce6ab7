/*
 * Turns a View's public bean-style methods into string-valued attributes found by reflection.
 * onRegisterAttrs asks the companion for the view class's list of MethodAttribute descriptions,
 * which scanViewAttributes builds once from matching set/get/is methods and then keeps in a static
 * per-class cache. Each description then builds an Attribute bound to one view. That Attribute's
 * set turns the incoming string into the setter's parameter type through convertValue and calls
 * the setter. The cache is shared by every instance, and names that the superclass already
 * registered are left alone.
 */
package com.pridavo.lormerex.core.ui.attribute;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.pridavo.lormerex.core.ui.inflater.ResourceParser;
import com.pridavo.lormerex.core.ui.inflater.util.Colors;
import com.pridavo.lormerex.core.ui.inflater.util.Dimensions;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class ReflectionViewAttributes extends ViewAttributes {

    /**
     * Single holder for the scanning helpers and the cache lookup; the instance methods reach the
     * scanning code only through it.
     */
    public static final Companion INSTANCE = new Companion(null);

    /**
     * Unchecked wrapper for a failed string conversion; its message names the attribute and the
     * offending value, and the parser error is kept as the cause.
     */
    public static final class ConvertException extends RuntimeException {
        public ConvertException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }
    /**
     * Keyed by the exact runtime class, so a subclass gets its own scan even if its parent is
     * cached. Entries are filled lazily in geViewAttributes and never removed here.
     */
    private static final HashMap<Class<?>, List<MethodAttribute>> viewAttributesCache = new HashMap<>();

    /**
     * Marker type for attributes produced by reflection.
     */
    public interface ReflectionAttribute extends ViewAttributes.Attribute {
    }


    public ReflectionViewAttributes(ResourceParser resourceParser, View view) {
        super(resourceParser, view);
    }

    /**
     * A name ending in "Color", or equal to "color", makes the value a color candidate. For
     * example, "textColor" with "#FF0000" goes to Colors.parse, while "textColor" with "12" skips
     * it because its first character is a digit. If Colors.parse throws, the value falls through
     * to the int path.
     */
    private final Object convertIntValue(String attrName, String value) {
        boolean isColorAttr;
        if (attrName.endsWith("Color")) {
            isColorAttr = true;
        } else {
            isColorAttr = Intrinsics.areEqual(attrName, "color");
        }
        // The '#' or leading-letter test keeps plain numbers such as "255" or "-1" away from color
        // parsing.
        if (isColorAttr && value != null && value.length() > 0
                && (value.startsWith("#") || Character.isLetter(value.charAt(0)))) {
            try {
                return Colors.parse(getView(), value);
            } catch (Exception e) {
                // not a color, fall back to an int or a dimension
            }
        }
        // Plain int first, then a dimension, so "10dp" still yields an int pixel value.
        return convertValueOrDimen(attrName, value, "int", ReflectionViewAttributes::stringToInt);
    }

    private static Object stringToInt(String raw) {
        return Integer.parseInt(raw);
    }

    /**
     * Dispatches on exact class equality against the same eight types that supportsType admits, so
     * the two lists must change together. Any other type ends in an AssertionError.
     */
    private final Object convertValue(String attrName, String value, Class<?> type) {
        Object result;
        Object convertValue;
        // CharSequence and String hand back the raw value unchanged, including null; only the
        // other branches reject null.
        if (Intrinsics.areEqual(type, CharSequence.class)) {
            result = value;
        } else {
            if (Intrinsics.areEqual(type, String.class)) {
                convertValue = value;
            } else {
                if (Intrinsics.areEqual(type, Integer.TYPE)) {
                    convertValue = convertIntValue(attrName, value);
                } else {
                    if (Intrinsics.areEqual(type, Boolean.TYPE)) {
                        convertValue = convertValue(attrName, value, "boolean", ReflectionViewAttributes::stringToBoolean);
                    } else {
                        if (Intrinsics.areEqual(type, Float.TYPE)) {
                            // Float is the one type besides int that also accepts dimension text
                            // such as "12sp".
                            return convertValueOrDimen(attrName, value, "float", ReflectionViewAttributes::stringToFloat);
                        }
                        if (Intrinsics.areEqual(type, Long.TYPE)) {
                            convertValue = convertValue(attrName, value, "long", ReflectionViewAttributes::stringToLong);
                        } else {
                            if (Intrinsics.areEqual(type, Double.TYPE)) {
                                convertValue = convertValue(attrName, value, "double", ReflectionViewAttributes::stringToDouble);
                            } else {
                                if (Intrinsics.areEqual(type, Drawable.class)) {
                                    // Drawable text is resolved by the resource parser with the
                                    // view supplied; anything it throws becomes a
                                    // ConvertException.
                                    convertValue = convertValue(attrName, value, "drawable", text -> getResourceParser().parseDrawable(getView(), text));
                                } else {
                                    throw new AssertionError("unsupported type " + type + " with value " + value);
                                }
                            }
                        }
                    }
                }
            }
            result = convertValue;
        }
        return result;
    }

    private static Object stringToBoolean(String raw) {
        return Boolean.parseBoolean(raw);
    }

    private static Object stringToFloat(String raw) {
        return Float.parseFloat(raw);
    }

    private static Object stringToLong(String raw) {
        return Long.parseLong(raw);
    }

    private static Object stringToDouble(String raw) {
        return Double.parseDouble(raw);
    }


    /**
     * A null value is rejected with a NullPointerException that names the expected type. Any
     * exception from the transform is wrapped in ConvertException. Boolean.parseBoolean never
     * throws, so "yes" quietly becomes false.
     */
    private final Object convertValue(String attrName, String value, String cast, 
            kotlin.jvm.functions.Function1<? super String, ? extends Object> transform) {
        if (value == null) {
            throw new NullPointerException("value for attr '" + attrName + "' cannot be null, must be a " + cast);
        }
        try {
            return transform.invoke(value);
        } catch (Exception e) {
            throw new ConvertException("convert value '" + value + "' for attr '" + attrName + "' failed: " + e, e);
        }
    }


    /**
     * Same contract as convertValue, except that a NumberFormatException starts a dimension
     * fallback chosen by cast. For example, "12sp" for a float fails parseFloat and is retried
     * with parseDimensionToPixel.
     */
    private final Object convertValueOrDimen(String attrName, String value, String cast, 
            kotlin.jvm.functions.Function1<? super String, ? extends Object> transform) {
        if (value == null) {
            throw new NullPointerException("value for attr '" + attrName + "' cannot be null, must be a " + cast);
        }
        try {
            return transform.invoke(value);
        } catch (NumberFormatException e) {
            // the plain number parse failed, so try the value as a dimension such as "10dp"
            if (Intrinsics.areEqual(cast, "int")) {
                try {
                    // The int variant yields whole pixels, matching the int setter parameter.
                    return parseDimensionToIntPixel(value);
                } catch (Dimensions.DimensionFormatException ignored) {
                }
            }
            if (Intrinsics.areEqual(cast, "float")) {
                try {
                    return parseDimensionToPixel(value);
                } catch (Dimensions.DimensionFormatException ignored) {
                }
            }
            // Reached when the dimension parse also failed, or when cast is neither "int" nor
            // "float"; the cause kept is the original number error, not the dimension error.
            throw new ConvertException("convert value '" + value + "' for attr '" + attrName + "' failed: " + e, e);
        } catch (Exception e) {
            throw new ConvertException("convert value '" + value + "' for attr '" + attrName + "' failed: " + e, e);
        }
    }

    /**
     * Calling super first lets attributes registered there take precedence, because the contains
     * check then skips any reflected attribute with the same name.
     */
    @Override
    public void onRegisterAttrs() {
        super.onRegisterAttrs();
        // The first view of a given class pays for the full reflective scan; later views reuse the
        // cached list.
        List<MethodAttribute> geViewAttributes = INSTANCE.geViewAttributes(getView().getClass());
        for (MethodAttribute methodAttribute : geViewAttributes) {
            if (!contains(methodAttribute.getName())) {
                String name = methodAttribute.getName();
                View view = getView();
                // A new Attribute object is made for each view, while the MethodAttribute itself
                // is shared through the cache.
                Attribute attrFor = methodAttribute.toAttribute(view, this);
                registerAttr(name, attrFor);
            }
        }
    }

    /**
     * View-independent description of one attribute name; toAttribute binds it to a concrete view
     * and to the converter that owns it.
     */
    public static abstract class MethodAttribute {

        private final String name;

        public MethodAttribute(String name) {
            this.name = name;
        }

        public final String getName() {
            return this.name;
        }

        public abstract Attribute toAttribute(View view, ReflectionViewAttributes reflectionViewAttributes);
    }

    /**
     * Pairs a getter with a setter; makeAttribute builds this only when the setter's parameter
     * type equals the getter's return type, so converting to the getter's type also fits the
     * setter.
     */
    public static final class MethodReadWriteAttribute extends MethodAttribute {
        
        private final Class<?> type;
        private final Method getter;
        private final Method setter;

        public MethodReadWriteAttribute(String name, Method getter, Method setter) {
            super(name);
            this.getter = getter;
            this.setter = setter;
            Class<?> returnType = getter.getReturnType();
            this.type = returnType;
        }

        @Override
        public Attribute toAttribute(View view, ReflectionViewAttributes viewAttributes) {
            final MethodReadWriteAttribute methodReadWriteAttribute = this;
            return new ReflectionAttribute() {  

                @Override
                public String get() throws IllegalAccessException, InvocationTargetException {
                    // Reads back the getter's value as toString. An int set from "8dp" reads as
                    // its pixel number, and a Drawable reads as the object's text, not the source
                    // string.
                    Object result = methodReadWriteAttribute.getter.invoke(view);
                    return result != null ? result.toString() : null;
                }

                @Override
                public void set(String value) throws IllegalAccessException, InvocationTargetException {
                    ReflectionViewAttributes reflectionViewAttributes = viewAttributes;
                    String name = methodReadWriteAttribute.getName();
                    Class<?> cls = methodReadWriteAttribute.type;
                    methodReadWriteAttribute.setter.invoke(view, reflectionViewAttributes.convertValue(name, value, cls));
                }
            };
        }
    }

    /**
     * Used when there is no usable getter. The single parameter type drives conversion, and
     * setters from the scan always have exactly one parameter.
     */
    public static final class MethodWriteOnlyAttribute extends MethodAttribute {
        
        private final Class<?> type;
        private final Method method;

        public MethodWriteOnlyAttribute(String name, Method method) {
            super(name);
            this.method = method;
            Class<?>[] parameterTypes = method.getParameterTypes();
            if (!(parameterTypes.length == 0)) {
                this.type = parameterTypes[0];
                return;
            }
            // A zero-parameter method cannot describe a value, so construction fails with this
            // exception.
            throw new NoSuchElementException("Array is empty.");
        }

        @Override
        public Attribute toAttribute(View view, ReflectionViewAttributes viewAttributes) {
            final MethodWriteOnlyAttribute methodWriteOnlyAttribute = this;
            return new ReflectionAttribute() {  
                
                // there is no getter, so remember the last value that was set
                private String value;

                @Override
                public String get() {
                    return this.value;
                }

                @Override
                public void set(String value) throws IllegalAccessException, InvocationTargetException {
                    ReflectionViewAttributes reflectionViewAttributes = viewAttributes;
                    String name = methodWriteOnlyAttribute.getName();
                    Class<?> cls = methodWriteOnlyAttribute.type;
                    methodWriteOnlyAttribute.method.invoke(view, reflectionViewAttributes.convertValue(name, value, cls));
                    // Stored only after invoke succeeds, so a failed conversion keeps the previous
                    // value; get returns null until the first successful set.
                    this.value = value;
                }
            };
        }
    }

    /**
     * Used for an isX getter paired with a boolean setter; its set skips convertValue.
     */
    public static final class MethodBoolAttribute extends MethodAttribute {
        
        private final Method isGetter;
        private final Method setter;

        public MethodBoolAttribute(String name, Method isGetter, Method setter) {
            super(name);
            this.isGetter = isGetter;
            this.setter = setter;
        }

        @Override
        public Attribute toAttribute(View view, ReflectionViewAttributes viewAttributes) {
            final MethodBoolAttribute methodBoolAttribute = this;
            return new ReflectionAttribute() {  

                @Override
                public String get() throws IllegalAccessException, InvocationTargetException {
                    Object result = methodBoolAttribute.isGetter.invoke(view);
                    return result != null ? result.toString() : null;
                }

                @Override
                public void set(String value) throws IllegalAccessException, InvocationTargetException {
                    // Null and any string other than "true" (case ignored) become false; no
                    // ConvertException is ever raised here.
                    methodBoolAttribute.setter.invoke(view, value != null ? Boolean.parseBoolean(value) : false);
                }
            };
        }
    }

    public static final class Companion {

        private Companion() {
        }


        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * On a cache miss the class is scanned and the result is stored, even when it is empty, so
         * a class is scanned only once.
         */
        private final List<MethodAttribute> geViewAttributes(Class<?> viewClass) {
            HashMap<Class<?>, List<MethodAttribute>> hashMap = viewAttributesCache;
            List<MethodAttribute> list = hashMap.get(viewClass);
            if (list == null) {
                List<MethodAttribute> viewAttributes = ReflectionViewAttributes.INSTANCE.scanViewAttributes(viewClass);
                hashMap.put(viewClass, viewAttributes);
                list = viewAttributes;
            }
            return list;
        }

        /**
         * Returns null for a method with no parameters or when reflection throws. Null then fails
         * supportsType and matches no type in makeAttribute.
         */
        private final Class<?> getFirstParamTypeOrNull(Method method) {
            Class<?> cls;
            try {
                Class<?>[] parameterTypes = method.getParameterTypes();
                if (parameterTypes.length == 0) {
                    cls = null;
                } else {
                    cls = parameterTypes[0];
                }
                return cls;
            } catch (Throwable unused) {
                return null;
            }
        }

        /**
         * Method.getParameterCount exists only from API 26, so older devices count the parameter
         * array instead. A failure gives 0, which rules the method out as a setter.
         */
        private final int getParameterCountCompat(Method method) {
            if (Build.VERSION.SDK_INT >= 26) {
                return method.getParameterCount();
            }
            try {
                return method.getParameterTypes().length;
            } catch (Throwable unused) {
                return 0;
            }
        }

        private final Class<?> getReturnTypeOrNull(Method method) {
            try {
                return method.getReturnType();
            } catch (Throwable unused) {
                return null;
            }
        }

        /**
         * A null return type from a failed lookup counts as not boolean.
         */
        private final boolean getReturnsBoolean(Method method) {
            return Intrinsics.areEqual(getReturnTypeOrNull(method), Boolean.TYPE);
        }

        /**
         * A null return type from a failed lookup counts as not void.
         */
        private final boolean getReturnsVoid(Method method) {
            return Intrinsics.areEqual(getReturnTypeOrNull(method), Void.TYPE);
        }

        /**
         * getMethods lists public methods, inherited ones included. If it throws, the class yields
         * no attributes, and that empty result is cached.
         */
        private final Method[] getSafeMethods(Class<?> clazz) {
            Method[] methods;
            try {
                methods = clazz.getMethods();
            } catch (Throwable unused) {
                methods = new Method[0];
            }
            return methods;
        }

        /**
         * With no getter at all, only a single setter is usable, since overloads would be
         * ambiguous. Otherwise the setters are tried in list order, and the first match decides.
         * For example, setEnabled(boolean) with isEnabled gives a bool attribute, and
         * setText(CharSequence) with getText() returning CharSequence gives read-write. If no
         * setter pairs up, a lone setter still falls back to write-only.
         */
        private final MethodAttribute makeAttribute(String name, List<Method> setters, Method getter, Method isGetter) {
            if (getter == null && isGetter == null) {
                if (setters.size() == 1) {
                    return new MethodWriteOnlyAttribute(name, CollectionsKt.single(setters));
                }
                return null;
            }
            for (Method setter : setters) {
                // The boolean check runs before the getter check for each setter, so an is-getter
                // wins over a get-getter for a boolean setter.
                if (isGetter != null && Intrinsics.areEqual(getFirstParamTypeOrNull(setter), Boolean.TYPE)) {
                    return new MethodBoolAttribute(name, isGetter, setter);
                }
                Class<?> firstParamTypeOrNull = getFirstParamTypeOrNull(setter);
                if (getter != null && Intrinsics.areEqual(firstParamTypeOrNull, getter.getReturnType())) {
                    return new MethodReadWriteAttribute(name, getter, setter);
                }
            }
            // A getter whose type matches no setter is dropped, but a single setter is still kept,
            // with the value remembered rather than read back.
            if (setters.size() == 1) {
                return new MethodWriteOnlyAttribute(name, CollectionsKt.single(setters));
            }
            return null;
        }

        /**
         * Gathers setters, getters and is-getters into three maps keyed by the decapitalized name
         * suffix. Only keys that have at least one setter produce an attribute, so a getter alone
         * is ignored. Setters must take exactly one supported parameter and return void; getters
         * must take none and return a supported type.
         */
        private final List<MethodAttribute> scanViewAttributes(Class<?> clazz) {
            Map getters = new LinkedHashMap();
            Map setters = new LinkedHashMap();
            Map isGetters = new LinkedHashMap();
            for (Method method : getSafeMethods(clazz)) {
                String name = method.getName();
                if (INSTANCE.startsWithPrefix(name, "set") && INSTANCE.getParameterCountCompat(method) == 1 && INSTANCE.getReturnsVoid(method) && INSTANCE.supportsType(INSTANCE.getFirstParamTypeOrNull(method))) {
                    String prefix = "set";
                    String substring = name.substring(prefix.length());
                    // For example, "setTextColor" gives the suffix "TextColor" and the key
                    // "textColor", which is the name the attribute is registered under.
                    Object key = StringsKt.decapitalize(substring);
                    
                    Object setterList = setters.get(key);
                    if (setterList == null) {
                        setterList = new ArrayList();
                        setters.put(key, setterList);
                    }
                    ((ArrayList) setterList).add(method);
                } else if (INSTANCE.startsWithPrefix(name, "get") && INSTANCE.getParameterCountCompat(method) == 0 && INSTANCE.supportsType(INSTANCE.getReturnTypeOrNull(method))) {
                    String prefix = "get";
                    String substring = name.substring(prefix.length());
                    Object key = StringsKt.decapitalize(substring);
                    
                    // A later getter with the same key replaces an earlier one.
                    getters.put(key, method);
                } else if (INSTANCE.startsWithPrefix(name, "is") && INSTANCE.getParameterCountCompat(method) == 0 && INSTANCE.getReturnsBoolean(method)) {
                    String prefix = "is";
                    String substring = name.substring(prefix.length());
                    Object key = StringsKt.decapitalize(substring);
                    
                    isGetters.put(key, method);
                }
            }
            // Output order follows the setter map's insertion order, which is the order the setter
            // names were first seen in getMethods.
            ArrayList arrayList = new ArrayList();
            Iterator it = setters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String key = (String) entry.getKey();
                List<Method> list = (List) entry.getValue();
                Method getter = (Method) getters.get(key);
                Method isGetter = (Method) isGetters.get(key);
                MethodAttribute makeAttribute = ReflectionViewAttributes.INSTANCE.makeAttribute(key, list, getter, isGetter);
                if (makeAttribute != null) {
                    arrayList.add(makeAttribute);
                }
            }
            return arrayList;
        }

        // true when name starts with prefix and the next character is upper case
        private final boolean startsWithPrefix(String name, String prefix) {
            // At least one character must follow the prefix. "set" alone and "settle" are
            // rejected, while "isEnabled" passes but "issue" fails because its 's' is lower case.
            if (name.length() < prefix.length() + 1) {
                return false;
            } else if (!name.startsWith(prefix) || !Character.isUpperCase(name.charAt(prefix.length()))) {
                return false;
            } else {
                return true;
            }
        }

        private final boolean supportsType(Class<?> type) {
            if (type == null) {
                return false;
            }
            // The primitive TYPE entries match only primitive parameters, so a boxed Integer or
            // Boolean setter is not picked up.
            return ArraysKt.contains(new Class[]{
                String.class, CharSequence.class, Integer.TYPE, Boolean.TYPE, Drawable.class, Float.TYPE, Double.TYPE, Long.TYPE
            }, type);
        }
    }

}
