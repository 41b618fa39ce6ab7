package app.script.value;

/**
 * A long constant marked as a BuilderValue. The value goes unchanged to the superclass.
 */
public final class LongValue extends p6.LongConstant implements BuilderValue {
    public LongValue(long value) {
        super(value);
    }
}
