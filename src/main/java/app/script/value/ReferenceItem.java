package app.script.value;

import org.jf.dexlib2.iface.reference.FieldReference;

/**
 * A field reference that the builder's encoded values point at.
 */
public interface ReferenceItem extends FieldReference {
}
