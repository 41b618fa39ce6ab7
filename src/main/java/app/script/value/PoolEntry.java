/*
 * Type reference whose type string is its interned key's text, with an index slot that starts at
 * -1 until assigned.
 */
package app.script.value;

import org.jf.dexlib2.base.reference.BaseTypeReference;

public final class PoolEntry extends BaseTypeReference implements PoolItem {

    public final InternedString key;

    public int index = -1;

    public PoolEntry(InternedString key) {
        this.key = key;
    }

    @Override
    public String getType() {
        return this.key.value;
    }
}
