/*
 * Singleton empty Optional: serialization resolves back to ABSENT, equality is by identity, and
 * or() returns the required non-null fallback.
 */
package optional;

import java.util.Objects;

public final class Absent<T> extends Optional<T> {
    public static final Absent<Object> ABSENT = new Absent<>();
    private static final long serialVersionUID = 0;

    /**
     * Keeps deserialized copies from breaking the identity-based equals.
     */
    private Object readResolve() {
        return ABSENT;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this;
    }

    @Override
    public final int hashCode() {
        return 2040732332;
    }

    @Override
    public final String toString() {
        return "Optional.absent()";
    }

    @Override
    public final T or(T t) {
        Objects.requireNonNull(t, "use Optional.orNull() instead of Optional.or(null)");
        return t;
    }
}
