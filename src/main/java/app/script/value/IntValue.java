/*
 * Int encoded value usable as a builder value; the superclass stores the number.
 */
package app.script.value;

import org.jf.dexlib2.immutable.value.ImmutableIntEncodedValue;

public final class IntValue extends ImmutableIntEncodedValue implements BuilderValue {
    public IntValue(int value) {
        super(value);
    }
}
