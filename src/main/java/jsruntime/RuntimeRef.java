package jsruntime;

/** A value held for a runtime; the runtime clears it when it is released. */
public class RuntimeRef<T> {
    public T value;

    public RuntimeRef(T value) {
        this.value = value;
    }
}
