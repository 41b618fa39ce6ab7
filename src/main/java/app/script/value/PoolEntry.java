package app.script.value;

public final class PoolEntry extends a6.EntryBase implements PoolItem {

    public final InternedString key;

    /**
     * Stays -1 until an index is written, for example through PoolEntries.setEntryValue.
     */
    public int index = -1;

    public PoolEntry(InternedString key) {
        this.key = key;
    }

    @Override
    public String getText() {
        return this.key.value;
    }
}
