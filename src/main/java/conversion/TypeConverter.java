package conversion;

/** Converts values of the types it accepts. */
public interface TypeConverter {
    boolean canConvert(Object obj);

    Object convert(Object obj);
}
