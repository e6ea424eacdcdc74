/*
 * BiFunction whose two inputs and result share one type, used to combine containers.
 */
package com.fenvetra.ee.controller.beans.util.stream;

public interface BinaryOperator<T> extends BiFunction<T, T, T> {}
