package optional;

import com.google.common.base.Function;

/** A mapping from one value to another, as Guava's transforms take it. */
public interface Mapper extends Function<Object, Object> {
}
