/*
 * Stand-in for JNIWrapper (see Parameter): a native function, called through JNA.
 */
package com.jniwrapper;

public class Function {

	private final com.sun.jna.Function function;

	Function(com.sun.jna.Function function) {
		this.function = function;
	}

	/**
	 * Calls the function with the arguments as native values, reads back what the function wrote
	 * through pointers, and stores the result in returnValue (a Pointer.Void or null for none).
	 */
	public void invoke(Parameter returnValue, Parameter... args) {
		Object[] nativeArgs = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			nativeArgs[i] = args[i].toArgument();
		}
		try {
			if (returnValue == null || returnValue instanceof Pointer) {
				function.invokeVoid(nativeArgs);
			} else if (returnValue instanceof IntegerParameter && returnValue.getLength() == 8) {
				((IntegerParameter) returnValue).setRaw(function.invokeLong(nativeArgs));
			} else if (returnValue instanceof IntegerParameter) {
				((IntegerParameter) returnValue).setRaw(function.invokeInt(nativeArgs));
			} else {
				throw new FunctionExecutionException("unsupported return type " + returnValue.getClass().getName());
			}
		} catch (Error e) {
			throw new FunctionExecutionException(function.getName() + ": " + e);
		} finally {
			for (Parameter p : args) {
				p.afterCall();
			}
		}
	}
}
