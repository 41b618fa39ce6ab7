package app.script.value;

/**
 * Wraps a ReferenceItem and returns it unchanged from getValue.
 */
public final class SourceValue extends b6.SourceValueBase implements BuilderValue {

    public final ReferenceItem source;

    public SourceValue(ReferenceItem source) {
        this.source = source;
    }

    @Override
    public k6.Reference getValue() {
        return this.source;
    }
}
