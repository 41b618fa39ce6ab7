/*
 * Single-method callback that accepts one resolved value of any type.
 */
package app.event;

public interface Promise {
    void resolve(Object obj);
}
