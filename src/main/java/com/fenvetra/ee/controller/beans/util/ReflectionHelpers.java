package com.fenvetra.ee.controller.beans.util;

import com.google.common.primitives.Primitives;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ReflectionHelpers {

	/**
	 * The cast is not checked here; a wrong type only fails later, with a ClassCastException where
	 * the result is used as T.
	 */
	public static <T, U> T castUnchecked(U value) {
		@SuppressWarnings("unchecked")
		T castValue = (T) value;
		return castValue;
	}

	/**
	 * Throws any throwable, including checked ones, without the caller having
	 * to declare it. This is a hack that causes the thrown exception to bypass
	 * the "normal" rules around checked versus unchecked exceptions.
	 */
	@SuppressWarnings("unused")
	// return type exists only to make syntax pleasing: 'throw rethrowUnchecked(..)'
	public static RuntimeException rethrowUnchecked(Throwable th) {
		ReflectionHelpers.<RuntimeException> rethrow(th);
		return new IllegalStateException("Should never get here.");
	}

	/**
	 * T is erased, so the cast does nothing at run time and th is thrown unchanged. Because the
	 * caller picks RuntimeException as T, no throws clause is needed for checked types.
	 */
	private static <T extends Throwable> void rethrow(Throwable th) throws T {
		throw (T) th;
	}

	/*
	 * Find compatible constructor. Compatible constructors have at least as
	 * many parameters as there are key types, and each leading parameter must
	 * accept the corresponding key type; primitive types and their wrapper
	 * classes are treated alike.
	 */
	public static <T> Constructor<T> getMatchingConstructor(Class<?> clazz, Class<?>[] keyTypes) {
		Constructor<?> classConstructors[] = clazz.getConstructors();
		Constructor<?> classConstructor = null;
		for (Constructor<?> possibleConstructor : classConstructors) {
			Class<?> parameterTypes[] = possibleConstructor.getParameterTypes();
			// A constructor needs a parameter for every key type. Any extra trailing parameters
			// are filled later by setDefaultValues.
			if (parameterTypes == null || parameterTypes.length < keyTypes.length) {
				continue;
			}
			boolean isMatch = true;
			for (int ii = 0; ii < keyTypes.length; ii++) {
				Class<?> keyType = keyTypes[ii];
				// Wrapping both sides lets an int key match an Integer parameter and the reverse.
				// Widening is not applied, so an int key does not match a long parameter.
				Class<?> assignableKeyType = keyType.isPrimitive() ? Primitives
						.wrap(keyType) : keyType;
				Class<?> parameterType = parameterTypes[ii];
				Class<?> assignableParameterType = parameterType.isPrimitive() ? Primitives
						.wrap(parameterType) : parameterType;
				if (!assignableParameterType.isAssignableFrom(assignableKeyType)) {
					isMatch = false;
					break;
				}
			}
			/*
			 * favor constructors with smaller number of parameters, if
			 * possible.
			 */
			if (isMatch
					&& (classConstructor == null || classConstructor.getParameterTypes().length > possibleConstructor
							.getParameterTypes().length)) {
				// The strict comparison keeps the first match among candidates of equal length,
				// and getConstructors returns them in no fixed order.
				classConstructor = possibleConstructor;
			}
		}
		if (classConstructor == null) {
			throw new IllegalArgumentException(
					"No compatible constructor found matching inputs "
							+ Arrays.toString(keyTypes));
		}
		Constructor<T> castClassContructor = castUnchecked(classConstructor);
		return castClassContructor;
	}

	/**
	 * Boxed zeros for primitive parameters, because Constructor.newInstance rejects null for a
	 * primitive parameter.
	 */
	private static Map<Class<?>, Object> defaultValues = new HashMap<Class<?>, Object>() {
		{
			put(byte.class, (byte) 0);
			put(short.class, (short) 0);
			put(char.class, (char) 0);
			put(int.class, 0);
			put(long.class, 0L);
			put(boolean.class, false);
			put(float.class, 0.0f);
			put(double.class, 0.0);
		}
	};

	// if a subset of fields are used to search, populate the remaining field
	// values with defaults
	public static void setDefaultValues(int startIndex, Object[] parameters,
			Class<?>[] parameterTypes) {
		// parameterTypes must be at least as long as parameters. A startIndex at or past the end
		// changes nothing.
		for (int ii = startIndex; ii < parameters.length; ii++) {
			Class<?> parameterType = parameterTypes[ii];
			if (parameterType.isPrimitive()) {
				parameters[ii] = defaultValues.get(parameterType);
			}
			else {
				parameters[ii] = null;
			}
		}
	}
	
}
