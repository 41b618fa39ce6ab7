/*
 * Holds a single int constant; the private constructor keeps the class from being instantiated.
 */
package t2;

public final class Constants {
    public static final int VALUE = 0;

    private Constants() {
    }
}
