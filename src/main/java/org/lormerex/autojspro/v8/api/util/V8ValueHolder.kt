package org.lormerex.autojspro.v8.api.util

import org.lormerex.autojspro.v8.j2v8.V8Value

/** Holds a JS value as a Java object, so that Java code on any thread can keep it and hand it back. */
class V8ValueHolder(val value: V8Value)
