/*
 * Unchecked exception wrapping a V8 message: the throwable's own message is a shortened form of
 * the message text, while inspect() returns the full text followed by its details on a new line.
 */
package app.engine;

import com.pridavo.lormerex.runtime.exception.CustomInspect;

import kotlin.jvm.internal.Intrinsics;

import org.lormerex.autojspro.v8.j2v8.V8;

public final class V8Exception extends RuntimeException implements CustomInspect {
    public final V8.Message message;

    @Override
    public final String inspect() {
        return this.message.msg + "\n" + this.message.details;
    }

    public V8Exception(V8.Message v8Message) {
        super(truncateMessage(v8Message));
        this.message = v8Message;
    }

    private static String truncateMessage(V8.Message v8Message) {
        Intrinsics.checkNotNullParameter(v8Message, "v8Message");
        String str = v8Message.msg;
        Intrinsics.checkNotNullExpressionValue(str, "v8Message.msg");
        // Text over 120 characters keeps its first 120 plus "...", so a 200-character message
        // becomes 123 characters; text of 120 or fewer passes unchanged.
        if (str.length() > 120) {
            String substring = str.substring(0, 120);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
            str = substring + "...";
        }
        return str;
    }
}
