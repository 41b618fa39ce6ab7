/*
 * Wraps one String as a pool item that dexlib2 code can read both as text and as a string
 * reference. Every CharSequence method and getString delegate to value, so the wrapper acts like
 * the String it holds.
 */
package app.script.value;

import org.jf.dexlib2.base.reference.BaseStringReference;
import org.jf.dexlib2.iface.reference.StringReference;

/**
 * Equality accepts any StringReference and compares only getString() text, so an object of another
 * class can equal this one.
 */
public final class InternedString extends BaseStringReference implements PoolItem, StringReference {

    public final String value;
    /**
     * Index slot that starts at -1, meaning none assigned; nothing in this class reads or changes
     * it.
     */
    public int cachedIndex = -1;

    public InternedString(String value) {
        this.value = value;
    }

    @Override
    public char charAt(int index) {
        return value.charAt(index);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return value.subSequence(start, end);
    }

    @Override
    public int compareTo(CharSequence o) {
        // Orders by String order of the wrapped text against o's toString text.
        return value.compareTo(o.toString());
    }

    @Override
    public int length() {
        return value.length();
    }

    @Override
    public String getString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object value) {
        if (value == null || !(value instanceof StringReference)) return false;
        return this.value.equals(((StringReference) value).getString());
    }

    @Override
    public int hashCode() {
        // Hashes the text alone, which matches equals comparing only text.
        return this.value.hashCode();
    }
}
