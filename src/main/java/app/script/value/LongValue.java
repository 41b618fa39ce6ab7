/*
 * Long encoded value usable as a builder value; the superclass stores the number.
 */
package app.script.value;

import org.jf.dexlib2.immutable.value.ImmutableLongEncodedValue;

public final class LongValue extends ImmutableLongEncodedValue implements BuilderValue {
    public LongValue(long value) {
        super(value);
    }
}
