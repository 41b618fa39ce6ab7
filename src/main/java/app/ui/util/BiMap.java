package app.ui.util;

import java.util.Map;

/** A map whose values also key an inverse map. */
public interface BiMap<K, V> extends Map<K, V> {
}
