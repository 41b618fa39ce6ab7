package org.lormerex.autojspro.v8

/** Marks a Java class that a script defined; its JS object is in its "delegates" field. */
interface V8GeneratedClass
