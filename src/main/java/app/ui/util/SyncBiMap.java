package app.ui.util;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import j$.util.Map;
import j$.util.Map$_EL;
import j$.util.function.BiConsumer;
import j$.util.function.BiConsumer$VivifiedWrapper;
import j$.util.function.BiFunction;
import j$.util.function.BiFunction$VivifiedWrapper;
import j$.util.function.Function;
import j$.util.function.Function$VivifiedWrapper;

import java.util.Collection;
import java.util.Set;

/**
 * Keeps a forward map and an inverse map. Only put, putAll, remove(key) and clear update both.
 * Every other mutator, including the desugared defaults, changes forward alone.
 */
public final class SyncBiMap<K,V> implements BiMap<K,V>, Map {

    public final java.util.Map<K,V> forward;
    public final java.util.Map<V,K> inverse;

    /**
     * Both maps are stored as given, not copied, so changes made to them elsewhere show through
     * here.
     */
    public SyncBiMap(java.util.Map forward, java.util.Map inverse, f.ConstructorMarker marker) {
        this.forward = forward;
        this.inverse = inverse;
    }

    @Override
    public void clear() {
        // Both maps are cleared so the inverse never keeps stale values.
        forward.clear();
        inverse.clear();
    }

    @Override
    @RequiresApi(api = 24)
    public Object compute(Object key, BiFunction function) {
        return Map$_EL.compute(forward, key, function);
    }

    @Override
    public Object compute(Object key, java.util.function.BiFunction function) {
        // The platform function is converted to the desugared type and passed to the overload
        // above. The other platform-type overloads follow the same pattern.
        return compute((K) key, BiFunction$VivifiedWrapper.convert(function));
    }

    @Override
    @RequiresApi(api = 24)
    public Object computeIfAbsent(Object key, Function function) {
        return Map$_EL.computeIfAbsent(forward, key, function);
    }

    @Override
    public Object computeIfAbsent(Object key, java.util.function.Function function) {
        return computeIfAbsent((K) key, Function$VivifiedWrapper.convert(function));
    }

    @Override
    @RequiresApi(api = 24)
    public Object computeIfPresent(Object key, BiFunction function) {
        return Map$_EL.computeIfPresent(forward, key, function);
    }

    @Override
    public Object computeIfPresent(Object key, java.util.function.BiFunction function) {
        return computeIfPresent((K) key, BiFunction$VivifiedWrapper.convert(function));
    }

    @Override
    public boolean containsKey(Object key) {
        return forward.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        // The value is looked up as an inverse key, so the answer is only right while inverse
        // holds every forward value.
        return inverse.containsKey(value);
    }

    @NonNull
    @Override
    public Set<java.util.Map.Entry<K, V>> entrySet() {
        // Changes made through these forward views reach forward only, never inverse.
        return forward.entrySet();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash are those of forward alone.
        return forward.equals(obj);
    }

    @Override
    @RequiresApi(api = 24)
    public void forEach(BiConsumer consumer) {
        Map$_EL.forEach(forward, consumer);
    }

    @Override
    public void forEach(java.util.function.BiConsumer consumer) {
        forEach(BiConsumer$VivifiedWrapper.convert(consumer));
    }

    @Override
    public V get(Object key) {
        return forward.get(key);
    }

    @Override
    @RequiresApi(api = 24)
    public Object getOrDefault(Object key, Object defaultValue) {
        return Map$_EL.getOrDefault(forward, key, defaultValue);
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
        return Map$_EL.merge(forward, key, value, function);
    }

    @Override
    public Object merge(Object key, Object value, java.util.function.BiFunction function) {
        return merge((K) key, (V) value, BiFunction$VivifiedWrapper.convert(function));
    }

    @Override
    public Object put(Object key, Object value) {
        // Writes both directions. An earlier mapping for the same key or the same value is not
        // removed from the other map.
        V remove = forward.put((K) key, (V) value);
        inverse.put((V) value, (K) key);
        return remove;
    }

    @Override
    public void putAll(@NonNull java.util.Map m) {
        for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    @RequiresApi(api = 24)
    public Object putIfAbsent(Object key, Object value) {
        return Map$_EL.putIfAbsent(forward, key, value);
    }

    @Override
    public V remove(Object key) {
        V value = forward.remove(key);
        // A null result leaves inverse untouched. That covers an absent key as well as a stored
        // null value.
        if (value != null) {
            inverse.remove(value);
        }
        return value;
    }

    @Override
    @RequiresApi(api = 24)
    public boolean remove(Object key, Object value) {
        return Map$_EL.remove(forward, key, value);
    }

    @Override
    @RequiresApi(api = 24)
    public Object replace(Object key, Object value) {
        return Map$_EL.replace(forward, key, value);
    }

    @Override
    @RequiresApi(api = 24)
    public boolean replace(Object key, Object oldValue, Object newValue) {
        return Map$_EL.replace(forward, key, oldValue, newValue);
    }

    @Override
    @RequiresApi(api = 24)
    public void replaceAll(BiFunction function) {
        Map$_EL.replaceAll(forward, function);
    }

    @Override
    public void replaceAll(java.util.function.BiFunction function) {
        replaceAll(BiFunction$VivifiedWrapper.convert(function));
    }

    @Override
    public int size() {
        return forward.size();
    }

    @NonNull
    @Override
    public Collection<V> values() {
        return forward.values();
    }
}
