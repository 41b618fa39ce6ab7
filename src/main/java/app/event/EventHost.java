/*
 * Contract for emitting a named event with arguments and getting back an EventResult, which pairs
 * a result value with a callSuper flag.
 */
package app.event;


import kotlin.jvm.internal.Intrinsics;

public interface EventHost {
    <T> EventResult<T> emitEvent(String event, Object... args);

    /**
     * Immutable value pair: equality and hash use both fields, and two null results count as
     * equal.
     */
    public static final class EventResult<T> {
        public final boolean callSuper;
        public final T result;

        public EventResult(T result, boolean callSuper) {
            this.result = result;
            this.callSuper = callSuper;
        }

        public final String toString() {
            StringBuilder f = new StringBuilder("EventResult(result=");
            f.append(this.result);
            f.append(", callSuper=");
            f.append(this.callSuper);
            f.append(')');
            return f.toString();
        }

        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof EventResult)) {
                return false;
            }
            EventResult eventResult = (EventResult) obj;
            if (!Intrinsics.areEqual(this.result, eventResult.result)) {
                return false;
            }
            if (this.callSuper == eventResult.callSuper) {
                return true;
            }
            return false;
        }

        public final int hashCode() {
            T t = this.result;
            // A null result hashes as 0; the hash is the result's hash times 31, plus 1 when
            // callSuper is set. For example, a result hashing to 2 with callSuper true gives 63.
            int hashCode = (t == null ? 0 : t.hashCode()) * 31;
            return hashCode + (this.callSuper ? 1 : 0);
        }
    }
}
