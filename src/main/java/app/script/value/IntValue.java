package app.script.value;

/**
 * An int constant marked as a BuilderValue. The value goes unchanged to the superclass.
 */
public final class IntValue extends p6.IntConstant implements BuilderValue {
    public IntValue(int value) {
        super(value);
    }
}
