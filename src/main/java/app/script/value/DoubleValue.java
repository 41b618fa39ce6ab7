package app.script.value;

/**
 * Wraps a ReferenceItem and returns it unchanged from getValue.
 */
public final class DoubleValue extends b6.DoubleValueBase implements BuilderValue {

    public final ReferenceItem source;

    public DoubleValue(ReferenceItem source) {
        this.source = source;
    }

    @Override
    public k6.Reference getValue() {
        return this.source;
    }
}
