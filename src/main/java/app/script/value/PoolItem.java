package app.script.value;

/**
 * Marks the items that the pools hand out: interned strings and their entries.
 */
public interface PoolItem {
}
