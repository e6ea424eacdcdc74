/*
 * Two-argument function with a result; BinaryOperator narrows it to one type.
 */
package com.fenvetra.ee.controller.beans.util.stream;

interface BiFunction<I, J, R> {
  R apply(I i, J j);
}
