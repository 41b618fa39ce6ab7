package app.flow;

/**
 * The base of the flows that run a block for each collector.
 */
public abstract class AbstractFlow<T> implements Flow<T> {
}
