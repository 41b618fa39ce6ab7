package app.script.value;

/**
 * A float constant marked as a BuilderValue. The value goes unchanged to the superclass.
 */
public final class FloatValue extends p6.FloatConstant implements BuilderValue {
    public FloatValue(float value) {
        super(value);
    }
}
