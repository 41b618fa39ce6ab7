package optional;

import f.l_2;

public final class Present<T> extends Optional<T> {
    private static final long serialVersionUID = 0;
    public final T reference;

    @Override
    public final String toString() {
        return androidx.activity.d_2.d("Optional.of(").append(this.reference).append(")").toString();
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
        l_2.p(t, "use Optional.orNull() instead of Optional.or(null)");
        return this.reference;
    }
}
