/*
 * Map wrapper that answers every query from forward except containsValue, which looks in inverse.
 * entrySet, keySet and values return forward's own views, so changes made through them bypass
 * inverse as well. equals and hashCode are forward's, so the wrapper equals any plain map with the
 * same entries.
 */
package app.ui.util;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Collection;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Keeps a forward map and an inverse map. Only put, putAll, remove(key) and clear update both.
 * Every other mutator, including the default methods, changes forward alone.
 */
public final class SyncBiMap<K,V> implements BiMap<K,V> {

    public final java.util.Map<K,V> forward;
    public final java.util.Map<V,K> inverse;

    public SyncBiMap(java.util.Map forward, java.util.Map inverse, kotlin.jvm.internal.DefaultConstructorMarker marker) {
        // Both maps are kept as given, not copied, so anyone else holding them sees and makes the
        // same changes.
        this.forward = forward;
        this.inverse = inverse;
    }

    @Override
    public void clear() {
        forward.clear();
        inverse.clear();
    }

    @Override
    @RequiresApi(api = 24)
    public Object compute(Object key, BiFunction function) {
        return forward.compute((K) key, function);
    }

    @Override
    @RequiresApi(api = 24)
    public Object computeIfAbsent(Object key, Function function) {
        return forward.computeIfAbsent((K) key, function);
    }

    @Override
    @RequiresApi(api = 24)
    public Object computeIfPresent(Object key, BiFunction function) {
        return forward.computeIfPresent((K) key, function);
    }

    @Override
    public boolean containsKey(Object key) {
        return forward.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // Answers from inverse's keys, so it agrees with forward only while every write goes
        // through put, putAll, remove(key) or clear.
        return inverse.containsKey(value);
    }

    @NonNull
    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        return forward.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        return forward.equals(obj);
    }

    @Override
    @RequiresApi(api = 24)
    public void forEach(BiConsumer consumer) {
        forward.forEach(consumer);
    }

    @Override
    public V get(Object key) {
        return forward.get(key);
    }

    @Override
    @RequiresApi(api = 24)
    public Object getOrDefault(Object key, Object defaultValue) {
        return forward.getOrDefault(key, (V) defaultValue);
    }

    @Override
    public int hashCode() {
        return forward.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return forward.isEmpty();
    }

    @NonNull
    @Override
    public Set<K> keySet() {
        return forward.keySet();
    }

    @Override
    @RequiresApi(api = 24)
    public Object merge(Object key, Object value, BiFunction function) {
        return forward.merge((K) key, (V) value, function);
    }

    @Override
    public Object put(Object key, Object value) {
        // Writes both directions, and the key's earlier value leaves inverse. An earlier mapping
        // for the same value is not removed from forward.
        V remove = forward.put((K) key, (V) value);
        // Example: with a mapped to 1, put(a, 2) drops 1 from inverse, then adds 2 mapped to a,
        // and forward now maps a to 2.
        if (remove != null) {
            inverse.remove(remove);
        }
        // Example: put(a, 1) then put(b, 1) leaves forward as {a=1, b=1} and inverse as {1=b}, so
        // inverse keeps the latest key for each value.
        inverse.put((V) value, (K) key);
        return remove;
    }

    @Override
    public void putAll(@NonNull java.util.Map m) {
        for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) m.entrySet()) {
            // Each pair goes through put, so both maps change one pair at a time in m's iteration
            // order.
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    @RequiresApi(api = 24)
    public Object putIfAbsent(Object key, Object value) {
        return forward.putIfAbsent((K) key, (V) value);
    }

    @Override
    public V remove(Object key) {
        V value = forward.remove(key);
        // A null result, whether the key was absent or mapped to null, leaves inverse untouched.
        if (value != null) {
            inverse.remove(value);
        }
        return value;
    }

    @Override
    @RequiresApi(api = 24)
    public boolean remove(Object key, Object value) {
        return forward.remove(key, value);
    }

    @Override
    @RequiresApi(api = 24)
    public Object replace(Object key, Object value) {
        return forward.replace((K) key, (V) value);
    }

    @Override
    @RequiresApi(api = 24)
    public boolean replace(Object key, Object oldValue, Object newValue) {
        return forward.replace((K) key, (V) oldValue, (V) newValue);
    }

    @Override
    @RequiresApi(api = 24)
    public void replaceAll(BiFunction function) {
        forward.replaceAll(function);
    }

    @Override
    public int size() {
        return forward.size();
    }

    @NonNull
    @Override
    public Collection<V> values() {
        // These are forward's values, so a value shared by two keys appears twice here.
        return forward.values();
    }
}
