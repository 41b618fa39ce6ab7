/*
 * Optional holding a value. Equality, hash and string form all come from the held reference, and
 * or() returns that reference while still rejecting a null fallback.
 */
package optional;

import java.util.Objects;

public final class Present<T> extends Optional<T> {
    private static final long serialVersionUID = 0;
    public final T reference;

    @Override
    public final String toString() {
        return new StringBuilder("Optional.of(").append(this.reference).append(")").toString();
    }

    public Present(T t) {
        this.reference = t;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof Present) {
            return this.reference.equals(((Present) obj).reference);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.reference.hashCode() + 1502476572;
    }

    @Override
    public final T or(T t) {
        // The fallback is checked even though it is ignored, so or(null) fails here just as it
        // does on Absent.
        Objects.requireNonNull(t, "use Optional.orNull() instead of Optional.or(null)");
        return this.reference;
    }
}
