package com.pridavo.lormerex.runtime.exception;

/** An exception that tells scripts more than its message. */
public interface CustomInspect {
    String inspect();
}
