package app.core;

import conversion.TypeConverter;

public final class StringTypes {
    public static final TypeConverter STRING_TYPE = new TypeConverter() {
        @Override
        public boolean canConvert(Object obj) {
            // Only a String passes. Null and any other object, CharSequence or not, return false.
            return obj instanceof String;
        }

        @Override
        public Object convert(Object obj) {
            return ((CharSequence) obj).toString();
        }
    };
}
