package app.script.value;

import org.jf.dexlib2.iface.value.EncodedValue;

/**
 * Marks an encoded value made by the builder.
 */
public interface BuilderValue extends EncodedValue {
}
