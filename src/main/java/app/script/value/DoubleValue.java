/*
 * Field encoded value for the builder: getValue returns the held reference item as the field
 * reference, so the base class compares and hashes by that item.
 */
package app.script.value;

import org.jf.dexlib2.base.value.BaseFieldEncodedValue;
import org.jf.dexlib2.iface.reference.FieldReference;

public final class DoubleValue extends BaseFieldEncodedValue implements BuilderValue {

    public final ReferenceItem source;

    public DoubleValue(ReferenceItem source) {
        this.source = source;
    }

    @Override
    public FieldReference getValue() {
        return this.source;
    }
}
