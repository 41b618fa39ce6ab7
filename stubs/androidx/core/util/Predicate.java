// Stand-in for AndroidX core's Predicate (served only as an AAR).
package androidx.core.util;

public interface Predicate<T> {
    boolean test(T t);
}
