package app.core;

import conversion.TypeConverter;

public final class StringTypes {
    public static final TypeConverter STRING_TYPE = new TypeConverter() {
        @Override
        public boolean canConvert(Object obj) {
            // Only a String passes, and null returns false. Any other CharSequence returns false,
            // and a non-CharSequence argument throws ClassCastException.
            return ((CharSequence) obj) instanceof String;
        }

        @Override
        public Object convert(Object obj) {
            return ((CharSequence) obj).toString();
        }
    };
}
