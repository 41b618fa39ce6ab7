package optional;

import java.io.Serializable;

/** A value that may be absent: Present holds one, Absent none. */
public abstract class Optional<T> implements Serializable {
    /** The value, or the given default when absent; the default must not be null. */
    public abstract T or(T defaultValue);
}
