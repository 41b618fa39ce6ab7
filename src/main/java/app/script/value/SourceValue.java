package app.script.value;

import org.jf.dexlib2.base.value.BaseEnumEncodedValue;
import org.jf.dexlib2.iface.reference.FieldReference;

/**
 * Wraps a ReferenceItem and returns it unchanged from getValue.
 */
public final class SourceValue extends BaseEnumEncodedValue implements BuilderValue {

    public final ReferenceItem source;

    public SourceValue(ReferenceItem source) {
        this.source = source;
    }

    @Override
    public FieldReference getValue() {
        return this.source;
    }
}
