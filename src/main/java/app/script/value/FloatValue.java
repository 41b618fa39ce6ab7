/*
 * Float encoded value usable as a builder value; the superclass stores the number.
 */
package app.script.value;

import org.jf.dexlib2.immutable.value.ImmutableFloatEncodedValue;

public final class FloatValue extends ImmutableFloatEncodedValue implements BuilderValue {
    public FloatValue(float value) {
        super(value);
    }
}
