package org.lormerex.autojspro.v8.util

/** Marks a Java class whose objects send events to scripts. */
interface V8EventSource
