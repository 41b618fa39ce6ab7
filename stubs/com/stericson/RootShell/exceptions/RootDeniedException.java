// Stand-in for RootTools' root-denied exception, which the device's shell throws when su is
// refused. This machine's sh never refuses, so nothing throws it here.
package com.stericson.RootShell.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
