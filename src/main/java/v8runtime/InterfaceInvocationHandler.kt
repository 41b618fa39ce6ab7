package v8runtime

import java.lang.reflect.InvocationHandler
import org.lormerex.autojspro.v8.j2v8.V8Function

/** Handles the calls of a Java interface implemented by a script; target is what implements it. */
abstract class InterfaceInvocationHandler(val target: Any) : InvocationHandler

/** A single JS function that implements every method of the interface. */
class FunctionTarget(val function: V8Function)
