/*
 * Registers named view attributes that are read and written as strings. Each bind method wraps the
 * given getter and setter in an attribute that converts between text and a boolean, text or int
 * value. Each method first checks that the receiver is non-null, and each setter rejects a null
 * string before converting.
 */
package app.ui.util;

import com.pridavo.lormerex.core.ui.attribute.ViewAttributes;

import kotlin.jvm.internal.Intrinsics;

public final class ViewAttributeBinder {

    public static final void bindBoolean(
            ViewAttributes viewAttributes,
            final String name,
            final ViewAttributes.Getter<Boolean> getter,
            final ViewAttributes.Setter<Boolean> setter) {
        Intrinsics.checkNotNullParameter(viewAttributes, "<this>");
        // The getter and setter are captured and called on every read or write; no value is
        // cached.
        viewAttributes.registerAttr(name, new ViewAttributes.Attribute() {
            @Override
            public String get() {
                // Yields "true" or "false", or "null" if the getter returns null.
                return String.valueOf(getter.get());
            }

            @Override
            public void set(String value) {
                Intrinsics.checkNotNullParameter(value, "value");
                // parseBoolean gives true only for "true" in any case; "yes" or "1" give false.
                setter.set(Boolean.parseBoolean(value));
            }
        });
    }

    public static final void bindText(
            ViewAttributes viewAttributes,
            final String name,
            final ViewAttributes.Getter<CharSequence> getter,
            final ViewAttributes.Setter<CharSequence> setter) {
        Intrinsics.checkNotNullParameter(viewAttributes, "<this>");
        viewAttributes.registerAttr(name, new ViewAttributes.Attribute() {
            @Override
            public String get() {
                CharSequence text = getter.get();
                // Unlike the other two getters, null text comes back as null rather than the
                // string "null".
                return text != null ? text.toString() : null;
            }

            @Override
            public void set(String value) {
                Intrinsics.checkNotNullParameter(value, "value");
                // The string is passed as it is, since a String is already a CharSequence.
                setter.set(value);
            }
        });
    }

    public static final void bindInt(
            ViewAttributes viewAttributes,
            final String name,
            final ViewAttributes.Getter<Integer> getter,
            final ViewAttributes.Setter<Integer> setter) {
        Intrinsics.checkNotNullParameter(viewAttributes, "<this>");
        viewAttributes.registerAttr(name, new ViewAttributes.Attribute() {
            @Override
            public String get() {
                return String.valueOf(getter.get());
            }

            @Override
            public void set(String value) {
                Intrinsics.checkNotNullParameter(value, "value");
                // parseInt turns "-7" into -7 and throws NumberFormatException for text such as
                // "12px" or an empty string.
                setter.set(Integer.parseInt(value));
            }
        });
    }

}
